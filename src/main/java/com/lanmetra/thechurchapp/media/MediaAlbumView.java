/*
 * An ImageView subclass with no added behaviour, made from layout XML attributes.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaAlbumView extends ImageView {
    public MediaAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
