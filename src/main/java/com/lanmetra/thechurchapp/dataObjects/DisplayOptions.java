/*
 * How a list lays out its items; Grid unless configured otherwise.
 */
package com.lanmetra.thechurchapp.dataObjects;

public class DisplayOptions {
    public enum Style { Grid, Stacked, Rows }

    public Style style = Style.Grid;
}
