package com.lanmetra.util;

import android.util.DisplayMetrics;
import com.lanmetra.thechurchapp.TheChurchApp;

public class ScreenUtils {
    public static DisplayMetrics getDisplayMetrics() {
        return TheChurchApp.getAppContext().getResources().getDisplayMetrics();
    }

    /** A width of at least 600 dp that is wider than the height. */
    public static boolean isWideScreen(int width, int height) {
        // Width and height are in pixels; e.g. 1200 px at density 2 is 600 dp, which qualifies.
        return width > height && width / getDisplayMetrics().density >= 600;
    }
}
