/*
 * A LinearLayout subclass with no behaviour beyond being inflated from layout XML.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MediaInfoView extends LinearLayout {
    public MediaInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
