/*
 * Lays out the now-playing media screen by turning a bounds rectangle and an integer offset into
 * margins, heights and padding for its eight child views. The bounds and offset setters store a
 * value, set a dirty bit and request a rebind. executeBindings then reads the snapshot, adds
 * resource dimensions to the offset and the bound edges, and pushes the results through
 * ViewPaddingUtils. The media state is observed, but its changes only set bit 0x1, which no block
 * in executeBindings tests. The screen spans several root views, all mapped into one bindings
 * array.
 */
package com.lanmetra.thechurchapp.bindings;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.media.MediaBackgroundView;
import com.lanmetra.thechurchapp.media.MediaBottomControls;
import com.lanmetra.thechurchapp.media.MediaInfoView;
import com.lanmetra.thechurchapp.media.MediaState;
import com.lanmetra.thechurchapp.media.MediaTopControls;
import com.lanmetra.thechurchapp.media.MediaVideoFrame;
import com.lanmetra.util.ViewPaddingUtils;
import com.subsplashconsulting.s_H9JZV7.R;

public class NowPlayingBinding2 extends ViewDataBinding
{
    private static final IncludedLayouts sIncludes = null;
    /**
     * Both are null because all eight views are found through binding tags, not by id.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Starts with every bit set so any check before the first invalidateAll sees pending work; the
     * constructor then narrows it to the full-rebind bit.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public final MediaBottomControls bottomControls;
    public final MediaBackgroundView background;
    public final ImageView overlayImage;
    public final MediaInfoView infoView;
    public final ImageView gradientImage;
    public final MediaTopControls topControls;
    private MediaState mMediaState;
    public final MediaVideoFrame videoFrame;
    private Rect mBounds;
    private int mOffset;
    public final View spacer;
    public NowPlayingBinding2(DataBindingComponent bindingComponent, View[] root) {
        // The last argument is the number of observed local fields; slot 0 is the media state.
        super(bindingComponent, root[0], 1);
        // Eight slots are filled across all roots. Each view's binding tag is cleared right after
        // it is read, and setRootTag tags every root with this binding.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.bottomControls = (MediaBottomControls) bindings[7];
        this.bottomControls.setTag(null);
        this.background = (MediaBackgroundView) bindings[2];
        this.background.setTag(null);
        this.overlayImage = (ImageView) bindings[4];
        this.overlayImage.setTag(null);
        this.infoView = (MediaInfoView) bindings[6];
        this.infoView.setTag(null);
        this.gradientImage = (ImageView) bindings[3];
        this.gradientImage.setTag(null);
        this.topControls = (MediaTopControls) bindings[5];
        this.topControls.setTag(null);
        this.videoFrame = (MediaVideoFrame) bindings[0];
        this.videoFrame.setTag(null);
        this.spacer = (View) bindings[1];
        this.spacer.setTag(null);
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
    /**
     * Bit 0x2 reruns every margin except the info view's, because that block needs 0x4 or 0x8. A
     * null Rect is allowed and counts as all edges zero.
     */
    public void setBounds(Rect bounds) {
        this.mBounds = bounds;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    public void setMediaState(MediaState mediaState) {
        // Observed as local field 0; no dirty bit is set and no rebind is requested, so the layout
        // is not refreshed by this call.
        updateRegistration(0, mediaState);
        this.mMediaState = mediaState;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 7 :
                setMediaState((MediaState) variable);
                return true;
            case 14 :
                setBounds((Rect) variable);
                return true;
            case 9 :
                setOffset((Integer) variable);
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
     * Bit 0x4 reruns every block, including the info view's, because the offset feeds into all
     * margins.
     */
    public void setOffset(int offset) {
        this.mOffset = offset;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Rect bounds = mBounds;
        int offset = mOffset;
        int gradientHeightInt = 0;
        int topControlsMarginTop = 0;
        int bottomControlsMarginBottom = 0;
        int boundsBottom = 0;
        int bottomControlsMarginLeft = 0;
        int infoViewMarginTop = 0;
        int bottomControlsMarginRight = 0;
        int infoViewMarginBottom = 0;
        int topControlsMarginRight = 0;
        int topControlsMarginLeft = 0;
        // 0x2: bounds changed, 0x4: offset changed, 0x8: full rebind
        if ((dirtyFlags & 0xeL) != 0) {
            // The resource flag is read again on each pass and recorded in bit 0x10 or 0x20 of the
            // local copy only; mDirtyFlags itself never holds those bits.
            boolean gradientFixedHeight = overlayImage.getResources().getBoolean(R.bool.nowplaying_bottom_gradient_fixed_height_enabled);
            // remember the resource flag: 0x20 when the gradient has a fixed height, else 0x10
            if (gradientFixedHeight) {
                dirtyFlags |= 0x20L;
            }
            else {
                dirtyFlags |= 0x10L;
            }
            int boundsRight = 0;
            int boundsLeft = 0;
            int boundsTop = 0;
            if (bounds != null) {
                boundsLeft = bounds.left;
                boundsTop = bounds.top;
                boundsBottom = bounds.bottom;
                boundsRight = bounds.right;
            }
            // getDimension returns pixels as a float, and the int cast truncates them. Example:
            // offset 10, bounds left 5, top 20, right 5, bottom 30, and a bottom offset dimension
            // of 16 give bottomControlsMarginBottom = 16 + 10 + 30 = 56.
            int bottomControlsMarginBottomOffset = (int) this.bottomControls.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_bottom_offset) + offset;
            int topControlsMarginVerticalOffset = (int) this.topControls.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_vertical) + offset;
            int topControlsMarginLeftOffset = (int) this.topControls.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_left) + offset;
            int topControlsMarginRightOffset = (int) this.topControls.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_right) + offset;
            int bottomControlsMarginLeftOffset = (int) this.bottomControls.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_offset_left) + offset;
            // The right bottom margin adds only the offset and the right edge, with no resource
            // dimension; in the example it is 10 + 5 = 15.
            bottomControlsMarginRight = offset + boundsRight;
            bottomControlsMarginBottom = bottomControlsMarginBottomOffset + boundsBottom;
            topControlsMarginTop = topControlsMarginVerticalOffset + boundsTop;
            topControlsMarginRight = topControlsMarginRightOffset + boundsRight;
            Resources gradientResources = this.gradientImage.getResources();
            topControlsMarginLeft = topControlsMarginLeftOffset + boundsLeft;
            // With a fixed-height dimension of 100 and offset 10 this is 100 + 20 = 120; adding
            // the top edge of 20 gives a gradient view height of 140.
            int gradientFixedHeightPx = offset * 2 + (int) gradientResources.getDimension(R.dimen.nowplaying_ui_gradient_fixed_height);
            bottomControlsMarginLeft = bottomControlsMarginLeftOffset + boundsLeft;
            gradientHeightInt = gradientFixedHeightPx + boundsTop;
            // Info view margins depend on the offset alone, so a bounds-only change (0x2) skips
            // them.
            if ((dirtyFlags & 0xcL) != 0) {
                infoViewMarginBottom = (int) this.infoView.getResources().getDimension(R.dimen.nowplaying_ui_bottom_controls_margin_top_offset) + offset;
                infoViewMarginTop = (int) this.infoView.getResources().getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_vertical) + offset;
            }
        }
        // Bit 0x20 is only set inside the block above, so this is 0 unless that block ran with the
        // fixed-height flag on. With the example numbers it adds the bottom edge: 20 + 100 + 30 =
        // 150.
        float gradientHeight = (dirtyFlags & 0x20L) != 0
                ? offset * 2.0F + this.overlayImage.getResources().getDimension(R.dimen.nowplaying_ui_gradient_fixed_height) + boundsBottom : 0.0F;
        // The overlay gets the fixed 0.43 when the gradient has no fixed height, and the computed
        // gradientHeight otherwise.
        float overlayHeight = (dirtyFlags & 0xeL) != 0
                ? (!this.overlayImage.getResources().getBoolean(R.bool.nowplaying_bottom_gradient_fixed_height_enabled) ? 0.43F : gradientHeight)
                : 0.0F;
        // Runs for a bounds, offset or full-rebind change, the same condition as the block that
        // computed these values, so none of them is a leftover zero default here.
        if ((dirtyFlags & 0xeL) != 0) {
            ViewPaddingUtils.padWithOffset(this.bottomControls, 0, offset, bottomControlsMarginBottom, bottomControlsMarginLeft, bottomControlsMarginRight);
            ViewPaddingUtils.setPadding(this.overlayImage, overlayHeight);
            ViewPaddingUtils.setHeight(this.gradientImage, gradientHeightInt);
            ViewPaddingUtils.padWithOffset(this.topControls, 0, topControlsMarginTop, 0, topControlsMarginLeft, topControlsMarginRight);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The left and right slots get the raw offset, 10 and 10 in the example.
            ViewPaddingUtils.padWithOffset(this.infoView, 0, infoViewMarginTop, infoViewMarginBottom, offset, offset);
        }
    }
}
