package com.lanmetra.thechurchapp.handlers.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import com.lanmetra.util.AppUtil;
import com.subsplashconsulting.s_H9JZV7.R;

/**
 * The screen of a handler: its layout under a loading indicator.
 */
public abstract class BaseHandlerFragment extends Fragment {
    /**
     * Null when the framework recreates the fragment through the empty constructor; onHandlerReady
     * then never runs.
     */
    protected Handler handler;
    /** The layout with its loading indicator, as the activity shows it. */
    protected View contentView;
    /** The handler's own layout, {@link #getLayoutId()}. */
    protected View rootView;
    private ProgressBar loadingIndicator;

    public BaseHandlerFragment() {
    }

    /**
     * Arguments given to this constructor are lost when the framework recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public BaseHandlerFragment(NavigationHandler handler) {
        this.handler = handler;
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /** @return the handler's layout with a loading indicator over it */
    protected View createLayout() {
        FrameLayout layout = new FrameLayout(getActivity());
        // rootView must have no parent yet, or addView throws an IllegalStateException.
        layout.addView(rootView);
        loadingIndicator = new ProgressBar(getActivity());
        // Hidden until onHandlerReady shows it.
        loadingIndicator.setVisibility(View.GONE);
        // Added last, so it draws centred over the layout.
        layout.addView(loadingIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    protected void initLayout(View view) {
        contentView = view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onHandlerReady runs only once the activity exists and a handler is set.
        if (handler != null) {
            onHandlerReady();
        }
    }

    /** The handler can be shown: loading starts. */
    public void onHandlerReady() {
        showLoading();
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onHandlerReset() {
    }

    public void onHandlerUpdated() {
    }

    public int getPageType() {
        return 0;
    }

    /** @return true if the fragment took the back press */
    public boolean onBackPressed() {
        return false;
    }

    public void showLoading() {
        // Before createLayout there is no indicator, so showLoading and hideLoading do nothing.
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public View findView(int id) {
        // Null before onCreateView runs.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public void updateTitle(String title) {
        // A detached fragment has no activity, so the title is left as it is.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** Closes the screen, which has no address to show. */
    protected void closeOnMissingUrl() {
        // Call only while the fragment is attached, because getString and getActivity both need
        // the activity.
        AppUtil.showToast(getActivity(), getString(R.string.error_content_is_unavailable));
        getActivity().finish();
    }
}
