package com.lanmetra.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The binding adapters of the media layouts.
 */
public class ViewPaddingUtils {
    /** Pads the view by each side's value plus {@code offset}, which applies to all four. */
    public static void applyPadding(View view, int left, int top, int right, int bottom, int offset) {
        // Offset 4 with sides 2, 0, 2, 0 gives padding 6, 4, 6, 4.
        view.setPadding(left + offset, top + offset, right + offset, bottom + offset);
    }

    /** The same as {@link #applyPadding}, with the offset first and the sides in the bindings' order. */
    public static void padWithOffset(View view, int offset, int top, int bottom, int left, int right) {
        applyPadding(view, left, top, right, bottom, offset);
    }

    /**
     * Pads the image's top, leaving the rest of its height to the image.
     * @param top pixels, or up to 1 a share of the screen's height
     */
    public static void setPadding(ImageView view, float top) {
        // Values up to 1 are read as fractions, so 1 means the full height; 0.25 on a 1920 px
        // screen gives 480.
        int pixels = (int) (top <= 1 ? top * ScreenUtils.getDisplayMetrics().heightPixels : top);
        view.setPadding(0, pixels, 0, 0);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params, the new ones fill the parent's width.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }
}
