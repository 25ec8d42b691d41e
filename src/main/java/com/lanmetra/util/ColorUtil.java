package com.lanmetra.util;

import android.graphics.Color;

public class ColorUtil {
    /**
     * @return the colour of a string such as #RRGGBB; transparent when it is none
     */
    public static int parseColor(String color) {
        try {
            // Also takes #AARRGGBB and colour names.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.TRANSPARENT;
        }
    }

    public static int applyAlpha(int color, float alpha) {
        // alpha runs from 0 to 1; 0.5 gives Math.round(127.5) = 128.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
