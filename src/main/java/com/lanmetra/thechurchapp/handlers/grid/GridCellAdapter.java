/*
 * Lays list items out as a grid by packing several cells into each list row, for the Grid, Stacked
 * and Rows styles. The constructor waits for the list's first measured width. computeLayout then
 * sets columnCount, cellSpacing, cellWidth and the overlay text sizes, which every size getter and
 * getView read afterwards. getCount reports one spacer row plus ceil(items / columns) content
 * rows. getView fills each content row with columnCount cells, building them once per row view and
 * rebinding them on each pass. Until the width is known, columnCount is 0 and the list reports no
 * rows.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ItemDisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.BaseListAdapter;
import com.lanmetra.thechurchapp.handlers.common.ListSortMode;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.CommonUtils;
import com.lanmetra.util.ScreenUtils;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.util.views.ItemViewFactory;
import com.subsplashconsulting.s_H9JZV7.R;

import java.util.List;

public class GridCellAdapter<T> extends BaseListAdapter<T>
{
    /**
     * Margin unit in pixels: half of the leftover width per gap, or 0 when too small; the spacer
     * row and the Grid/Stacked heights use twice this value.
     */
    private int cellSpacing;
    /**
     * Cells per list row; it stays 0 until the first layout pass, which makes getCount return 0.
     */
    private int columnCount;
    private int cellWidth;
    private float overlayTitleSize;
    private float overlaySubtitleSize;
    /**
     * The list's width minus its left and right padding, captured by the pre-draw listener.
     */
    private int availableWidth;
    private ListDisplayOptions displayOptions;

    public GridCellAdapter(Context context, AbsListView listView, View.OnClickListener clickListener, ListDisplayOptions displayOptions, ItemViewFactory viewFactory, List<T> items)
    {
        super(context, listView, clickListener, viewFactory, R.layout.grid_item_container, items);
        this.displayOptions = displayOptions;

        // Widths are 0 before measurement, so layout waits for the first pre-draw with a real
        // width, then refreshes the rows and unregisters; while the width is still 0 it stays
        // registered and checks again on the next pre-draw.
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                if(listView.getWidth() > 0)
                {
                    availableWidth = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
                    computeLayout();
                    notifyDataSetChanged();
                    if(listView.getViewTreeObserver().isAlive())
                    {
                        listView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                }
                return true;
            }
        };

        listView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * CardView indicators get the standard corner radius, except square corners when Grid or
     * Stacked cells span the full width (contentWidthRatio of 1 or more).
     */
    private void applyRadius(View rowContainer)
    {
        View indicator = rowContainer.findViewById(R.id.row_indicator);
        if(indicator != null && indicator instanceof CardView) {
            float indicatorRadius = getDimensionPixels(R.dimen.list_cell_indicator_corner_radius);
            if (displayOptions.contentWidthRatio >= 1 && (displayOptions.style == DisplayOptions.Style.Grid || displayOptions.style == DisplayOptions.Style.Stacked)) {
                indicatorRadius = 0;
            }
            ((CardView) indicator).setRadius(indicatorRadius);
        }
    }

    /**
     * Runs on every bind through bindItemSortKey: elevation drops to 0 when indicator shadows are
     * off, or in Rows style when items are sorted by position or date.
     */
    private void applyElevation(View rowContainer, ListSortMode sortMode)
    {
        View indicator = rowContainer.findViewById(R.id.row_indicator);
        if(indicator != null && indicator instanceof CardView) {
            float indicatorElevation = getDimensionPixels(R.dimen.list_cell_indicator_elevation);
            if (!displayOptions.itemOptions.indicatorShadowEnabled || (displayOptions.style == DisplayOptions.Style.Rows && (sortMode == ListSortMode.POSITION || sortMode == ListSortMode.DATE))) {
                indicatorElevation = 0;
            }
            ((CardView) indicator).setCardElevation(indicatorElevation);
        }
    }

    private void bindRowContent(final View rowContainer, final T item)
    {
        // Only TableRow items carry text; other items, and the null bound to empty trailing cells,
        // leave the text views as they are.
        TableRow rowObject = (item instanceof TableRow) ? (TableRow)item : null;
        if(rowObject == null) return;

        // Colorize the standard textView elements
        ColorPalette palette = displayOptions.getPalette("theme");
        ViewUtil.setTextColor(rowContainer, R.id.row_name, palette.primaryAccent);
        ViewUtil.setTextColor(rowContainer, R.id.row_alt, palette.secondaryAccent);

        String textColor = palette.blockAccent;
        if(displayOptions.style == DisplayOptions.Style.Grid || displayOptions.style == DisplayOptions.Style.Stacked)
        {
            textColor = palette.secondaryAccent;
        }

        ViewUtil.setTextColor(rowContainer, R.id.row_dayOfMonth, textColor);
        ViewUtil.setTextColor(rowContainer, R.id.row_month, textColor);
        ViewUtil.setTextColor(rowContainer, R.id.row_position, textColor);

        if(displayOptions.style == DisplayOptions.Style.Grid || displayOptions.style == DisplayOptions.Style.Stacked)
        {
            // Set the side margins of the row_name and row_alt text views
            int[] viewIds = new int[] {R.id.row_name, R.id.row_alt};
            for (int viewId : viewIds)
            {
                View textView = rowContainer.findViewById(viewId);
                ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                // Full-width Stacked cells use the stacked margin; every other Grid or Stacked
                // case uses the grid margin.
                int resourceId = displayOptions.style == DisplayOptions.Style.Stacked && displayOptions.contentWidthRatio >= 1 ? R.dimen.list_stacked_cell_text_below_margin : R.dimen.list_grid_cell_text_below_margin;
                int textMargin = getDimensionPixels(resourceId);
                AppUtil.setMarginStart(layout, textMargin);
                AppUtil.setMarginEnd(layout, textMargin);
                textView.setLayoutParams(layout);
            }

            // Handle text position
            boolean overlay = displayOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Overlay;
            // row_name and row_alt are visible only for Below; the grid_indicator texts get values
            // only for Overlay and are otherwise given null.
            boolean below = displayOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Below;
            ViewUtil.setVisible(rowContainer.findViewById(R.id.row_name), below);
            ViewUtil.setVisible(rowContainer.findViewById(R.id.row_alt), below);

            // Show the overlay text controls
            String title = overlay ? rowObject.getName() : null;
            String subtitle = overlay ? rowObject.getAlternative() : null;
            ViewUtil.setText(rowContainer, R.id.grid_indicator_name, title, true);
            ViewUtil.setText(rowContainer, R.id.grid_indicator_alt, subtitle, true);
            if(overlay)
            {
                ViewUtil.setTextSize(rowContainer, R.id.grid_indicator_name, overlayTitleSize);
                ViewUtil.setTextSize(rowContainer, R.id.grid_indicator_alt, overlaySubtitleSize);
            }
            // Show the indicator tint when there is overlay text
            View tintIndicator = rowContainer.findViewById(R.id.indicator_tint);
            // The tint behind overlay text appears only if the title or the subtitle is non-empty,
            // so Below mode and empty overlays leave the image untinted.
            ViewUtil.setVisible(tintIndicator, CommonUtils.isNotEmpty(title) || CommonUtils.isNotEmpty(subtitle));
        }
    }

    /**
     * Tints the selection_indicator background with the theme's primary accent; cells without that
     * view or background are skipped.
     */
    private void applySelectionTint(View container)
    {
        View selectionIndicator = container.findViewById(R.id.selection_indicator);
        Drawable background = selectionIndicator != null ? selectionIndicator.getBackground() : null;
        if(background == null) return;

        int tintColor = ColorUtil.parseColor(this.displayOptions.getPalette("theme").primaryAccent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (background instanceof RippleDrawable))
        {
            Context context = TheChurchApp.getInstance();
            // Only the alpha of the tintable selection color is reused: an alpha of 51 gives 51 /
            // 255 = 0.2, which is applied to the accent for the ripple.
            float alpha = Color.alpha(ContextCompat.getColor(context, R.color.selection_background_tintable_color)) / 255.0F;
            // We need to explicitly set the tint color in the ripple
            int[] colors = new int[] {ColorUtil.applyAlpha(tintColor, alpha)};

            // The tint color for the ripple has exclusion/fallback for the single color state
            ColorStateList tintList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}}, colors);
            ((RippleDrawable) background).setColor(tintList);
        }
        else
        {
            // Pre-Lollipop or non-ripple backgrounds get a tint list for the
            // pressed-but-not-selected and selected states, both in the full accent color.
            int[][] states = new int[][] {new int[] {-android.R.attr.state_selected, android.R.attr.state_pressed}, new int[] {android.R.attr.state_selected}};
            int[] colors = new int[] {tintColor, tintColor};
            ColorStateList tintList = new ColorStateList(states, colors);
            ViewCompat.setBackgroundTintList(selectionIndicator, tintList);
        }
    }

    /**
     * Example: 1080 px width, density 3, maxWidth 300 dp (900 px), ratio 0.9 gives 972 px content,
     * ceil(972 / 900) = 2 columns, 486 px ideal, (1080 - 972) / 3 / 2 = 18 spacing, above the 3 ×
     * 3 = 9 px threshold, so cellWidth is 486.
     */
    private void computeLayout()
    {
        // Determine how many cells should fit into the available width given the configuration
        int availableContentWidth = (int)(availableWidth * displayOptions.contentWidthRatio);
        int maxCellWidth = ViewUtil.dpToPx(displayOptions.itemOptions.maxWidth);
        // Rounding up keeps every cell at or under maxWidth; at ratio 1.0 and 1080 px this gives 2
        // columns of 540 px.
        columnCount = (int)Math.ceil((double)availableContentWidth / maxCellWidth);
        float potentialIdealSize = (float)availableContentWidth / columnCount;

        // Determine the padding (cellSpacing) left over around the cells; drop it if it is less than <columns+1> times the pixel density.
        int densityMultiple = columnCount+1;
        // Spacing comes from the full availableWidth, not the content width, so a ratio below 1
        // turns the unused width into margins shared over columnCount + 1 gaps of two units each.
        cellSpacing = (int)(availableWidth - (columnCount * potentialIdealSize)) / (columnCount + 1) / 2;
        // Spacing below (columnCount + 1) dp is dropped; cellWidth then rounds up instead of down
        // so the cells cover the width, for example 540.4 becomes 541.
        cellSpacing = cellSpacing < (densityMultiple * getContext().getResources().getDisplayMetrics().density) ? 0 : cellSpacing;

        // If we're left with cellSpacing being >0, then we should use the raw result as the cell width.
        this.cellWidth = cellSpacing > 0 ? (int)potentialIdealSize : (int)Math.ceil(potentialIdealSize);

        // Do this after computing the cell width, since we use it as a ceiling for the size of the text in the overlay control
        if(displayOptions.isXMLFallbackEnabledForIndicatorAspectRatio)
        {
            // Use a wide indicator aspect ratio on wide screens.
            boolean isWideScreen = ScreenUtils.isWideScreen(availableWidth, ScreenUtils.getDisplayMetrics().heightPixels);
            // This writes into the shared displayOptions object, which all the size getters read
            // afterwards.
            this.displayOptions.itemOptions.indicatorAspectRatio = isWideScreen ? 1.78F : 1.0F;
        }

        // Determine the size for the grid_indicator_name and grid_indicator_alt controls for the Overlay text position
        computeTextSizes();
    }

    /**
     * Picks overlay text sizes from the cell width in dp: 1620 px at density 3 is 540 dp, which
     * selects medium; 650 dp and up selects large, and under 450 selects the defaults. For other
     * text positions the sizes are left unchanged and unused.
     */
    private void computeTextSizes()
    {
        if(displayOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Overlay)
        {
            float density = getContext().getResources().getDisplayMetrics().density;
            int dpWidth = (int)((float)cellWidth / density);
            int titleResId = R.dimen.list_cell_text_overlay_title_size;
            int subtitleResId = R.dimen.list_cell_text_overlay_subtitle_size;

            if(dpWidth >= 650) {
                titleResId = R.dimen.list_cell_text_overlay_title_size_large;
                subtitleResId = R.dimen.list_cell_text_overlay_subtitle_size_large;
            } else if(dpWidth >= 450) {
                titleResId = R.dimen.list_cell_text_overlay_title_size_medium;
                subtitleResId = R.dimen.list_cell_text_overlay_subtitle_size_medium;
            }
            overlayTitleSize = ViewUtil.getDimension(getContext(), titleResId);
            overlaySubtitleSize = ViewUtil.getDimension(getContext(), subtitleResId);
        }
    }

    @Override
    protected boolean isGridAdapter()
    {
        return true;
    }

    /**
     * Inflates the style's cell layout and sizes the indicator, thumbnail and shadow to the child
     * size, so every cell in a row gets the same image box.
     */
    protected View createItemView(int position)
    {
        int layoutId = getLayoutResource();
        View viewContainer = ViewUtil.inflate(layoutId, null, getContext());
        int childHeight = getChildHeight();
        int childWidth = getChildWidth();
        setChildSize(viewContainer, R.id.row_indicator, childWidth, childHeight);
        setChildSize(viewContainer, R.id.row_thumbnail, childWidth, childHeight);
        setChildSize(viewContainer, R.id.row_thumbnail_shadow, childWidth, childHeight);
        return viewContainer;
    }

    @Override
    protected void bindItemView(int position, View viewContainer, T item)
    {
        // Empty trailing cells still bind, with null, so their content is hidden while the cell
        // keeps its slot.
        ViewUtil.setVisible(viewContainer.findViewById(R.id.row_container), item != null);
        super.bindItemView(position, viewContainer, item);

        // Color the row text views and fill in the overlay text
        bindRowContent(viewContainer, item);
    }

    /**
     * Edits the existing layout params in place without setLayoutParams; it is used on freshly
     * inflated cells before they join a row, and missing children are skipped.
     */
    protected void setChildSize(View parent, int childId, int childWidth, int childHeight)
    {
        View child = parent.findViewById(childId);
        if(child != null)
        {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = childWidth;
            params.height = childHeight;
        }
    }

    @Override
    protected boolean isHeaderEnabled(ListSortMode mode)
    {
        return super.isHeaderEnabled(mode) || displayOptions.style == DisplayOptions.Style.Grid || displayOptions.style == DisplayOptions.Style.Stacked;
    }

    @Override
    protected ListSortMode bindItemSortKey(int position, View viewContainer, T item)
    {
        ListSortMode sortMode = super.bindItemSortKey(position, viewContainer, item);
        applyElevation(viewContainer, sortMode);
        return sortMode;
    }

    @Override
    protected boolean isSortKeyVisible(ListSortMode mode)
    {
        // DATE and POSITION keys are hidden only in Stacked, NONE is shown only in Rows, and every
        // other mode is shown.
        switch(mode)
        {
            case DATE:
            case POSITION: return displayOptions.style != DisplayOptions.Style.Stacked;
            case NONE: return displayOptions.style == DisplayOptions.Style.Rows;
            default:break;
        }
        return true;
    }

    protected int getLayoutResource()
    {
        int layoutId = R.layout.grid_item;
        if(displayOptions.style == DisplayOptions.Style.Rows) layoutId = R.layout.list_rows_cell;
        return layoutId;
    }

    protected int getCellWidth()
    {
        return cellWidth;
    }

    @Override
    protected int getChildWidth()
    {
        // Rows example: a 300 px height and 1.78 aspect give 534 px; in a 900 px cell that is 0.59
        // of the width, so it is capped to 450 px. Grid and Stacked images use the full cell
        // width.
        int childWidth = getCellWidth();
        if(displayOptions.style == DisplayOptions.Style.Rows)
        {
            // Determine the width of the indicator (www) based on the fixed cell height (hhh) and indicator aspect ratio (xx:yy)
            // www = hhh * (xx / yy)
            childWidth = (int)(getChildHeight() * displayOptions.itemOptions.indicatorAspectRatio);

            // Don't allow the indicator to expand beyond half of the width of the cell.
            if(((float)childWidth / getCellWidth()) > 0.5f)
            {
                childWidth = (int)(getCellWidth() * 0.5f);
            }
        }
        return childWidth;
    }

    @Override
    protected int getChildHeight()
    {
        int height;
        switch(displayOptions.style)
        {
            case Grid:
            case Stacked:
            {
                // Height follows width through the aspect ratio, for example 540 / 1.78 = 303 px.
                height = (int)(getCellWidth() / displayOptions.itemOptions.indicatorAspectRatio);
                return height;
            }
            default:
            {
                // Rows child height derives from item height, while Grid/Stacked item height
                // derives from child height; each style goes only one way, so the two getters
                // never recurse.
                int cellHeight = getItemHeight();
                int verticalMargin = getDimensionPixels(R.dimen.list_rows_cell_content_margin);
                return cellHeight - (verticalMargin * 2);
            }
        }
    }

    protected int getItemHeight()
    {
        int height;
        switch(displayOptions.style)
        {
            case Grid:
            case Stacked:
            {
                // Grid/Stacked rows are the image height, plus spacing above and below, plus room
                // for text when it sits below the image.
                int extraContentHeight = displayOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Below ? getDimensionPixels(R.dimen.list_cell_text_below_vertical_offset) : 0;
                height = getChildHeight() + (cellSpacing * 2) + extraContentHeight;
                return height;
            }
            default:
            {
                height = getDimensionPixels(R.dimen.list_rows_cell_height);

                // Divide the intended cell height by the current layout pixel density to get the size in dp.
                float density = getContext().getResources().getDisplayMetrics().density;

                // If the height is less than 130 and the indicator is wide, return the cell height meant for wide indicators
                if((height / density < 130) && displayOptions.itemOptions.indicatorAspectRatio > 1)
                {
                    // Wide indicators (aspect above 1) in rows shorter than 130 dp switch to the
                    // taller wide-indicator height.
                    height = getDimensionPixels(R.dimen.list_rows_cell_height_for_wide_indicator);
                }
                return height;
            }
        }
    }

    @Override
    protected int getBlockColor()
    {
        return ColorUtil.parseColor(this.displayOptions.getPalette("theme").block);
    }

    @Override
    protected int getBlockAccentColor()
    {
        return ColorUtil.parseColor(this.displayOptions.getPalette("theme").blockAccent);
    }

    @Override
    protected int getIndicatorId()
    {
        return R.id.row_indicator;
    }

    @Override
    public int getCount()
    {
        // Example: 7 items in 3 columns give ceil(7 / 3) + 1 = 4 rows; with no items or no layout
        // yet, the list is empty rather than showing a lone spacer.
        if(getItemCount() <= 0 || columnCount <= 0) return 0;
        return ((int)Math.ceil((double)getItemCount() / columnCount)) + 1;
    }

    /**
     * Item count, as opposed to getCount's row count; getItem and bindItemView take item indexes.
     */
    public int getItemCount()
    {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null) convertView = ViewUtil.inflate(containerLayoutId, null, getContext());
        int cellHeight = getItemHeight();
        ViewGroup container = (ViewGroup)convertView;

        // The first position is a spacer row above the content.
        if(position == 0)
        {
            // Clears cells from a recycled content row; the spacer's height of two units matches
            // the first column's leading margin.
            container.removeAllViews();

            // Only the spacer's height needs to be set.
            View requiredHeader = new View(getContext());
            requiredHeader.setMinimumHeight(cellSpacing * 2);
            container.addView(requiredHeader);
            return convertView;
        }

        // A row is reused only if it holds exactly columnCount cells and its first child is a
        // ViewGroup; the second test rejects a recycled spacer, whose single plain View would pass
        // when columnCount is 1.
        boolean didCreateChildren = container.getChildCount() == columnCount && (container.getChildAt(0) instanceof ViewGroup);
        // Row p starts at item (p - 1) × columnCount; with 3 columns, row 2 shows items 3, 4 and
        // 5.
        int index = (position - 1) * columnCount;
        if(!didCreateChildren) container.removeAllViews();
        for (int i=0; i<columnCount; i++, index++)
        {
            ViewGroup child = (ViewGroup)container.getChildAt(i);
            if(child == null)
            {
                child = (ViewGroup)createItemView(index);
            }
            // Slots past the last item are bound with null, disabled and given no click listener,
            // so a partial last row keeps its layout but ignores taps.
            if(index < getItemCount())
            {
                bindItemView(index, child, getItem(index));
                child.setOnClickListener(itemClickListener);
                child.setEnabled(true);
            }
            else
            {
                bindItemView(index, child, null);
                child.setOnClickListener(null);
                child.setEnabled(false);
            }
            // Sizing, margins, borders, radius and selection tint are applied only when the row's
            // cells are built, so a reused row keeps the styling it got then.
            if(!didCreateChildren)
            {
                container.addView(child, getCellWidth(), cellHeight);
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) child.getLayoutParams();
                // Margins give two units before the first cell and between neighbours (right of
                // one plus left of the next) and none after the last; with spacing 18, each gap is
                // 36 px.
                int left = cellSpacing;
                if(i == 0) left += cellSpacing;
                int right = i < columnCount - 1 ? cellSpacing : 0;
                AppUtil.setMarginStart(layout, left);
                AppUtil.setMarginEnd(layout, right);
                if(this.displayOptions.style == DisplayOptions.Style.Rows)
                {
                    View rowBorder = child.findViewById(R.id.item_separator_border);
                    if(rowBorder == null) {
                        rowBorder = new View(getContext());
                        rowBorder.setId(R.id.item_separator_border);
                        rowBorder.setBackgroundResource(R.drawable.item_separator_border);
                        ViewGroup rowContainer = (ViewGroup)child.findViewById(R.id.row_container);
                        // The border is 1 dp wider than the cell and is inserted behind the row
                        // content at index 0; in the first column it shifts 1 dp toward the start
                        // edge.
                        ViewGroup.LayoutParams rowParams = new ViewGroup.MarginLayoutParams(getCellWidth() + ViewUtil.dpToPx(1), cellHeight);
                        rowContainer.addView(rowBorder, 0, rowParams);
                    }
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rowBorder.getLayoutParams();
                    AppUtil.setMarginStart(params, i == 0 ? -ViewUtil.dpToPx(1) : 0);
                    rowBorder.setLayoutParams(params);

                    // The border drawable must be a LayerDrawable whose first layer is a
                    // GradientDrawable; its 1 dp stroke takes the theme's block color.
                    LayerDrawable drawable = (LayerDrawable)rowBorder.getBackground();
                    int color = ColorUtil.parseColor(this.displayOptions.getPalette("theme").block);
                    GradientDrawable gradient = (GradientDrawable)drawable.getDrawable(0);
                    gradient.setStroke(ViewUtil.dpToPx(1), color);
                }
                child.setLayoutParams(layout);

                // apply the radius so that the rounded view elements don't bleed around
                applyRadius(child);

                // apply the selection tint
                applySelectionTint(child);
            }
        }
        return convertView;
    }
}
