package com.lanmetra.thechurchapp.dataObjects;

import com.lanmetra.util.ApplicationInstance;
import java.util.Map;

/**
 * With contentWidthRatio 0.8 on a 400 dp list, the cells take 320 dp.
 */
public class ListDisplayOptions extends DisplayOptions {
    /** The share of the list's width that its cells take. */
    public float contentWidthRatio = 1.0F;
    public ItemDisplayOptions itemOptions = new ItemDisplayOptions();
    public boolean isXMLFallbackEnabledForIndicatorAspectRatio;
    /**
     * Null when the JSON has no palettes; getPalette then gives the theme's palette.
     */
    public Map<String, ColorPalette> palettes;

    /**
     * @return the list's palette of that name, or else the app's theme palette
     */
    public ColorPalette getPalette(String name) {
        ColorPalette palette = palettes != null ? palettes.get(name) : null;
        return palette != null ? palette : ApplicationInstance.getThemePalette();
    }
}
