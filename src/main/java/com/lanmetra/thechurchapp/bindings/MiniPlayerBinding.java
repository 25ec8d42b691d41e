/*
 * Binds the mini player controls to a MediaState, so that the play button's content description
 * switches between the play and pause strings as the playback state changes. setMedia registers
 * the state as observed local field 0, so its change events come back through onFieldChange and
 * onMediaChanged, which set bit 0x1; invalidateAll sets 0x4. executeBindings takes and clears the
 * bits under the object's lock. If either bit is present, it reads the playback state and updates
 * the play button. The position is stored but drives nothing.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.subsplashconsulting.app.R;
import com.lanmetra.thechurchapp.media.MediaState;
import com.lanmetra.util.PlaybackState;

public class MiniPlayerBinding extends MediaControlsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 to 7 come from these ids. Slot 0 (root) and slot 1 (play button) are not listed, so
     * they are found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.seek_bar, 2);
        sViewsWithIds.put(R.id.now_playing_scrub_indicator, 3);
        sViewsWithIds.put(R.id.nowplaying_rewind, 4);
        sViewsWithIds.put(R.id.nowplaying_play_loading, 5);
        sViewsWithIds.put(R.id.nowplaying_forward, 6);
        sViewsWithIds.put(R.id.media_playlist_button, 7);
    }

    /**
     * Bits: 0x1 media replaced or changed, 0x4 full refresh. -1 keeps a binding pending until the
     * constructor's invalidateAll runs.
     */
    private long dirtyFlags = -1;
    private final RelativeLayout root;


    public MiniPlayerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private MiniPlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Null is passed as controlsContainer because this layout maps no slot for it. Slot 1
        // becomes playButton, the only view whose content executeBindings changes.
        super(bindingComponent, root, 1, null, (ImageButton) bindings[7],
                (View) bindings[3], (ImageButton) bindings[6], (ImageButton) bindings[1],
                (ProgressBar) bindings[5], (ImageButton) bindings[4], (View) bindings[2]);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        // The play button's binding tag is only needed by mapBindings, so it is cleared once the
        // view has been found.
        this.playButton.setTag(null);
        setRootTag(root);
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
        // updateRegistration runs first: it removes any listener from the previous state and
        // listens on the new one as local field 0. Passing null leaves nothing observed.
        updateRegistration(0, media);
        this.media = media;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Uses id 7, the same id that setVariable routes to this setter.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setPosition(int position) {
        // Only stores the value; no bit is set and no rebind is requested.
        this.position = position;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the MediaState registered in setMedia; any other id returns false.
        switch (localFieldId) {
            case 0:
                return onMediaChanged((MediaState) object, fieldId);
        }
        return false;
    }

    private boolean onMediaChanged(MediaState object, int fieldId) {
        // Field id 0 is treated as a change to the whole object and sets 0x1. Any other field id
        // returns false, and no rebind follows.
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
        // Read after the flags are cleared, so a setMedia that comes later sets 0x1 again and is
        // handled in the next pass.
        MediaState media = this.media;
        String contentDescriptionPlayButton = null;
        boolean isPaused = false;
        PlaybackState playbackState = null;

        // 0x5 covers 0x1 and 0x4. For example, after invalidateAll the flags are 0x4, 0x4 & 0x5 =
        // 4, so the description is computed even while media is still null.
        if ((dirtyFlags & 0x5L) != 0) {
            if (media != null) {
                playbackState = media.getPlaybackState();
            }
            // A null media leaves playbackState null, which is not Paused, so the pause
            // description is chosen.
            isPaused = playbackState == PlaybackState.Paused;
            if ((dirtyFlags & 0x5L) != 0) {
                if (isPaused) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }

            // play or pause description
            if (isPaused) {
                // Paused gets the play description; every other state, including none, gets the
                // pause description. Strings come from the play button's own Resources.
                contentDescriptionPlayButton = playButton.getResources().getString(R.string.exo_controls_play_description);
            } else {
                contentDescriptionPlayButton = playButton.getResources().getString(R.string.exo_controls_pause_description);
            }
        }

        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // api target 4
            if (getBuildSdkInt() >= 4) {
                // Below this SDK level the description computed above is not applied.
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
            // Overwrites pending bits with 0x4, which the 0x5 mask includes, so the next pass sets
            // the description again from the current media.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
