/*
 * A callback that fills an already inflated view from one item of any type.
 */
package com.lanmetra.util.views;

import android.view.View;

public interface ItemViewFactory {
    void bindItemView(View view, Object item);
}
