/*
 * Feeds a bound integer into the resize mode of an ExoPlayer AspectRatioFrameLayout, with a
 * surface view and a subtitle view mapped alongside it. setResizeMode stores the value, marks bit
 * 0x2 and requests a rebind. executeBindings snapshots and clears mDirtyFlags under the lock, then
 * applies the mode when bit 0x2 or the full-rebind bit is set. The media state is only observed
 * through local field 0, whose changes set bit 0x1.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.lanmetra.thechurchapp.media.MediaState;
import com.subsplashconsulting.s_H9JZV7.R;

/**
 * Binding for the video surface layout; only the aspect-ratio layout's resize mode is driven.
 */
public class VideoSurfaceBinding extends ViewDataBinding
{
    private static final IncludedLayouts sIncludes = null;
    /**
     * The surface view and the subtitle view are found by these ids at slots 1 and 2. Only the
     * aspect-ratio root at slot 0 uses a binding tag, which the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.surface_view, 1);
        sViewsWithIds.put(R.id.exo_subtitles, 2);
    }
    public final AspectRatioFrameLayout aspectRatioLayout;
    private MediaState mMediaState;
    public final SubtitleView subtitleView;
    public final SurfaceView surfaceView;
    /**
     * Defaults to 0, so the constructor's full-rebind pass applies mode 0 until setResizeMode is
     * called.
     */
    private int mResizeMode;

    /**
     * All bits start set, so hasPendingBindings reports true before the constructor narrows them.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public VideoSurfaceBinding(DataBindingComponent bindingComponent, View[] root) {
        super(bindingComponent, root[0], 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.aspectRatioLayout = (AspectRatioFrameLayout) bindings[0];
        this.aspectRatioLayout.setTag(null);
        this.subtitleView = (SubtitleView) bindings[2];
        this.surfaceView = (SurfaceView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the full-rebind bit; 0x2 marks a new resize mode.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    /**
     * Field id 0 sets 0x1 and returns true so a rebind is scheduled; other field ids are ignored
     * and return false.
     */
    private boolean onChangeMediaState(MediaState mediaState, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    public void setMediaState(MediaState mediaState) {
        // Observed as local field 0; nothing in executeBindings reads it.
        updateRegistration(0, mediaState);
        this.mMediaState = mediaState;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 7 :
                setMediaState((MediaState) variable);
                return true;
            case 9 :
                setResizeMode((Integer) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMediaState((MediaState) object, fieldId);
        }
        return false;
    }
    /**
     * Sets 0x2 even when the mode is unchanged, so each call reapplies the mode on the next pass.
     */
    public void setResizeMode(int resizeMode) {
        this.mResizeMode = resizeMode;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a resize mode set during this pass still gets
            // its own bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int resizeMode = mResizeMode;
        // A new resize mode or a full rebind applies it; media state changes (0x1) trigger a pass
        // that does nothing.
        if ((dirtyFlags & 0x6L) != 0) {
            this.aspectRatioLayout.setResizeMode(resizeMode);
        }
    }
}
