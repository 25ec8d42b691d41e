/*
 * Binds the launch screen layout, which has no variables and observes no fields. The constructor
 * maps seven views, four by id and three through binding tags, then invalidateAll sets bit 0x1 and
 * requests a pass. That pass of executeBindings makes the tint and glow images visible.
 */
package com.lanmetra.thechurchapp.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import com.lanmetra.widgets.BetterImageView;
import com.subsplashconsulting.s_H9JZV7.R;

public class SplashBinding extends ViewDataBinding
{
    private static final IncludedLayouts sIncludes = null;
    /**
     * Background, logo, footer and spinner are located by id into slots 3 to 6; slots 0 to 2 are
     * the tagged glow, tint and root layout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.launch_background, 3);
        sViewsWithIds.put(R.id.launch_logo, 4);
        sViewsWithIds.put(R.id.launch_footer, 5);
        sViewsWithIds.put(R.id.splash_spinner, 6);
    }
    public final BetterImageView launchBackground;
    public final BetterImageView launchTint;
    public final ConstraintLayout launchFooter;
    public final BetterImageView launchGlow;
    public final BetterImageView launchLogo;
    private final ConstraintLayout rootLayout;
    public final ProgressBar splashSpinner;

    private long mDirtyFlags = 0xffffffffffffffffL;
    public SplashBinding(DataBindingComponent bindingComponent, View root) {
        // There are zero observed local fields, which matches onFieldChange returning false for
        // every call.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.launchBackground = (BetterImageView) bindings[3];
        this.launchTint = (BetterImageView) bindings[2];
        this.launchTint.setTag(null);
        this.launchFooter = (ConstraintLayout) bindings[5];
        this.launchGlow = (BetterImageView) bindings[1];
        this.launchGlow.setTag(null);
        this.launchLogo = (BetterImageView) bindings[4];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.splashSpinner = (ProgressBar) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Returns true from construction until the first executeBindings clears the flags.
     */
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
            // 0x1 is the only bit used; after the first executeBindings it is cleared and no later
            // call sets it again unless invalidateAll runs.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    // this layout has no variables, so every variable is accepted
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a later invalidateAll sets 0x1 again for its own
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            if ((dirtyFlags & 0x1L) != 0) {
                dirtyFlags |= 0x2L;
            }
        }

        // Visibility is set on every full pass, so tint and glow views hidden by other code become
        // visible again after invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            this.launchTint.setVisibility(View.VISIBLE);
            this.launchGlow.setVisibility(View.VISIBLE);
        }
    }
}
