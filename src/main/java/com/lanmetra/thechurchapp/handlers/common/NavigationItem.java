/*
 * Pairs a display name and a selected flag, fixed at construction, with the navigation handler
 * that the entry opens; only the handler can be read back.
 */
package com.lanmetra.thechurchapp.handlers.common;

/**
 * A named entry that opens a handler.
 */
public class NavigationItem {
    private final boolean selected;
    private String name;
    private NavigationHandler navigationHandler;

    public NavigationItem(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationHandler(NavigationHandler navigationHandler) {
        this.navigationHandler = navigationHandler;
    }

    public NavigationHandler getNavigationHandler() {
        return navigationHandler;
    }
}
