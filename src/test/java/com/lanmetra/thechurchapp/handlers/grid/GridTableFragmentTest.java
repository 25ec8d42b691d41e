/*
 * Checks the table screen that HandlerActivity shows for table handlers. It covers the home
 * handler's taps and how displayOptions size the cells of a table built from JSON. Rows of cells
 * are read from ListView child 1 onward. The expected sizes rest on the 320 px screen noted on the
 * class.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmetra.TestSupport;
import com.lanmetra.thechurchapp.HandlerActivity;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.util.ApplicationInstance;
import com.subsplashconsulting.s_H9JZV7.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen is 320 px wide at density 1 under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class GridTableFragmentTest {
    private HandlerActivity activity;

    private ListView open(NavigationHandler handler) {
        activity = TestSupport.openHandler(handler);
        return (ListView) activity.findViewById(R.id.table_list);
    }

    /**
     * Builds a TableHandler from JSON with three rows, only the first of which has alternative
     * text, and opens it with the given displayOptions.
     */
    private ListView openTable(String displayOptions) {
        String json = "{\"type\":\"table\",\"displayOptions\":" + displayOptions + ",\"tableRows\":["
                + "{\"name\":\"One\",\"alternative\":\"First\"},{\"name\":\"Two\"},{\"name\":\"Three\"}]}";
        return open(ApplicationInstance.createGson().fromJson(json, TableHandler.class));
    }

    /** @return the first row's cells as "columns width x height" */
    private static String firstRow(ListView list) {
        // Child 1 is the first row of cells. The result joins its cell count with the first cell's
        // layout width and height, for example "3 107x53".
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        View cell = row.getChildAt(0);
        return row.getChildCount() + " " + cell.getLayoutParams().width + "x" + cell.getLayoutParams().height;
    }

    @Test
    public void aRowTapOpensItsHandlerAndARowWithoutOneShowsTheError() {
        // The home handler's first cell, About us, opens a BrowserHandler for about.html.
        ListView list = open(ApplicationInstance.getCurrentInstance().home);
        ViewGroup firstRow = (ViewGroup) list.getChildAt(1);
        assertEquals("About us", ((TextView) firstRow.getChildAt(0).findViewById(R.id.row_name)).getText().toString());
        firstRow.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        BrowserHandler browser = opened.getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        assertEquals("about.html", browser.getContentUri().toString());

        ViewGroup secondRow = (ViewGroup) list.getChildAt(2);
        // This cell has no usable handler, so tapping it shows the handler-content error toast
        // instead of starting anything.
        secondRow.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.error_handler_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridCellsFillTheWidthInColumnsOfTheMaximumWidth() {
        ListView grid = openTable("{\"style\":\"grid\",\"itemOptions\":{\"maxWidth\":150,\"indicatorAspectRatio\":2,\"textPosition\":\"overlay\"}}");
        // The expected numbers fit a layout where two cells of at most 150 px cannot cover 320, so
        // there are 3 columns. 320 / 3 rounds to 107, and aspect ratio 2 gives a height of 53.
        assertEquals("3 107x53", firstRow(grid));
        // Three items fill one row of three, so the count of 2 includes one entry ahead of the
        // rows.
        assertEquals(2, grid.getAdapter().getCount());
        View cell = ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
        assertEquals("One", ((TextView) cell.findViewById(R.id.grid_indicator_name)).getText().toString());
        // With textPosition overlay, the name appears on the indicator and the row's own name view
        // is GONE.
        assertEquals(View.GONE, cell.findViewById(R.id.row_name).getVisibility());
    }

    @Test
    public void stackedAndRowStylesSizeTheirCellsFromTheIndicator() {
        ListView stacked = openTable("{\"style\":\"stacked\",\"itemOptions\":{\"maxWidth\":400,\"indicatorAspectRatio\":2}}");
        // With maxWidth 400 above the 320 px screen, a single column takes the full width.
        assertEquals("1 320x208", firstRow(stacked));
        ListView rows = openTable("{\"style\":\"rows\",\"itemOptions\":{\"maxWidth\":400,\"indicatorAspectRatio\":2}}");
        assertEquals("1 320x80", firstRow(rows));
        View indicator = ((ViewGroup) rows.getChildAt(1)).getChildAt(0).findViewById(R.id.row_indicator);
        // The rows style sizes the indicator by aspect ratio 2: 128 wide and 64 high.
        assertEquals(128, indicator.getLayoutParams().width);
        assertEquals(64, indicator.getLayoutParams().height);
    }
}
