/*
 * Holds a table's rows and list display options and shows them in a GridTableFragment, created on
 * the first getFragment call and reused after that.
 */
package com.lanmetra.thechurchapp.handlers.table;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.grid.GridTableFragment;
import java.util.List;

/**
 * A table of rows, shown as a grid.
 */
public class TableHandler extends NavigationHandler {
    public ListDisplayOptions displayOptions = new ListDisplayOptions();
    public List<TableRow> tableRows;

    public ColorPalette getThemePalette() {
        // Reads the palette stored under the key "theme" in the display options.
        return displayOptions.getPalette("theme");
    }

    @Override
    public BaseHandlerFragment getFragment() {
        // The fragment is cached in the inherited field, so repeated calls return the same screen
        // until that field is cleared.
        if (fragment == null) {
            fragment = new GridTableFragment(this);
        }
        return fragment;
    }
}
