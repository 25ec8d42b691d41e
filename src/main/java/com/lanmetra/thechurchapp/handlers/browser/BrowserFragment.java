/*
 * Hosts a WebView that shows either a handler's content URI or inline HTML from the intent, and
 * routes link taps to native actions. onHandlerReady reads the URL, title and content from the
 * handler and the activity intent, applies intent modifiers, sets up the browser bar, and then
 * calls loadContent. On older API levels loadContent may first run an asynchronous authorization
 * request, which calls loadContent again on success. The WebViewClient forwards page start,
 * finish, error and auth events back to this fragment, and shouldOverrideLoad runs the handleUrl
 * chain, where the first matching handler consumes the URL. The shared flags pageLoaded,
 * loadFailed, authRetryPending and authRefreshed decide whether a later loadContent call actually
 * reloads the page.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.api.JsBridge;
import com.lanmetra.thechurchapp.api.JsManagerCompat;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.Handler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.CommonUtils;
import com.lanmetra.util.HeaderUtils;
import com.lanmetra.util.HttpUtils;
import com.lanmetra.util.LocationUtils;
import com.lanmetra.util.PathUtils;
import com.lanmetra.util.StringHelper;
import com.lanmetra.util.WindowUtils;
import com.lanmetra.util.download.DownloadListener;
import com.lanmetra.util.download.NoRedirectDownloader;
import com.lanmetra.util.download.RequestParams;
import com.subsplashconsulting.s_H9JZV7.R;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements JsBridge.Listener so that the bridge created in initBrowserBar can report touches on
 * the page, which refresh the back and forward buttons.
 */
public class BrowserFragment extends BaseHandlerFragment implements JsBridge.Listener {
    private String pageTitle;
    private WebView webView;
    protected JsManagerCompat jsManager = null;
    private JsBridge jsBridge = null;
    /**
     * These flags come from intent modifiers and from query parameters of internal-browser links.
     * Each getXxxParam method uses the current value as its default, so a link that omits a
     * parameter keeps the previous setting.
     */
    private boolean hideNavBar = false;
    private boolean showBrowserBar = false;
    private boolean clickOpensExternalBrowser = false;
    /**
     * Set once the pre-M authorization request returns 200, so later ensureAuthorized calls pass
     * without a new request. It is reset when handleSapUri takes over a new handler.
     */
    private boolean authRefreshed = false;
    /**
     * Set by reportLoadFailure. While it is true, showLoading does nothing and loadContent reloads
     * url, clearing the flag first.
     */
    private boolean loadFailed = false;
    /**
     * When true, back finishes the activity instead of stepping back through WebView history.
     */
    private boolean interceptBackButton = false;
    /**
     * URL of the most recently started load. handleLoadError ignores errors whose failing URL does
     * not match it.
     */
    protected String loadedUrl;
    /**
     * Inline HTML from the intent's content extra. When it is not empty, loadContent shows it
     * instead of url.
     */
    private String pageContent;

    /**
     * Whether a page has finished loading. While false, onPageFinished2() reloads the
     * content for URLs that contain an anchor.
     */
    protected boolean pageLoaded = false;
    /**
     * Set when an error arrives during auth validation or after an auth failure. It makes the next
     * loadContent reload url even though a page is already shown.
     */
    private boolean authRetryPending = false;
    /**
     * When true, onPageFinished2 never takes the title from the loaded page.
     */
    protected boolean titleLocked = false;
    /**
     * Absolute URL to load, read from the handler's content URI in readHandlerState.
     */
    protected String url;
    /**
     * Listener for the single pending location request from a callback URI. A non-null value means
     * a request is active, and it is cleared before the result is sent to the page.
     */
    private LocationUtils.LocationListener locationListener = null;

    public BrowserFragment() { }

    public BrowserFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onHandlerReset() {

    }

    @Override
    public void onHandlerUpdated() {
    }

    @Override
    public int getPageType() {
        // Page type code reported to the handler framework.
        return 4;
    }

