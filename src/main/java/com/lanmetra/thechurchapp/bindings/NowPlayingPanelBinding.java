/*
 * Binds the now-playing panel's controls to a MediaState, updating the play button's content
 * description when the state is replaced, reports a change, or the binding is invalidated.
 * setMedia registers the state as observed local field 0, so change events flow through
 * onFieldChange into onMediaChanged, which sets bit 0x1. invalidateAll sets 0x4. executeBindings
 * takes and clears the flags under the object's lock, reads the playback state if the mask 0x5
 * matches, and applies the play or pause string to the play button. The stored position is not
 * used in any binding.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.subsplashconsulting.app.R;
import com.lanmetra.thechurchapp.media.MediaState;
import com.lanmetra.util.PlaybackState;

public class NowPlayingPanelBinding extends MediaControlsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids fill slots 2 to 8; the root (slot 0) and the play button (slot 1) are found through
     * their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.seek_bar, 2);
        sViewsWithIds.put(R.id.now_playing_scrub_indicator, 3);
        sViewsWithIds.put(R.id.media_bottom_buttons, 4);
        sViewsWithIds.put(R.id.nowplaying_rewind, 5);
        sViewsWithIds.put(R.id.nowplaying_play_loading, 6);
        sViewsWithIds.put(R.id.nowplaying_forward, 7);
        sViewsWithIds.put(R.id.media_playlist_button, 8);
    }

    /**
     * Bits: 0x1 for media, 0x4 for a full refresh. Starting at -1 reports a pending binding before
     * the constructor finishes.
     */
    private long dirtyFlags = -1;
    private final RelativeLayout root;

    public NowPlayingPanelBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private NowPlayingPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The container is slot 4 (bottom buttons), rewind is slot 5, loading is slot 6, forward
        // is slot 7 and playlist is slot 8.
        super(bindingComponent, root, 1, (LinearLayout) bindings[4],
                (ImageButton) bindings[8], (View) bindings[3], (ImageButton) bindings[7],
                (ImageButton) bindings[1], (ProgressBar) bindings[6], (ImageButton) bindings[5],
                (View) bindings[2]);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        // Clears the play button's binding tag now that mapBindings has found the view.
        this.playButton.setTag(null);
        setRootTag(root);
        // Requests the first pass with 0x4 set, so the play button gets a description even with no
        // media.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        switch (variableId) {
            case 7:
                setMedia((MediaState) value);
                break;
            case 9:
                setPosition((int) value);
                break;
            default:
                return false;
        }
        return true;
    }

    public void setMedia(MediaState media) {
        // Must come before the field is replaced: it unregisters the old state and observes the
        // new one as local field 0. A null argument leaves no state observed.
        updateRegistration(0, media);
        this.media = media;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Id 7 matches the id setVariable routes to this setter.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setPosition(int position) {
        // Only stores the value; it sets no dirty bit and requests no rebind.
        this.position = position;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any id other than 0 returns false, so no rebind is requested for it.
        switch (localFieldId) {
            case 0:
                return onMediaChanged((MediaState) object, fieldId);
        }
        return false;
    }

    private boolean onMediaChanged(MediaState object, int fieldId) {
        // Any change reported with field id 0 dirties the whole media binding. Other field ids are
        // ignored.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The field is read after the flags are cleared, so a newer setMedia sets 0x1 again and is
        // picked up by the next pass.
        MediaState media = this.media;
        boolean isPaused = false;
        PlaybackState mediaPlaybackState = null;
        String contentDescriptionPlayButton = null;

        // Examples: 0x1 after setMedia, 0x4 after invalidateAll; either one passes because 0x5 covers
        // both.
        if ((dirtyFlags & 0x5L) != 0) {
            if (media != null) {
                mediaPlaybackState = media.getPlaybackState();
            }
            // A null media or a null playback state compares unequal to Paused, so the pause
            // string is chosen.
            isPaused = mediaPlaybackState == PlaybackState.Paused;
            if ((dirtyFlags & 0x5L) != 0) {
                if (isPaused) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }

            // play or pause description
            if (isPaused) {
                // Paused maps to the play string and anything else to the pause string, looked up
                // through the play button's Resources.
                contentDescriptionPlayButton = playButton.getResources().getString(R.string.exo_controls_play_description);
            } else {
                contentDescriptionPlayButton = playButton.getResources().getString(R.string.exo_controls_pause_description);
            }
        }

        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // api target 4
            if (getBuildSdkInt() >= 4) {
                // Skipped below SDK level 4, in which case the computed string is discarded.
                playButton.setContentDescription(contentDescriptionPlayButton);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x4 outright, discarding other pending bits, then schedules the rebind.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
