package com.lanmetra.thechurchapp.handlers.table;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * A row of a table: its name, a second line, and the handler that a tap opens.
 */
public class TableRow {
    /**
     * Getters only; a field that was never filled stays null.
     */
    private String name;
    private String alternative;
    private NavigationHandler handler;

    public String getName() {
        return name;
    }

    public String getAlternative() {
        return alternative;
    }

    public NavigationHandler getHandler() {
        return handler;
    }
}
