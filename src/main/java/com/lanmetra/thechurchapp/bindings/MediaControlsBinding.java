/*
 * Holds the playback-control views and the media and position variables shared by
 * MiniPlayerBinding, NowPlayingBinding and NowPlayingPanelBinding. Each subclass maps its layout's
 * views and passes them up through the constructor. It then tracks the media state and, in
 * executeBindings, sets the play button's content description from it.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.media.MediaState;

public abstract class MediaControlsBinding extends ViewDataBinding {

    /**
     * Null for MiniPlayerBinding, whose layout maps no slot for it.
     */
    public final LinearLayout controlsContainer;
    public final ImageButton playlistButton;
    public final View scrubIndicator;
    public final ImageButton forwardButton;
    public final ImageButton playButton;
    public final ProgressBar loadingIndicator;
    public final ImageButton rewindButton;
    public final View seekBar;
    /**
     * Registered as observable local field 0 by the subclasses' setMedia, so changes inside it
     * reach their onFieldChange.
     */
    protected MediaState media;
    /**
     * Stored by the subclasses' setPosition but not read by their executeBindings.
     */
    protected int position;

    protected MediaControlsBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, LinearLayout controlsContainer, ImageButton playlistButton, View scrubIndicator, ImageButton forwardButton, ImageButton playButton, ProgressBar loadingIndicator, ImageButton rewindButton, View seekBar) {
        super(bindingComponent, root_, localFieldCount);
        this.controlsContainer = controlsContainer;
        this.playlistButton = playlistButton;
        this.scrubIndicator = scrubIndicator;
        this.forwardButton = forwardButton;
        this.playButton = playButton;
        this.loadingIndicator = loadingIndicator;
        this.rewindButton = rewindButton;
        this.seekBar = seekBar;
    }

}