    /**
     * When interception is on, finishIfBackIntercepted finishes the activity and returns true, so
     * the history check is skipped. The code then falls through to blank the page and return
     * false.
     */
    @Override
    public boolean onBackPressed() {
        if(!finishIfBackIntercepted() && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        
        // Reached when there is no history or the activity was finished. Loading about:blank
        // replaces the current page, and false leaves back handling to the caller.
        webView.loadUrl("about:blank");
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("BrowserFragment", "onCreateView()");
        // contentView outlives view re-creation, so the layout and the WebView are built only the
        // first time.
        if (contentView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            initLayout(createLayout());
            initWebView();
        }
        return contentView;
    }

    @Override
    public void onHandlerReady() {
        // Order matters here. readHandlerState sets url, title and content, which later steps use.
        // readIntentModifiers may turn on showBrowserBar before initBrowserBar wires the buttons.
        // hideBrowserBar then applies that flag, and loadContent runs last.
        super.onHandlerReady();
        readHandlerState();
        readIntentModifiers();
        loadInitialUrl();
        initBrowserBar();
        hideBrowserBar();

        loadContent();
    }

    @Override
    public void onPause () {
        super.onPause();
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        if(webView != null) {
            webView.onResume();
            // Dispatches a pageshow event inside the page on resume, so page scripts can react to
            // the screen returning.
            webView.loadUrl("javascript:dispatchEvent(new Event('pageshow'));");
        }
    }


    /**
     * Returning true stops the WebView from loading the URL. Any URL on the app's custom scheme is
     * blocked even when no method in handleUrl matched it.
     */
    protected boolean shouldOverrideLoad(WebView view, String url) {
        return handleUrl(url) || isLanmetraUrl(url);
    }

    protected void onPageStarted2(WebView view, String url) {
        // Recorded so that handleLoadError can tell errors of this load from errors of other URLs.
        this.loadedUrl = url;

        // allow handler to re-try auth refresh for a new URL load
        handler.hasAttemptedAuthRefresh = false;
    }

    protected void onPageFinished2(WebView view, String url) {
        Log.i("BrowserFragment", "onPageFinished()");
        // The page's own title is used only when no title was supplied and the title is not
        // locked. A title that parses as a URI whose host contains the same word as the custom
        // scheme is skipped, so a raw link is not shown as the title.
        if (StringHelper.isEmpty(getPageTitle()) && !titleLocked) {
            // use the title set by the webview unless it is a lanmetra link
            String title = view.getTitle();
            Uri uri = CommonUtils.parseUri("BrowserFragment", title);
            if (uri == null || uri.getHost() == null || !uri.getHost().contains("lanmetra")) {
                updateTitle(title);
            }
        }
        // Per the override below, this hides the spinner only before the first completed load or
        // after a failure.
        hideLoading();
        view.requestFocus(View.FOCUS_DOWN);
        // Applies on the first finish only. pageLoaded is still false at that point, so
        // loadContent passes its reload check and loads a URL with a fragment a second time.
        if (!pageLoaded && url.contains("#")) {
            loadContent();
        }
        pageLoaded = true;
    }

    /**
     * Adapter that forwards WebViewClient callbacks to overridable methods of this fragment, so
     * subclasses can change behaviour without replacing the client.
     */
    private WebViewClient createWebViewClient() {
        final BrowserFragment fragment = this;

        return new WebViewClient () {

            @Override
            public void onPageFinished(WebView view, String url) {
                fragment.onPageFinished2(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                fragment.onPageStarted2(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return fragment.shouldOverrideLoad(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error responses are reported only from API 23. Their status, reason and
                // headers are passed on so the auth headers can be read.
                fragment.handleLoadError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), errorResponse.getResponseHeaders(), request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Network-level errors carry no response headers, so every header lookup in
                // handleLoadError gets null for them.
                fragment.handleLoadError(view, errorCode, description, null, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                fragment.onReceivedAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load; no SSL error is ever allowed to
                // proceed.
                handler.cancel();
            }

        };
    }

    /**
     * Empty here, so basic-auth challenges get no answer unless a subclass overrides this method.
     */
    protected void onReceivedAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // implemented in subclass
    }

    public void loadInitialUrl() {
        // Loads no URL; it only shows a title that was supplied. The page itself is loaded by
        // loadContent.
        String title = getPageTitle();
        if (StringHelper.isNotEmpty(title)) {
            updateTitle(title);
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults) {
        // Only request code 1 is handled, and only while a location request is waiting; with no
        // listener the result is ignored. An empty grant array, as after a cancelled permission
        // dialog, counts as a denial.
        super.onPermissionsResult(requestCode, permissions, grantResults);
        if (locationListener == null) return;

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Grant Logic
                    requestCurrentLocation();
                } else {
                    // Deny Logic
                    locationListener.onLocationError("Authorization Denied");
                }
            }
        }
    }

    @Override
    public void onBrowserTouch(View webView, MotionEvent e)
    {
        updateNavButtons();
    }

    protected WebView getWebView(){ return webView; }

    /**
     * Runs once per fragment. It needs rootView from the base onCreateView, and it builds the
     * JsManagerCompat around this WebView and the listener from getJsListener, which may be null.
     */
    protected void initWebView() {
        if (webView == null) {
            webView = (WebView) rootView.findViewById(R.id.browser_webview);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            
            webView.setWebViewClient(createWebViewClient());
            webView.setWebChromeClient(new WebChromeClient(){
            });
            
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setDefaultTextEncodingName("utf-8");

            // setDefaultZoom is deprecated from KitKat, so it is called only on older versions.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            }

            settings.setDomStorageEnabled(true);
            settings.setDisplayZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            // setPluginState is deprecated from API 18, so plugins are enabled only below that
            // level.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
            settings.setUseWideViewPort(true);

            webView.requestFocus(View.FOCUS_DOWN);

            jsManager = new JsManagerCompat(getWebView(), getJsListener());
        }
    }

    @Override
    public void showLoading() {
        // loadFailed is set when either the auth or the page load failed
        if (!loadFailed) {
            // Once a failure has been reported, no spinner appears until loadContent clears
            // loadFailed.
            super.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        // only while no page has loaded yet or after a failed load
        if (!pageLoaded || loadFailed) {
            super.hideLoading();
        }
    }

    protected void initBrowserBar() {
        // The JsBridge is created even when the layout has no browser bar, and each button is
        // wired only if it exists. This needs webView from initWebView.
        jsBridge = new JsBridge(getActivity(), webView, this);

        View browserBar = findView(R.id.browser_bar);
        if (browserBar == null) return;

        ImageButton back = (ImageButton) browserBar.findViewById(R.id.browser_back);
        ImageButton forward = (ImageButton) browserBar.findViewById(R.id.browser_forward);
        ImageButton refresh = (ImageButton) browserBar.findViewById(R.id.browser_refresh);
        ImageButton actions = (ImageButton) browserBar.findViewById(R.id.browser_actions);

        updateNavButtons();

        if(back != null) {
            back.setOnClickListener(createBackListener());
        }

        if(forward != null) {
            forward.setOnClickListener(createForwardListener());
        }

        if(refresh != null) {
            refresh.setOnClickListener(createReloadListener());
        }

        if(actions != null) {
            actions.setOnClickListener(createActionsListener());
        }
    }

    protected void hideBrowserBar() {
        // Applies showBrowserBar to the bar's visibility, so the bar is shown when that flag is
        // true.
        updateBrowserBar(null);
    }

    protected JsManagerCompat.ScriptResultListener getJsListener(){
        // Null by default, so JsManagerCompat is given no result listener.
        return null; //override in your extension class
    }

    protected String getPageTitle() {
        return pageTitle;
    }

    protected Class getCallbackClass(Uri uri) {
        if (uri == null
                || !"browser".equals(uri.getScheme())
                || !"callback".equals(uri.getHost())) {
            return null;
        }

        return BrowserHandler.CallbackContent.class;
    }

    protected boolean ensureAuthorized() {
        // Returns true when loading may proceed at once: no handler, no auth provider, already
        // refreshed, or API 23 and above, where onReceivedHttpError supplies status and headers.
        // Otherwise it requests url without following redirects and returns false. A 200 sets
        // authRefreshed and calls loadContent again, which then passes. Any other status, or -1 on
        // an exception, goes to handleLoadError.
        if (handler == null
                || CommonUtils.isBlank(handler.authProviderId) || authRefreshed
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ) {
            return true;
        }

        if (handler != null) {
            RequestParams requestParams = handler.getHttpURLConnectionOptions();
            NoRedirectDownloader downloader = new NoRedirectDownloader(new DownloadListener() {
                @Override
                public void onResult(byte[] b, int statusCode, Map<String, String> responseHeaders) {
                    // The response can arrive after the fragment has left its activity, and
                    // getResources would throw at that point.
                    if (getActivity() == null) {
                        return;
                    }

                    if (statusCode == 200) {
                        authRefreshed = true;
                        loadContent();
                    } else {
                        Resources res = getResources();
                        String err = res.getString(R.string.error_content_is_unavailable);
                        // url is passed as the failing URL, so the loadedUrl match in
                        // handleLoadError decides whether this error is acted on.
                        handleLoadError(webView, statusCode, err, responseHeaders, url);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // An exception is treated as status -1 with no headers, which takes the error
                    // branch of onResult.
                    onResult(null, -1, null);
                }
            });
            downloader.startWithParams(url, null, requestParams);
        }
        return false;
    }

    private void readHandlerState() {
        // The cast assumes the handler is a BrowserHandler. Relative content URIs are made
        // absolute before use.
        BrowserHandler actionHandler = (BrowserHandler) this.handler;
        url = null;
        if (this.handler != null && actionHandler.getContentUri() != null) {
            url = actionHandler.getContentUri().toString();
        }
        if (url == null) {
            // Without a URL the fragment closes and the rest of this method is skipped.
            closeOnMissingUrl();
            return;
        }

        if (PathUtils.isRelative(url)) {
            url = PathUtils.toAbsoluteUri(url).toString();
        }

        Log.d("BrowserFragment", "Original URL: " + url);

        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {
            pageTitle = bundle.getString("title");
            pageContent = bundle.getString("content");
        }

        // The browser bar is on when the handler's name contains showBrowserBar or when the
        // handler asks for browser controls; intent modifiers can turn it on later.
        showBrowserBar = (this.handler.getHandlerName() != null && this.handler.getHandlerName().contains("showBrowserBar"))
                || actionHandler.showBrowserControls;
    }

    /**
     * Read modifiers from the intent extras
     */
    private void readIntentModifiers() {
        // The modifier extra is a whitespace-separated, case-insensitive list. For example,
        // "hideNavBar showBrowserBar" sets both flags, and unknown words are ignored.
        String modifier = getActivity().getIntent().getStringExtra("modifier");

        if (modifier == null || modifier.equals("")) return;

        String[] modifierArray = modifier.split("\\s+");
        for (int i = 0; i < modifierArray.length; i++) {
            String item = modifierArray[i].toLowerCase();
            if (item.equals("hidenavbar")) {
                hideNavBar = true;
            } else if (item.equals("showbrowserbar")) {
                showBrowserBar = true;
            }
        }

        // Applies a showBrowserBar value that may have just changed.
        hideBrowserBar();
    }

    private void loadContent() {
        // When this returns false, the auth request is still running and will call loadContent
        // again.
        if (!ensureAuthorized()) {
            // ensureAuthorized() loads the content once the check succeeds
            return;
        }

        // Inline content takes priority. It is base64-encoded into a data URL, so any characters
        // in the HTML survive as part of a URL.
        if (StringHelper.isNotEmpty(pageContent)) {
            String data = String.format("data:text/html;charset=utf-8;base64,%s",
                                        Base64.encodeToString(pageContent.getBytes(), Base64.DEFAULT));
            webView.loadUrl(data);
            showLoading();
        } else if (!pageLoaded || loadFailed || authRetryPending || webView.getUrl() == null) {
            // Both flags are cleared before loading so that a new error can set them again.
            loadFailed = false;
            authRetryPending = false;
            Log.i("BrowserFragment", "Loading url in webView: " + url);
            // The handler's connection options are sent as request headers with the page load.
            Map<String, String> requestHeaders = HttpUtils.toSingleValueMap(handler.getHttpURLConnectionOptions());
            webView.loadUrl(url, requestHeaders);
        }
    }


    protected String matchParam (String query, String patternStr, String defaultVal) {
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(query);
        if (matcher.matches() && matcher.groupCount() > 0) {
            return matcher.group(1);
        } else {
            return defaultVal;
        }
    }

    private boolean getBooleanParam(String url, String pattern, boolean defaultValue) {
        try {
            // The default is passed in as "1" or "0", so a missing parameter parses back to the
            // default. Any non-zero number counts as true.
            return new Integer(matchParam(url, pattern, defaultValue?"1":"0")) != 0;
        } catch (NumberFormatException e) {
            Log.e("BrowserFragment", e.toString());
            return defaultValue;
        }
    }

    private boolean getCloseParam(String url) {
        // Default false: a link without close=1 never finishes the activity.
        return getBooleanParam(url, ".+close=([0-1])&*.*", false);
    }

    private boolean getShowBrowserBarParam(String url) {
        return getBooleanParam(url, ".+showBrowserBar=([0-1])&*.*", this.showBrowserBar);
    }

    private boolean getHideNavBarParam(String url) {
        return getBooleanParam(url, ".+hideNavBar=([0-1])&*.*", this.hideNavBar);
    }

    private boolean getExternalBrowserParam(String url) {
        return getBooleanParam(url, ".+clickOpensExternalBrowser=([0-1])&*.*", this.clickOpensExternalBrowser);
    }

    private String getLinkParam(String url) {
        // The class [.[^&]] matches any character except &, so the value runs up to the next &.
        // Without a link parameter the result is about:blank, which loadBrowserUrl ignores.
        return matchParam(url, ".+link=([.[^&]]+)&*.*", "about:blank");
    }

    private String getTitleParam(String url) {
        // The captured value is URL-decoded; for example, title=Sunday%20Service gives "Sunday
        // Service".
        return URLDecoder.decode(matchParam(url, ".+title=([.[^&]]+)&*.*", ""));
    }

    private boolean getInterceptBackParam(String url) {
        return getBooleanParam(url, ".+interceptBackButton=([0-1])&*.*", this.interceptBackButton);
    }

    private void updateBrowserBar(String title) {
        View browser_bar = findView(R.id.browser_bar);
        if (browser_bar != null) {
            // GONE frees the bar's layout space, unlike INVISIBLE.
            browser_bar.setVisibility(showBrowserBar ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each navigation click refreshes the button states right away. Touches on the page refresh
     * them too, through onBrowserTouch.
     */
    private View.OnClickListener createBackListener() {
        return new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                webView.goBack();
                updateNavButtons();
            }
        };
    }

    private View.OnClickListener createForwardListener() {
        return new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                webView.goForward();
                updateNavButtons();
            }
        };
    }

    private View.OnClickListener createReloadListener() {
        return new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                webView.reload();
            }
        };
    }

