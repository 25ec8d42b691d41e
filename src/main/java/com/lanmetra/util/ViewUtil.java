/*
 * Small helpers that apply values to views: inflating a layout, tinting an image, setting the
 * text, colour, size and visibility of a child found by id, and converting dp to pixels through
 * the display density. Each helper that looks up a child by id skips the view when it is missing.
 */
package com.lanmetra.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {
    public static View inflate(int layoutId, ViewGroup parent, Context context) {
        // attachToRoot is true only when there is a parent, and then LayoutInflater returns the
        // parent rather than the inflated view; with a null parent the new root comes back
        // unattached.
        return LayoutInflater.from(context).inflate(layoutId, parent, parent != null);
    }

    public static void tint(ImageView view, String color) {
        view.setColorFilter(ColorUtil.parseColor(color));
    }

    public static void setTextColor(View container, int id, String color) {
        View view = container.findViewById(id);
        // A missing view fails this instanceof test, so it is skipped the same way as a view that
        // is not a TextView.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ColorUtil.parseColor(color));
        }
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param hideWhenEmpty hides the view when the text is empty, and shows it otherwise
     */
    public static void setText(View container, int id, String text, boolean hideWhenEmpty) {
        TextView view = (TextView) container.findViewById(id);
        // A missing view is skipped; any other view must be a TextView for the cast above.
        if (view == null) return;
        view.setText(text);
        if (hideWhenEmpty) {
            // Both null and "" hide the view; with hideWhenEmpty false the visibility is left as
            // it was.
            setVisible(view, StringHelper.isNotEmpty(text));
        }
    }

    /** @param size the size in pixels */
    public static void setTextSize(View container, int id, float size) {
        TextView view = (TextView) container.findViewById(id);
        if (view != null) {
            // COMPLEX_UNIT_PX stops the size from being scaled again, which the plain
            // setTextSize(float) would do by treating it as sp.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public static int dpToPx(int dp) {
        // Math.round rounds halves up: 10 dp at density 2.0 gives 20, and 3 dp at density 1.5
        // gives 4.5, which becomes 5.
        return Math.round(dp * ScreenUtils.getDisplayMetrics().density);
    }

    public static float getDimension(Context context, int id) {
        // The result is already in pixels for the current density and is not rounded.
        return context.getResources().getDimension(id);
    }
}
