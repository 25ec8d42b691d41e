package com.lanmetra.util;

import android.app.Activity;
import android.view.Window;

public class WindowUtils {

    /**
     * Colours the status bar, keeping the colour it had for {@link #restoreStatusBar(Activity)}.
     * @param window the window to colour, or null for the activity's
     */
    public static void setStatusBarColor(Activity activity, Window window, int color) {
        Window target = window != null ? window : activity.getWindow();
        // The decor view's tag keeps the first saved colour, so repeated calls keep the colour
        // from before the first call.
        if (target.getDecorView().getTag() == null) {
            target.getDecorView().setTag(target.getStatusBarColor());
        }
        target.setStatusBarColor(color);
    }

    public static void restoreStatusBar(Activity activity) {
        Window window = activity.getWindow();
        Object saved = window.getDecorView().getTag();
        // Acts only when an Integer was saved; clearing it lets the next call save afresh.
        if (saved instanceof Integer) {
            window.setStatusBarColor((Integer) saved);
            window.getDecorView().setTag(null);
        }
    }
}
