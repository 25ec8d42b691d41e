/*
 * A LinearLayout subclass with no behaviour of its own, created from layout XML.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MediaTopControls extends LinearLayout {
    public MediaTopControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
