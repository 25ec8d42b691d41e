/*
 * How list items are sorted; NONE turns off sort keys and headers.
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum ListSortMode {
    NONE, POSITION, DATE
}
