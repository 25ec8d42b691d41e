/*
 * Exposes four ImageViews found in a layout with several root views. No variables or observable
 * fields are bound, so each binding pass does nothing but clear the dirty flags. The constructor
 * passes roots[0] to the superclass as its root, maps views across all roots, clears their binding
 * tags, and calls invalidateAll so a pending pass is scheduled.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;

public class ImageGridBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view is found through its binding tag rather than through an id.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final android.view.View rootView;
    public final android.widget.ImageView imageFirst;
    public final android.widget.ImageView imageFourth;
    public final android.widget.ImageView imageSecond;
    public final android.widget.ImageView imageThird;
    /**
     * Starts as all bits set so that hasPendingBindings reports true before the constructor's
     * invalidateAll runs.
     */
    private long dirtyFlags = -1;

    public ImageGridBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View[] roots) {
        // The 0 means no observable local fields, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, roots[0], 0);
        // Uses the multi-root form of mapBindings. The slot order differs from the field order:
        // slot 3 is the first image, slot 1 the second, slot 4 the third and slot 2 the fourth.
        final Object[] bindings = mapBindings(bindingComponent, roots, 5, sIncludes, sViewsWithIds);
        this.imageFirst = (android.widget.ImageView) bindings[3];
        this.imageFirst.setTag(null);
        this.imageSecond = (android.widget.ImageView) bindings[1];
        this.imageSecond.setTag(null);
        this.imageThird = (android.widget.ImageView) bindings[4];
        this.imageThird.setTag(null);
        this.imageFourth = (android.widget.ImageView) bindings[2];
        this.imageFourth.setTag(null);
        this.rootView = (android.view.View) bindings[0];
        this.rootView.setTag(null);
        // Tags every root with this binding, not only roots[0].
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns true for every id while storing nothing; there are no variables to set.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock so that an invalidateAll racing with this call
        // is either consumed here or left pending, never lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from construction until the first executeBindings sets the flags to 0.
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
            // 0x1 is the only bit this class uses.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
