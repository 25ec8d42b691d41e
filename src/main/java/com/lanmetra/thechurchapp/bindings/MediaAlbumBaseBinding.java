/*
 * Holds the views and the media and position variables shared by AlbumCardBinding and
 * AlbumTitleBinding. Each subclass maps its layout's views, passes them up through the
 * constructor, and reads or writes media and position in its own setters and executeBindings.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.media.MediaAlbumView;
import com.lanmetra.thechurchapp.media.MediaState;

public abstract class MediaAlbumBaseBinding extends ViewDataBinding {

    public final MediaAlbumView albumView;
    public final Button actionButton;
    /**
     * Null when the subclass's layout has no container slot, as in AlbumTitleBinding.
     */
    public final LinearLayout container;
    public final TextView titleView;
    protected MediaState media;
    /**
     * Written by the subclasses' setPosition and passed to ViewPaddingUtils.applyPadding in their
     * executeBindings.
     */
    protected int position;

    /**
     * localFieldCount is the number of observable fields the subclass tracks; both subclasses pass
     * 1.
     */
    protected MediaAlbumBaseBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, MediaAlbumView albumView, Button actionButton, LinearLayout container, TextView titleView) {
        super(bindingComponent, root_, localFieldCount);
        this.albumView = albumView;
        this.actionButton = actionButton;
        this.container = container;
        this.titleView = titleView;
    }

}