    private View.OnClickListener createActionsListener() {
        return new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                showActionsDialog();
            }
        };
    }

    /**
     * Disables back or forward when the WebView has no history in that direction. Buttons missing
     * from the layout are skipped.
     */
    protected void updateNavButtons() {
        ImageButton back = (ImageButton) rootView.findViewById(R.id.browser_back);
        ImageButton forward = (ImageButton) rootView.findViewById(R.id.browser_forward);

        if (back != null) back.setEnabled(webView.canGoBack());
        if (forward != null) forward.setEnabled(webView.canGoForward());
    }

    private void loadBrowserUrl(String url) {
        // The link arrives still encoded from the query string. An empty link or about:blank does
        // nothing.
        url = URLDecoder.decode(url);
        if (StringHelper.isEmpty(url) || url.toLowerCase().equals("about:blank")) return;

        String navItemName = "internalBrowser";

        // The link opens in a new handler, external or internal, depending on the
        // clickOpensExternalBrowser flag set by the same link.
        if(clickOpensExternalBrowser) {
            navItemName = "externalBrowser";
        }

        NavigationItem navItem = createNavigationItem(navItemName, navItemName, url, null);

        NavigationHandler.loadHandler("BrowserFragment", navItem.getNavigationHandler(), getActivity());
    }

    /**
     * Builds a handler with the given name for url and copies each extra onto it; null extras adds
     * none.
     */
    private NavigationItem createNavigationItem(String name, String handlerName, String url, HashMap<String, String> extras) {
        NavigationItem navItem = new NavigationItem(false);

        navItem.setName(name);
        navItem.setNavigationHandler(NavigationHandler.CreateHandler(handlerName, url));

        if (extras != null) {
            for(Map.Entry<String, String> extra : extras.entrySet()) {
                navItem.getNavigationHandler().setExtra(extra.getKey(), extra.getValue());
            }
        }

        return navItem;
    }

    private boolean openVideoMp4(String url) {
        // The media checks look for the extension anywhere in the URL, so a query like ?f=a.mp4
        // also matches. The URL is then handed to an app that views that MIME type.
        if (url.contains(".mp4")) {
            openViewIntent(url, "video/mp4");
            return true;
        }
        return false;
    }

    private boolean openVideo3gp(String url) {
        if (url.contains(".3gp")) {
            openViewIntent(url, "video/3gp");
            return true;
        }
        return false;
    }

    private boolean openAudio(String url) {
        if (url.contains(".mp3")) {
            openViewIntent(url, "audio/mp3");
            return true;
        }
        return false;
    }

    private void openViewIntent(String url, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimeType);
        getActivity().startActivity(intent);
    }

    private boolean handleSapUri(String url) {
        // Only URIs accepted by HttpUtils.isSapUri or isSapHttpUri are considered here.
        Uri uri = Uri.parse(url);
        // handle SAP action URIs
        if (!HttpUtils.isSapUri(uri)
                && !HttpUtils.isSapHttpUri(uri)) {
            return false;
        }
        Handler handler = Handler.createSapActionItem(uri);
        if (handler == null) {
            return false;
        }

        if (handler instanceof BrowserHandler) {
            BrowserHandler browserHandler = (BrowserHandler) handler;
            // An internal-style BrowserHandler with content takes over this fragment in place.
            // pageLoaded and authRefreshed are reset so that loadContent reloads and authorization
            // is checked again.
            if (browserHandler.style == BrowserHandler.BrowserStyle.Internal
                    && browserHandler.contentUri != null) {
                this.handler = handler;
                browserHandler.setFragment(this);

                readHandlerState();
                pageLoaded = false;
                authRefreshed = false;
                // Set before loading so that errors for the new URL match in handleLoadError even
                // before onPageStarted2 runs.
                loadedUrl = this.url;
                loadContent();
                return true;
            }
        }

        // Any other navigation handler leaves this page; other handler types fall through with
        // false.
        if (handler instanceof NavigationHandler) {
            NavigationHandler navigationHandler = (NavigationHandler) handler;
            navigationHandler.navigate(getActivity());
            return true;
        }

        return false;
    }

    protected boolean handleUrl (String url) {
        // A short-circuit chain: the first method that returns true wins and the rest are skipped,
        // so the order sets precedence. For example, a URL ending a.mp3?f.pdf opens as audio, not
        // as a PDF, because openAudio runs before openPdf.
        return openAudio(url)
                || openVideoMp4(url)
                || openVideo3gp(url)

                //The audio, mp4, 3gp implementation above has precedence over this public approach
                || handleIntentScheme(url)
                || handlePhoneUri(url)
                || handleEmailUri(url)
                || openPdf(url)

                || handleInternalBrowserUrl(url)
                || handleLanmetraLink(url)
                || openYouTube(url)
                || handleSapUri(url)
                || handleCallbackUri(url)
                || handleMailtoUri(url)
                || handleSmsUri(url)
                || handleTelUri(url);
    }

    /**
     * The last path segment holds URL-safe base64 JSON for the callback class. If decoding or
     * parsing fails, callbackContent stays null and the URL is reported as not handled.
     */
    private boolean handleCallbackUri(String url) {
        Uri uri = Uri.parse(url);
        Class callbackClass = getCallbackClass(uri);
        if (callbackClass != null) {
            String path = uri.getLastPathSegment();
            if (StringHelper.isEmpty(path)) { return false; }
            BrowserHandler.CallbackContent callbackContent = null;
            try {
                String contentStr = new String(Base64.decode(path, Base64.URL_SAFE));
                Gson gson = new GsonBuilder().create();
                callbackContent = (BrowserHandler.CallbackContent) gson.fromJson(contentStr, callbackClass);
            } catch (Exception e) {
                Log.e("BrowserFragment", "Unreadable callback: " + e.toString());
            }

            return handleCallbackContent(callbackContent);

        }
        return false;
    }

    protected boolean handleCallbackContent(BrowserHandler.CallbackContent content) {

        // Any parsed content returns true, even when no request in it is acted on.
        if (content == null) { return false; }

        if (content.requests != null) {
            for (final BrowserHandler.RequestItem item : content.requests) {
                // Only GET requests for CURRENT_LOCATION that carry a callback start a lookup, and
                // only one at a time; further ones are skipped while a listener exists.
                if (item.id == BrowserHandler.RequestItem.RequestId.CURRENT_LOCATION
                        && item.method == BrowserHandler.RequestItem.MethodType.GET) {

                    if (item.callback != null) {
                        if (locationListener != null) {
                            // a request is already active
                            continue;
                        }
                        // Each callback clears the listener first, so a new request can start and
                        // onPermissionsResult ignores late results.
                        locationListener = new LocationUtils.LocationListener() {
                            @Override
                            public void onLocationReceived(Location location) {
                                locationListener = null;
                                sendLocationCallback(item, location, null);
                            }

                            @Override
                            public void onLocationError(String errorMessage) {
                                locationListener = null;
                                sendLocationCallback(item, null, errorMessage);
                            }
                        };
                        requestCurrentLocation();
                    }

                }
            }
        }

        return true;
    }

    private void requestCurrentLocation() {
        // Called from handleCallbackContent and again after permission is granted; without a
        // waiting listener there is nothing to deliver.
        if (locationListener == null) {
            return;
        }

        LocationUtils locationUtils = LocationUtils.getInstance();
        // If LocationUtils returns a location at once, it is delivered here; otherwise delivery is
        // left to LocationUtils through the listener.
        Location currentLocation = locationUtils.getCurrentLocation(locationListener);

        if (currentLocation != null) {
            locationListener.onLocationReceived(currentLocation);
        }
    }

    /**
     * Builds a call such as name(lat,lng,error) from the requested argument names in their order
     * and runs it in the page. For example, arguments LAT, LNG and ERROR give cb(47.6,-122.3,null)
     * for a fix, or cb(0,0,"Authorization Denied") after a denial.
     */
    private void sendLocationCallback(BrowserHandler.RequestItem request, Location location, String errorMessage) {
        if (request == null
                || request.id != BrowserHandler.RequestItem.RequestId.CURRENT_LOCATION
                || request.callback == null) {
            return;
        }

        // check callback name
        if (!CommonUtils.hasText(request.callback.name)) {
            return;
        }

        // get arguments to send to the callbacks
        String args = "";
        for (BrowserHandler.CallbackArg arg : request.callback.args) {
            String argData = "";

            switch (arg.name) {
                case LAT:
                    argData = location != null ? Double.toString(location.getLatitude()) : "0";
                    break;
                case LNG:
                    argData = location != null ? Double.toString(location.getLongitude()) : "0";
                    break;
                case ERROR:
                    argData = errorMessage != null ? String.format("\"%s\"", errorMessage): "null";
                    break;
            }

            // Appends a comma after each argument except the last, whose position is found by
            // indexOf.
            args = String.format("%s%s%s", args, argData, request.callback.args.indexOf(arg) == request.callback.args.size() - 1 ? "" : ",");
        }

        jsManager.evaluateScript(String.format("%s(%s)", request.callback.name, args), null);
    }

    /**
     * Handles the custom-scheme internalBrowser link. close=1 finishes the activity. Otherwise the
     * nav bar, browser bar, external-browser and back-intercept flags are read from the query, and
     * the link opens in a new browser handler.
     */
    private boolean handleInternalBrowserUrl(String url) {
        Pattern linkPattern = Pattern.compile("lanmetra://internalBrowser\\?(.*)", Pattern.CASE_INSENSITIVE);
        Matcher linkMatcher = linkPattern.matcher(url);
        if(linkMatcher.matches()) {
            boolean close = getCloseParam(url);
            if (close) {
                getActivity().finish();
                return true;
            }

            String link = getLinkParam(url);

            hideNavBar = getHideNavBarParam(url);

            // The action bar is toggled only when its state differs. Hiding it also paints the
            // status bar black, and showing it restores the status bar.
            boolean showNavBar = !hideNavBar;
            if (showNavBar != ((AppCompatActivity)getActivity()).getSupportActionBar().isShowing()) {
                if (showNavBar) {
                    WindowUtils.restoreStatusBar(getActivity());
                    ((AppCompatActivity)getActivity()).getSupportActionBar().show();
                } else {
                    WindowUtils.setStatusBarColor(getActivity(), null, Color.BLACK);
                    ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
                }
            }

            showBrowserBar = getShowBrowserBarParam(url);
            clickOpensExternalBrowser = getExternalBrowserParam(url);
            interceptBackButton = getInterceptBackParam(url);
            
            String title = getTitleParam(url);
            updateBrowserBar(title);

            loadBrowserUrl(link);
            return true;
        }

        return false;
    }

    private boolean handleLanmetraLink(String url) {
        Pattern linkPattern = Pattern.compile("lanmetra://([a-zA-Z 0-9]+)\\?link=([.[^&]]+)&?(.*)", Pattern.CASE_INSENSITIVE);
        Matcher linkMatcher = linkPattern.matcher(url);
        if(linkMatcher.matches()) {
            String handlerName = linkMatcher.group(1);

            String navigationItemData = URLDecoder.decode(linkMatcher.group(2));

            HashMap<String, String> extras = parseQuery(linkMatcher.group(3));

            NavigationItem navItem = createNavigationItem(handlerName, handlerName, navigationItemData, extras);

            NavigationHandler.loadHandler("BrowserFragment", navItem.getNavigationHandler(), getActivity());
            return true;
        }

        return false;
    }

    /**
     * Splits on & and then on =. Extra = signs cut the value, so a=b=c maps a to b. Later
     * duplicates overwrite earlier ones, and values are not decoded.
     */
    private HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> map = new HashMap<String, String>();
        if(!StringHelper.isEmpty(query)) {
            String[] fields = query.split("&");

            for (int i = 0; i < fields.length; i++) {
                final String[] field = fields[i].split("=");
                // A parameter without "=" gets an empty value.
                map.put(field[0], field.length > 1 ? field[1] : "");
            }
        }

        return map;
    }

    private boolean isLanmetraUrl(String url) {
        // Matches any URL on the custom scheme, case-insensitively. shouldOverrideLoad uses it to
        // block such URLs when no handler took them.
        Pattern linkPattern = Pattern.compile("lanmetra://(.*)", Pattern.CASE_INSENSITIVE);
        Matcher linkMatcher = linkPattern.matcher(url);
        if(linkMatcher.matches()){
            return true;
        }

        return false;
    }

    private boolean openYouTube(String url) {
        // Any vnd.youtube: URL is handed to the system as a view intent.
        Pattern videoUrlPattern = Pattern.compile("vnd.youtube:([^\\?]+)?.*", Pattern.CASE_INSENSITIVE);
        Matcher videoUrlMatcher = videoUrlPattern.matcher(url);
        if(videoUrlMatcher.matches()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
            return true;
        }

        return false;
    }

    private boolean openPdf(String url) {
        // PDF detection is left to NavigationHandler.isPDF. Matching URLs open in the pdf handler
        // instead of the WebView.
        if (NavigationHandler.isPDF(Uri.parse(url))) {
            NavigationHandler.navigate("pdf", url, getActivity());
            return true;
        }

        return false;
    }

    private boolean handleMailtoUri(String url) {
        // Parses the mailto link into a plain-text send intent. When the fragment has no context,
        // the link is left unhandled so the chain can continue.
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc() != null ? new String[]{mailTo.getCc()} : null);
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

            Context context = getContext();
            if (context != null) {
                context.startActivity(emailIntent);
                return true;
            }
        }

        return false;
    }

    private boolean handleSmsUri(String url) {
        // Like the tel handler below, this returns false when the fragment has no context, so the
        // chain moves on.
        if(url.startsWith("sms:")) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

            Context context = getContext();
            if(context != null) {
                context.startActivity(smsIntent);
                return true;
            }
        }

        return false;
    }

    private boolean handleTelUri(String url) {
        if (url.startsWith("tel:")) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

            Context context = getContext();
            if (context != null) {
                context.startActivity(dialIntent);
                return true;
            }
        }

        return false;
    }

    private boolean handleEmailUri(String url) {
        // Matches a custom email scheme with subject, address and body in that fixed order. Each
        // part is URL-decoded and offered through a chooser. A URL with the parameters in another
        // order, or missing one, does not match.
        Pattern emailPattern = Pattern.compile("subsplash://email\\?subject=(.+)&address=(.+@.+\\..+)&body=(.+)", Pattern.CASE_INSENSITIVE);
        Matcher emailMatcher = emailPattern.matcher(url);
        if(emailMatcher.matches()) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{URLDecoder.decode(emailMatcher.group(2))});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(emailMatcher.group(1)));
            emailIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(emailMatcher.group(3)));

            emailIntent.setType("plain/text");

            String emailChooser = getString(R.string.email_chooser);
            getActivity().startActivity(Intent.createChooser(emailIntent, emailChooser));
            return true;
        }
        return false;
    }

    private boolean handlePhoneUri(String url) {
        // Only digits are accepted: number=5551234 matches, while a leading + or dashes do not, so
        // such links fall through to later handlers.
        Pattern phonePattern = Pattern.compile("subsplash://phone\\?number=[0-9]+", Pattern.CASE_INSENSITIVE);
        Matcher phoneMatcher = phonePattern.matcher(url);
        if(phoneMatcher.matches()) {
            String number = url.replace("subsplash://phone?number=", "");
            AppUtil.callPhoneNumber(getActivity(),number);
            return true;
        }
        return false;
    }

    private boolean handleIntentScheme(String url) {
        Pattern intentPattern = Pattern.compile("intent://(.+);S.browser_fallback_url=(.+?);(.*)", Pattern.CASE_INSENSITIVE);
        Matcher intentMatcher = intentPattern.matcher(url);
        String fallbackUrl = intentMatcher.matches() && intentMatcher.groupCount() >= 2
                ? URLDecoder.decode(intentMatcher.group(2))
                : null;
        if(fallbackUrl!=null && !fallbackUrl.equals(webView.getUrl())) {
            webView.loadUrl(fallbackUrl);
        }
        return fallbackUrl != null;
    }

    private boolean finishIfBackIntercepted() {
        // Returns true only after finishing the activity, so onBackPressed skips WebView history.
        if(interceptBackButton) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    private void showActionsDialog() {
        // Item 0 opens the current page in an outside browser and item 1 mails its link. Cancel
        // only closes the dialog.
        final String[] actionsDialogItems = new String[]{"Open in Browser", "Mail Link to this Page"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Actions");

        builder.setItems(actionsDialogItems, new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int item)
            {
                Context context = getActivity();

                switch (item) {
                    case 0:
                        AppUtil.openInBrowser(context, webView.getUrl());
                        break;
                    case 1:
                        AppUtil.shareLinkByEmail(context, context.getString(R.string.email_share_subject), webView.getUrl());
                        break;
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which) { }
        });

        builder.show();
    }

    /**
     * Errors for a URL other than loadedUrl are dropped, so failures of other loads do not disturb
     * the page. Auth errors and other errors take separate branches below.
     */
    private void handleLoadError (WebView webView,
                                  int errorCode,
                                  String description,
                                  Map<String, String> responseHeaders,
                                  String failingUrl) {
        if (handler == null) {
            return;
        }

        if (!HeaderUtils.urlsMatch(loadedUrl, failingUrl)) {
            return;
        }

        if (!HttpUtils.isAuthError(errorCode)) {
            // While the handler is validating auth, a retry is flagged instead of showing an
            // error.
            if (handler.isValidatingAuth) {
                // don't want to error to the user if
                // we're going to reauthorize, so flag
                // to retry the page load
                authRetryPending = true;

                return;
            }

            if (getActivity() == null) {
                return;
            }

            // A failed host lookup is the only non-auth error that reports a failed load to the
            // handler. Any other code is only logged and shown as a toast, and the page stays as
            // it is.
            if (errorCode != WebViewClient.ERROR_HOST_LOOKUP) {
                String msgFormat = "Loading page: %s failed with error code: %d. %s";
                Log.e("BrowserFragment", String.format(msgFormat, failingUrl, errorCode, description));

                String errorMsg = getActivity().getString(R.string.error_sorry);
                errorMsg = errorMsg + " " + description;
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            reportLoadFailure(Handler.LoadError.NONE);
            return;
        }

        // handle failed auth/load
        String authProviderId = HeaderUtils.getHeader("sap_auth_provider_id", responseHeaders);
        // A provider id in the response headers replaces the handler's own. Without either one
        // there is nothing to refresh.
        if (CommonUtils.hasText(authProviderId)) {
            handler.authProviderId = authProviderId;
        }

        if (handler.authProviderId == null) {
            return;
        }

        String loginProviderIdsList = HeaderUtils.getHeader("sap_login_provider_ids", responseHeaders);
        // The header is comma-separated: "a,b" gives [a, b], and a missing header passes null.
        List<String> loginProviderIds = CommonUtils.hasText(loginProviderIdsList)
                ? Arrays.asList(loginProviderIdsList.split(","))
                : null;

        String wwwAuthenticateHeader = HeaderUtils.getHeader("WWW-Authenticate", responseHeaders);
        Map<String, String> wwwAuthenticate = HeaderUtils.parseAuthenticateHeader(wwwAuthenticateHeader);
        // invalid_token drops the provider's stored credentials before the refresh.
        // insufficient_scope is passed to the refresh as a flag.
        if ("invalid_token".equals(wwwAuthenticate.get("error"))) {
            AuthProvider authProvider = ApplicationInstance.getCurrentInstance().getAuthManager().getProvider(handler.authProviderId);
            if (authProvider != null) {
                authProvider.invalidate();
            }
        }
        boolean isScopeInsufficient = "insufficient_scope".equals(wwwAuthenticate.get("error"));
        handler.refreshAuthCredentialsWithProviderIds(loginProviderIds, isScopeInsufficient);

        // Set so that the next loadContent reloads url after the credentials are refreshed.
        authRetryPending = true;

        String responseHeaderLength = HeaderUtils.getHeader("Content-Length", responseHeaders);

        // When Content-Length is above 5, the response body stays on screen. Otherwise AUTH_FAILED
        // is reported to the handler.
        if (CommonUtils.parseInt("BrowserFragment", responseHeaderLength) > 5) {
            return;
        }
        reportLoadFailure(Handler.LoadError.AUTH_FAILED);
    }

    private void reportLoadFailure (Handler.LoadError error) {
        // Marks the failure so that loadContent reloads and showLoading stays off. History is
        // cleared so back does not return to the failed page, and then the handler is told.
        loadFailed = true;

        webView.clearHistory();

        handler.loadDataFailed(error);
    }

}
