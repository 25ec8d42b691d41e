/*
 * Opens a URI either in the app's own BrowserFragment or in the device's browser, and the type
 * name chooses which. setType derives the style from that name. navigate hands the URI straight to
 * the device's browser for the external style and otherwise opens the handler's activity, whose
 * fragment is made lazily and kept. The nested classes give the JSON shape of a callback request:
 * a list of requests, each with a page function and its ordered arguments.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.content.Context;
import android.net.Uri;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppUtil;
import java.util.List;

/**
 * A web page: in the app's browser (internalBrowser), or in the device's (externalBrowser, pdf).
 */
public class BrowserHandler extends NavigationHandler {
    public enum BrowserStyle { Internal, External }

    public boolean showBrowserControls;
    public BrowserStyle style = BrowserStyle.Internal;

    /** What a browser://callback link asks of the app. */
    public static class CallbackContent {
        public List<RequestItem> requests;
    }

    public static class RequestItem {
        public enum RequestId { CURRENT_LOCATION }

        public enum MethodType { GET }

        public RequestId id;
        public MethodType method;
        public Callback callback;
    }

    /** The page's function that takes the answer, and its arguments in order. */
    public static class Callback {
        public String name;
        public List<CallbackArg> args;
    }

    public static class CallbackArg {
        public enum Name { LAT, LNG, ERROR }

        public Name name;
    }

    @Override
    public void setType(String type) {
        super.setType(type);
        // Only the prefix counts. "internalBrowser" with any modifiers gives Internal, and
        // "externalBrowser" or "pdf" give External.
        style = getHandlerName().startsWith("internalBrowser") ? BrowserStyle.Internal : BrowserStyle.External;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setFragment(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public BaseHandlerFragment getFragment() {
        // Made on the first call and then reused, so the same fragment comes back until
        // resetFragment clears it.
        if (fragment == null) {
            fragment = new BrowserFragment(this);
        }
        return fragment;
    }

    @Override
    public void navigate(Context context, int requestCode, int resultCode) {
        // An external style with no URI falls through to the handler's own activity.
        if (style == BrowserStyle.External && contentUri != null) {
            AppUtil.openInBrowser(context, contentUri.toString());
        } else {
            super.navigate(context, requestCode, resultCode);
        }
    }
}
