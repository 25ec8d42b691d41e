/*
 * A LinearLayout subclass adding no behaviour; it exists to be inflated from XML.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MediaBottomControls extends LinearLayout {
    public MediaBottomControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
