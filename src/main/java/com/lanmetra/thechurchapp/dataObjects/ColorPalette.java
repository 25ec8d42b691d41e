package com.lanmetra.thechurchapp.dataObjects;

/**
 * A theme's colours, as colour strings such as #RRGGBB.
 */
public class ColorPalette {
    /**
     * Any colour the JSON leaves out stays null.
     */
    public String block;
    public String blockAccent;
    public String primary;
    public String primaryAccent;
    public String secondaryAccent;
}
