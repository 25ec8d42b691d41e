/*
 * Base for adapters over a list of items, with each position used as the item's id. Subclasses
 * supply the cell sizes, the colours and the indicator's view id. bindItemView tags the cell with
 * its item, lets the ItemViewFactory fill it in, asks for a sort key, then tints a CardView
 * indicator with the block colour.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.lanmetra.util.views.ItemViewFactory;
import java.util.List;

/**
 * An adapter of a handler's items, each bound into a cell whose tag is its item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final ItemViewFactory viewFactory;
    private final List<T> items;
    protected final int containerLayoutId;
    protected final View.OnClickListener itemClickListener;

    public BaseListAdapter(Context context, AbsListView listView, View.OnClickListener itemClickListener,
                           ItemViewFactory viewFactory, int containerLayoutId, List<T> items) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.viewFactory = viewFactory;
        this.containerLayoutId = containerLayoutId;
        // The list is kept as given, not copied, so later changes to it show once the adapter is
        // notified.
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    protected int getDimensionPixels(int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    /** Binds the item into its cell; a null item leaves a filler cell. */
    protected void bindItemView(int position, View viewContainer, T item) {
        // The tag is set before the null check so that a recycled cell used as a filler does not
        // keep its previous item.
        viewContainer.setTag(item);
        if (item == null) return;
        viewFactory.bindItemView(viewContainer, item);
        // The mode returned here is not used by this method.
        bindItemSortKey(position, viewContainer, item);
        View indicator = viewContainer.findViewById(getIndicatorId());
        // Only a CardView indicator is tinted. Another view type, or a missing id (which gives
        // null), is left as it is.
        if (indicator instanceof CardView) {
            ((CardView) indicator).setCardBackgroundColor(getBlockColor());
        }
    }

    /** @return how the items are sorted: rows carry no sort key */
    protected ListSortMode bindItemSortKey(int position, View viewContainer, T item) {
        // NONE makes both isSortKeyVisible and isHeaderEnabled return false.
        return ListSortMode.NONE;
    }

    protected boolean isSortKeyVisible(ListSortMode mode) {
        return mode != ListSortMode.NONE;
    }

    protected boolean isHeaderEnabled(ListSortMode mode) {
        return mode != ListSortMode.NONE;
    }

    protected boolean isGridAdapter() {
        return false;
    }

    protected abstract int getChildWidth();

    protected abstract int getChildHeight();

    protected abstract int getBlockColor();

    protected abstract int getBlockAccentColor();

    protected abstract int getIndicatorId();
}
