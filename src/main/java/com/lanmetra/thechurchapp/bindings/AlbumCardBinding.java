/*
 * Binds an album card layout to a MediaState and a list position, with view lookup, change
 * tracking and rebinding coming from ViewDataBinding. The constructor resolves views with
 * mapBindings into a five-slot array, hands them to MediaAlbumBaseBinding, and calls invalidateAll
 * so the first pass runs. setPosition and invalidateAll set bits in dirtyFlags and request a
 * rebind. executeBindings takes and clears those bits under the object's lock and, when the
 * position or full-refresh bit is present, passes the position to ViewPaddingUtils.applyPadding
 * for the album view. No other view is updated.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.media.MediaAlbumView;
import com.lanmetra.thechurchapp.media.MediaState;
import com.lanmetra.util.ViewPaddingUtils;
import com.subsplashconsulting.app.R;

public class AlbumCardBinding extends MediaAlbumBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array mapBindings returns. Slots 0 and 1 (root and album view)
     * are not listed, so they are found through their binding tags, which the constructor then
     * clears with setTag(null).
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.text_container, 2);
        sViewsWithIds.put(android.support.v4.R.id.title, 3);
        sViewsWithIds.put(R.id.subtitle, 4);
    }

    private final ConstraintLayout rootLayout;
    /**
     * The bits are 0x1 for a media change, 0x2 for a position change and 0x4 for a full refresh.
     * The starting value -1 sets every bit, so a binding counts as pending until invalidateAll
     * replaces it.
     */
    private long dirtyFlags = -1;

    public AlbumCardBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings has to run before the private constructor so that the super call can receive
        // the views. The 5 is the slot count, indices 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private AlbumCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 is passed as actionButton, slot 2 as the container and slot 3 as the title. The 1
        // is the number of observable local fields, matching the single id 0 that onFieldChange
        // handles.
        super(bindingComponent, root, 1, (MediaAlbumView) bindings[1], (Button) bindings[4],
                (LinearLayout) bindings[2], (TextView) bindings[3]);
        this.albumView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets dirtyFlags to 0x4 and schedules the first executeBindings, which applies the
        // padding with the current position.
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

    /**
     * Only stores the reference; no dirty bit or rebind follows, and executeBindings reads only
     * the position.
     */
    public void setMedia(MediaState media) {
        this.media = media;
    }

    public void setPosition(int position) {
        this.position = position;
        // The bit is set under the lock because executeBindings reads and clears dirtyFlags under
        // the same lock.
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Notifies listeners with the same id 9 that setVariable routes here, then schedules
        // executeBindings.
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

    /**
     * Field id 0 sets 0x1 and returns true to ask for a rebind. Here executeBindings masks with
     * 0x6, so 0x1 alone applies no padding.
     */
    private boolean onMediaChanged(MediaState object, int fieldId) {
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
        // Read after the flags are taken, so a position set now leaves its 0x2 bit for the next
        // pass.
        int position = this.position;

        // 0x6 covers 0x2 (setPosition) and 0x4 (invalidateAll). For example, flags of 0x1 from
        // onMediaChanged give 0x1 & 0x6 = 0, so nothing is applied.
        if ((dirtyFlags & 0x6L) != 0) {
            // The position is the last of the five numeric arguments, and the others are 0.
            ViewPaddingUtils.applyPadding(this.albumView,
                    0,
                    0,
                    0,
                    0,
                    position);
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
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
