/*
 * Binds a HeaderItem to a header row, copying its title and subtitle into two text views. The
 * constructor maps five views and schedules a first full pass through invalidateAll. setItem and
 * the observable callbacks, which reach onChangeItem through onFieldChange, only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes those bits and updates just the
 * text views whose bits are set. Every read and write of mDirtyFlags happens under the instance
 * lock, so a change made while a pass runs is kept for the next pass.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.subsplashconsulting.s_H9JZV7.R;

public class HeaderItemBinding extends ViewDataBinding
{
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views found by id rather than by binding tag; each value is the view's slot in the array
     * from mapBindings, after the tagged slots 0 to 2.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_circle, 3);
        sViewsWithIds.put(R.id.header_icon, 4);
    }
    public final View backgroundCircle;
    private HeaderItem mItem;
    public final LinearLayout container;
    public final ImageView headerIcon;
    public final TextView subtitleText;
    public final TextView titleText;

    /**
     * Bit meanings: 0x1 means the item or its field 0 changed, 0x2 its field 12, 0x4 its field 15,
     * and 0x8 a full rebind. All bits start set, so pending work is reported before the
     * constructor's invalidateAll narrows them.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public HeaderItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Five slots: the root container and both text views carry binding tags, and the icon and
        // circle come from sViewsWithIds; setTag(null) below clears the binding tags once they
        // have been read.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.backgroundCircle = (View) bindings[3];
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.headerIcon = (ImageView) bindings[4];
        this.subtitleText = (TextView) bindings[1];
        this.subtitleText.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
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
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
    /**
     * Returns true for the three observed field ids so the framework schedules a rebind; any other
     * field id is ignored and returns false.
     */
    private boolean onChangeItem(HeaderItem item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 12: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 15: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Points local field 0 at the new item and marks 0x1, which matches both the subtitle mask 0xb
     * and the title mask 0xd, so both texts refresh. Property id 4 is the same id that setVariable
     * accepts.
     */
    public void setItem(HeaderItem item) {
        updateRegistration(0, item);
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 4 :
                setItem((HeaderItem) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((HeaderItem) object, fieldId);
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change arriving during this pass sets a
            // fresh bit for the next one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HeaderItem item = mItem;
        String contentSubtitleText = null;
        String contentTitleText = null;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xb covers the item (0x1), field 12 (0x2) or a full rebind (0x8). For example, if
            // only field 12 changed, the flags are 0x2: the subtitle refreshes and the title stays
            // untouched because 0x2 & 0xd is 0.
            if ((dirtyFlags & 0xbL) != 0) {
                // With no item the strings stay null, and the matching text views are set to null
                // below.
                if (item != null) {
                    // read item.subtitle
                    contentSubtitleText = item.subtitle;
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (item != null) {
                    // read item.title
                    contentTitleText = item.title;
                }
            }
        }
        if ((dirtyFlags & 0xbL) != 0) {
            this.subtitleText.setText(contentSubtitleText);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.titleText.setText(contentTitleText);
        }
    }
}
