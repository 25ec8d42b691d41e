/*
 * Binds an album title layout to a MediaState and a list position, in the same way as the card
 * binding but with four view slots and no container. The constructor maps the views, hands them to
 * MediaAlbumBaseBinding and calls invalidateAll. setPosition sets bit 0x2 and requests a rebind.
 * executeBindings clears the flags under the lock and, when 0x2 or 0x4 is present, passes the
 * position to ViewPaddingUtils.applyPadding for the album view.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v4.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetra.thechurchapp.media.MediaAlbumView;
import com.lanmetra.thechurchapp.media.MediaState;
import com.lanmetra.util.ViewPaddingUtils;

public class AlbumTitleBinding extends MediaAlbumBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // R here is the imported android.support.v4.R, so the app's own R has to be written out in
        // full for subtitle.
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(com.subsplashconsulting.app.R.id.subtitle, 3);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Bits: 0x1 media changed, 0x2 position changed, 0x4 full refresh. The value -1 keeps
     * hasPendingBindings true until invalidateAll runs.
     */
    private long dirtyFlags = -1;

    public AlbumTitleBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: 0 root, 1 album view, 2 title, 3 subtitle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private AlbumTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Null goes in as the container because this layout maps no slot for it. Slot 3 becomes
        // actionButton and slot 2 the title view.
        super(bindingComponent, root, 1, (MediaAlbumView) bindings[1], (Button) bindings[3],
                null, (TextView) bindings[2]);
        this.albumView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the -1 with 0x4 and requests the first pass, so the initial position is
        // applied.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Unknown ids return false; 7 and 9 route to the two setters below.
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
        // Only stores the reference; no dirty bit is set and no rebind is requested.
        this.media = media;
    }

    public void setPosition(int position) {
        this.position = position;
        // Held under the same lock that executeBindings uses to read and clear dirtyFlags, so the
        // bit is not lost between the read and the reset.
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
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
        // Field id 0 sets 0x1 and asks for a rebind, but the 0x6 mask in executeBindings ignores
        // 0x1 on its own.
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
        // Read after the flags are cleared, so a concurrent setPosition is either seen now or
        // flagged for the next pass.
        int position = this.position;

        // For example, 0x4 after invalidateAll gives 0x4 & 0x6 = 4 and applies padding, while 0x1
        // alone gives 0 and does not.
        if ((dirtyFlags & 0x6L) != 0) {
            // The position is the third of the five numeric arguments, and the rest are 0.
            ViewPaddingUtils.applyPadding(this.albumView,
                    0,
                    0,
                    position,
                    0,
                    0);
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
        // Overwrites all pending bits with 0x4 before requesting the rebind.
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
