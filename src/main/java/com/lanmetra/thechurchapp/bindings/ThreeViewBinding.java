/*
 * Exposes one ImageView and two plain views from a layout with several root views. No variables or
 * observable fields are bound, so each binding pass only clears a single dirty bit. The
 * constructor passes roots[0] to the superclass as root, maps all three views, clears their tags,
 * and calls invalidateAll.
 */
package com.lanmetra.thechurchapp.bindings;

public class ThreeViewBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because all three views are found through binding tags rather than ids.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public final android.widget.ImageView imageView;
    public final android.view.View firstView;
    public final android.view.View secondView;
    private long dirtyFlags = -1;

    public ThreeViewBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View[] roots) {
        super(bindingComponent, roots[0], 0);
        // Slot 0 is the image view, slot 1 firstView and slot 2 secondView.
        final Object[] bindings = mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds);
        this.imageView = (android.widget.ImageView) bindings[0];
        this.imageView.setTag(null);
        this.firstView = (android.view.View) bindings[1];
        this.firstView.setTag(null);
        this.secondView = (android.view.View) bindings[2];
        this.secondView.setTag(null);
        // Tags every root in the array with this binding.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Reports every id as used although nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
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
            // 0x1 is the only bit; it stays set until the next executeBindings clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
