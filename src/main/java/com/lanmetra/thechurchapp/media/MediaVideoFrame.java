/*
 * A FrameLayout subclass adding nothing but the constructor that XML inflation uses.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaVideoFrame extends FrameLayout {
    public MediaVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
