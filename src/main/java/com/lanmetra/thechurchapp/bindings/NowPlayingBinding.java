/*
 * Binds the now-playing controls, including a bottom-buttons container, to a MediaState, keeping
 * the play button's content description in step with the playback state. setMedia registers the
 * state as observed local field 0, sets bit 0x1 and requests a rebind. Change events from the
 * state come back through onFieldChange and onMediaChanged and set 0x1 again. invalidateAll sets
 * 0x4. executeBindings clears the flags under the lock and, when 0x1 or 0x4 is present, chooses
 * the play or pause string and applies it to the play button.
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

public class NowPlayingBinding extends MediaControlsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Fills slots 2 to 8. Slot 0 (root) and slot 1 (play button) are not listed and come from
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

    private final RelativeLayout root;
    /**
     * Bits: 0x1 media, 0x4 full refresh. The initial -1 makes hasPendingBindings true until
     * invalidateAll resets it.
     */
    private long dirtyFlags = -1;

    public NowPlayingBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots, 0 to 8, matching the highest id slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private NowPlayingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4, the bottom buttons, becomes controlsContainer, slot 8 the playlist button and
        // slot 1 the play button.
        super(bindingComponent, root, 1, (LinearLayout) bindings[4],
                (ImageButton) bindings[8], (View) bindings[3], (ImageButton) bindings[7],
                (ImageButton) bindings[1], (ProgressBar) bindings[6], (ImageButton) bindings[5],
                (View) bindings[2]);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.playButton.setTag(null);
        setRootTag(root);
        // Sets 0x4 and schedules the first pass, so the description is set before any media
        // arrives.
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
        // Moves the listener from the old state to the new one under local field 0, so that
        // onFieldChange receives the new state's changes. This has to happen before the field is
        // replaced.
        updateRegistration(0, media);
        this.media = media;
        synchronized (this) {
            // Set under the lock shared with executeBindings so the bit is either consumed by a
            // running pass or left for the next one.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setPosition(int position) {
        // Only stores the value; executeBindings never reads it.
        this.position = position;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onMediaChanged((MediaState) object, fieldId);
        }
        return false;
    }

    private boolean onMediaChanged(MediaState object, int fieldId) {
        // Only field id 0 marks the media dirty; other field ids return false and request no
        // rebind.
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
        // Taken after the flags, so a media swap racing with this pass sets 0x1 again and causes a
        // later pass.
        MediaState media = this.media;
        boolean isPaused = false;
        PlaybackState mediaPlaybackState = null;
        String contentDescriptionPlayButton = null;

        // For example, flags of 0x1 after setMedia give 0x1 & 0x5 = 1, and the block runs.
        if ((dirtyFlags & 0x5L) != 0) {
            if (media != null) {
                mediaPlaybackState = media.getPlaybackState();
            }
            // With no media the state stays null, which is not Paused, so the pause string is
            // used.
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
                // Only Paused maps to the play string; every other state, null included, maps to
                // the pause string.
                contentDescriptionPlayButton = playButton.getResources().getString(R.string.exo_controls_play_description);
            } else {
                contentDescriptionPlayButton = playButton.getResources().getString(R.string.exo_controls_pause_description);
            }
        }

        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // api target 4
            if (getBuildSdkInt() >= 4) {
                // The content description is applied only when the build SDK level is at least 4;
                // otherwise the button keeps its current description.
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
            // Replaces any pending bits with 0x4 rather than adding to them.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
