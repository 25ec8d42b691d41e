/*
 * A plain ImageView subclass with only the constructor that layout inflation calls.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaBackgroundView extends ImageView {
    public MediaBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
