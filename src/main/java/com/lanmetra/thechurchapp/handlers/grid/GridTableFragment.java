/*
 * Shows a handler's table rows as a grid of cells and takes its colors and display options from
 * the handler when it is a TableHandler, or from the app-wide theme otherwise. loadTableRows
 * builds a GridCellAdapter over the handler's rows and passes the fragment itself to it. Taps
 * reach onClick, which reads the TableRow stored in the tapped view's tag and navigates with that
 * row's own handler. When the base class supplies no content or empty view, a blank placeholder
 * view is used instead.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.BaseTableFragment;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.fragment.FragmentUtil;
import com.subsplashconsulting.s_H9JZV7.R;

public class GridTableFragment extends BaseTableFragment implements View.OnClickListener {

    public GridTableFragment() {
    }

    @SuppressLint("ValidFragment")
    public GridTableFragment(NavigationHandler handler) {
        super(handler);
    }

    /**
     * The palette may be null, and then each color getter below returns null rather than throwing.
     */
    private ColorPalette getThemePalette() {
        return (handler instanceof TableHandler ? ((TableHandler) handler).getThemePalette() : ApplicationInstance.getThemePalette());
    }

    @Override
    public int getLayoutId() {
        return R.layout.table_grid;
    }

    @Override
    protected void applyDisplayOptions(DisplayOptions displayOptions) {
        // The passed options are ignored; the handler's own options are used, or the theming
        // instance's options when the handler is not a TableHandler.
        super.applyDisplayOptions(handler instanceof TableHandler ? ((TableHandler) handler).displayOptions
                : ApplicationInstance.getInstanceForTheming().displayOptions);
    }

    @Override
    public int getColumnCount() {
        return -1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.grid_item_container;
    }

    @Override
    public String getBlockColor() {
        return (getThemePalette() != null ? getThemePalette().block : null);
    }

    @Override
    public String getBlockAccentColor() {
        return (getThemePalette() != null ? getThemePalette().blockAccent : null);
    }

    @Override
    public String getPrimaryColor() {
        return (getThemePalette() != null ? getThemePalette().primary : null);
    }

    @Override
    protected void loadTableRows() {

        // Unlike the color getters, this cast has no instanceof check, so any other handler type
        // throws ClassCastException here.
        TableHandler tableHandler = (TableHandler) handler;
        // When the rows are null, no adapter is set and the grid stays empty.
        if (tableHandler.tableRows != null) {
            setAdapter(new GridCellAdapter(getActivity(), getListView(),
                    this, tableHandler.displayOptions, FragmentUtil.forFragment(this), tableHandler.tableRows));
        }
    }

    @Override
    protected View getContentView() {
        View view = super.getContentView();
        // Falls back to a blank view so callers never get null here.
        return (view == null ? createPlaceholderView() : view);
    }

    @Override
    protected View getEmptyView() {
        View view = super.getEmptyView();
        return (view == null ? createPlaceholderView() : view);
    }

    @Override
    protected View createPlaceholderView() {

        return new View(getActivity());
    }

    @Override
    public void onClick(View v) {

        if ( isRowClickable(v) ) {
            // The tapped view's tag must hold a TableRow, or this cast throws.
            TableRow row = (TableRow) v.getTag();
            Context context = getActivity();
            NavigationHandler targetHandler = row.getHandler();
            if (targetHandler != null) {
                targetHandler.navigate(context);
            } else {
                // A row with no handler only shows an error toast and navigates nowhere.
                AppUtil.showToast(context, context.getString(R.string.error_handler_content));
            }
        }
    }

}
