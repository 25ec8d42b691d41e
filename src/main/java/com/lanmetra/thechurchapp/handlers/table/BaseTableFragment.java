/*
 * Base of the table screens. onCreateView builds the layout, and onHandlerReady colours the
 * background, has the subclass load its rows, shows the empty view when no adapter was set, then
 * hides the loading indicator. Subclasses supply the column count, item layout, colours, rows and
 * a placeholder view, and give rows to the list through setAdapter.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ViewUtil;
import com.subsplashconsulting.s_H9JZV7.R;

/**
 * The screen of a table: its rows in a list view, coloured from the theme.
 */
public abstract class BaseTableFragment extends BaseHandlerFragment {
    public BaseTableFragment() {
    }

    @SuppressLint("ValidFragment")
    public BaseTableFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded; the screen's view is the one getContentView
        // returns after initLayout.
        super.onCreateView(inflater, container, savedInstanceState);
        initLayout(createLayout());
        return getContentView();
    }

    @Override
    public void onHandlerReady() {
        super.onHandlerReady();
        // Null is passed here, and this version ignores its argument and colours from
        // getPrimaryColor; subclasses may override it to use real options.
        applyDisplayOptions(null);
        // Rows load before the empty-view check, so an adapter set here through setAdapter hides
        // the empty view.
        loadTableRows();
        // The empty view shows while no rows have been given to the list.
        ViewUtil.setVisible(getEmptyView(), getListView().getAdapter() == null);
        hideLoading();
    }

    /** Colours the table's background. */
    protected void applyDisplayOptions(DisplayOptions displayOptions) {
        // ColorUtil.parseColor gives transparent for a null or unparsable colour, so a missing
        // primary colour leaves the background transparent, not a crash.
        rootView.setBackgroundColor(ColorUtil.parseColor(getPrimaryColor()));
    }

    public abstract int getColumnCount();

    public abstract int getItemLayoutId();

    public abstract String getBlockColor();

    public abstract String getBlockAccentColor();

    public abstract String getPrimaryColor();

    protected abstract void loadTableRows();

    protected abstract View createPlaceholderView();

    protected View getContentView() {
        return contentView;
    }

    protected View getEmptyView() {
        return findView(android.R.id.empty);
    }

    protected AbsListView getListView() {
        return (AbsListView) findView(R.id.table_list);
    }

    protected void setAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /** @return true for a row that has a TableRow to open */
    protected boolean isRowClickable(View view) {
        // A view whose tag is anything else, or null, is not clickable.
        return view.getTag() instanceof TableRow;
    }
}
