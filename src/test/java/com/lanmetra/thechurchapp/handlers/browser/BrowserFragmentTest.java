/*
 * Drives the in-app browser screen under Robolectric. Each test builds a NavigationHandler and
 * lets it start a HandlerActivity. It then takes the WebView and its WebViewClient from the
 * shadows and calls the client's callbacks directly, as the WebView would. open records the first
 * loaded URL and headers before resume, so that whatever resume does to the WebView cannot replace
 * them. The tests then check which Intent a link starts, what the page loads or evaluates next,
 * and how load and auth errors are handled.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import com.lanmetra.TestSupport;
import com.lanmetra.thechurchapp.HandlerActivity;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.sharing.TwitterActivity;
import com.lanmetra.util.ApplicationInstance;
import com.subsplashconsulting.s_H9JZV7.R;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    private HandlerActivity activity;
    private WebView webView;
    /**
     * The client the screen installed on the WebView. Tests call its callbacks directly in place
     * of a real page load.
     */
    private WebViewClient client;
    /** What the page loaded first, before onResume dispatched its pageshow event. */
    private String firstUrl;
    /**
     * The extra HTTP headers sent with firstUrl, captured at the same moment.
     */
    private Map<String, String> firstHeaders;

    /**
     * Starts the handler from a plain activity, then builds the started HandlerActivity in two
     * phases. First comes create and start, then an idle so the first load lands and can be
     * recorded. Only after that come postCreate, resume and visible. webView and client stay null
     * when the layout has no browser_webview.
     */
    private void open(NavigationHandler handler) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        handler.navigate(from);
        Intent intent = TestSupport.delivered(shadowOf(from).getNextStartedActivity());
        ActivityController<HandlerActivity> controller = Robolectric.buildActivity(HandlerActivity.class, intent).create().start();
        activity = controller.get();
        // Runs the main-thread work posted during create and start, so the first load is in the
        // shadow before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = (WebView) activity.findViewById(R.id.browser_webview);
        firstUrl = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        firstHeaders = webView == null ? null : shadowOf(webView).getLastAdditionalHttpHeaders();
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The client is read only after resume, once the screen has finished setting the WebView
        // up.
        client = webView == null ? null : shadowOf(webView).getWebViewClient();
    }

    private void openPage(String url) {
        open(NavigationHandler.CreateHandler("internalBrowser", url));
    }

    private Intent linkOpens(String url) {
        assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Depth-first search that returns the first ProgressBar under view, or null if there is none.
     * The loading indicator is found by type because the test has no id for it.
     */
    private static ProgressBar findLoading(View view) {
        if (view instanceof ProgressBar) return (ProgressBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = findLoading(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void opensThePageFromItsHandlerWithHeadersTitleAndBar() {
        // The token must be on the provider before open, so the very first load carries it as a
        // Bearer Authorization header.
        AuthProvider provider = ApplicationInstance.getCurrentInstance().getAuthManager().getProvider("church");
        provider.setAccessToken("token-1");
        NavigationHandler handler = NavigationHandler.CreateHandler("internalBrowser", "about.html");
        handler.authProviderId = "church";
        handler.setExtra("title", "About");
        handler.setExtra("modifier", "showBrowserBar");
        open(handler);

        // A relative contentUri such as about.html resolves under the app's asset folder.
        assertEquals("file:///android_asset/about.html", firstUrl);
        assertEquals("Bearer token-1", firstHeaders.get("Authorization"));
        assertEquals("About", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_bar).getVisibility());
        ProgressBar loading = findLoading(activity.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The indicator stays visible from opening until onPageFinished, which hides it with GONE.
        client.onPageStarted(webView, "file:///android_asset/about.html", null);
        client.onPageFinished(webView, "file:///android_asset/about.html");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void showsContentFromTheIntentAndClosesWithoutAnAddress() {
        NavigationHandler handler = NavigationHandler.CreateHandler("internalBrowser", "about.html");
        // A content extra is loaded as a Base64 data URL instead of the contentUri. Without the
        // showBrowserBar modifier the bar stays GONE.
        handler.setExtra("content", "<p>Hi</p>");
        open(handler);
        String loaded = firstUrl;
        assertTrue(loaded.startsWith("data:text/html;charset=utf-8;base64,"));
        assertEquals("<p>Hi</p>", new String(Base64.decode(loaded.substring(loaded.indexOf(',') + 1), Base64.DEFAULT)));
        assertEquals(View.GONE, activity.findViewById(R.id.browser_bar).getVisibility());

        // A handler with neither a URL nor content makes the activity finish.
        open(NavigationHandler.CreateHandler("internalBrowser", (String) null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handsLinksOutAsTheirKindNeeds() {
        openPage("http://127.0.0.1/page");
        // A mailto link becomes ACTION_SEND, while an sms link becomes ACTION_SENDTO and a tel
        // link keeps its URI.
        assertEquals(Intent.ACTION_SEND, linkOpens("mailto:a@b.co?subject=Hi").getAction());
        assertEquals(Intent.ACTION_SENDTO, linkOpens("sms:5551234").getAction());
        assertEquals("tel:5551234", linkOpens("tel:5551234").getDataString());
        // The phone link's number query parameter is turned into a tel: URI for ACTION_DIAL.
        Intent phone = linkOpens("subsplash://phone?number=5551234");
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:5551234", phone.getDataString());
        // The email link, carrying subject, address and body parameters, is wrapped in a chooser.
        Intent email = linkOpens("subsplash://email?subject=Hi&address=a@b.co&body=Come");
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        // File-like and app-scheme links open as their own URI. An .mp3 link is also given the
        // audio/mp3 type.
        assertEquals("http://127.0.0.1/doc.pdf", linkOpens("http://127.0.0.1/doc.pdf").getDataString());
        assertEquals("vnd.youtube:abc", linkOpens("vnd.youtube:abc").getDataString());
        assertEquals("audio/mp3", linkOpens("http://127.0.0.1/a.mp3").getType());
        // The percent-encoded link parameter is decoded and opened outside the app. An extra flag
        // without a value does not change it.
        assertEquals("http://127.0.0.1/out", linkOpens("lanmetra://externalBrowser?link=http%3A%2F%2F127.0.0.1%2Fout").getDataString());
        assertEquals("http://127.0.0.1/out", linkOpens("lanmetra://externalBrowser?link=http%3A%2F%2F127.0.0.1%2Fout&plain").getDataString());

        assertNull(linkOpens("intent://scan/#Intent;scheme=z;S.browser_fallback_url=http%3A%2F%2F127.0.0.1%2Ffallback;end"));
        assertEquals("http://127.0.0.1/fallback", shadowOf(webView).getLastLoadedUrl());
        // An ordinary http link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/plain"));
    }

    @Test
    public void internalBrowserLinksOpenAnotherBrowserOrClose() {
        openPage("http://127.0.0.1/page");
        // The next screen gets a BrowserHandler for the decoded link. hideNavBar=1 also hides the
        // current screen's action bar.
        Intent next = linkOpens("lanmetra://internalBrowser?link=http%3A%2F%2F127.0.0.1%2Fnext&hideNavBar=1");
        BrowserHandler handler = next.getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        assertEquals("http://127.0.0.1/next", handler.getContentUri().toString());
        assertFalse(activity.getSupportActionBar().isShowing());

        // close=1 finishes the current screen.
        linkOpens("lanmetra://internalBrowser?close=1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sapLinksReloadAnInternalBrowserAndNavigateOthers() {
        openPage("http://127.0.0.1/page");
        // The sap payload is a Base64 handler description. When its type is internalBrowser, it
        // reloads the same WebView and starts no activity.
        assertNull(linkOpens("sap://handler/" + base64("{\"type\":\"internalBrowser\",\"contentUri\":\"http://127.0.0.1/sap\"}")));
        assertEquals("http://127.0.0.1/sap", shadowOf(webView).getLastLoadedUrl());

        // The same payload after a /sap/ path segment of an https link, with another type,
        // navigates to that handler's screen.
        Intent twitter = linkOpens("https://127.0.0.1/sap/" + base64("{\"type\":\"twitter\",\"status\":\"Hi\"}"));
        assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
    }

    @Test
    public void callbackLinksAnswerWithTheLocationOrTheError() {
        // The Base64 JSON asks for CURRENT_LOCATION and names the JavaScript function and the
        // order of its arguments. The answer is therefore onLocation(LAT, LNG, ERROR).
        String callback = "browser://callback/" + base64("{\"requests\":[{\"id\":\"CURRENT_LOCATION\",\"method\":\"GET\","
                + "\"callback\":{\"name\":\"onLocation\",\"args\":[{\"name\":\"LAT\"},{\"name\":\"LNG\"},{\"name\":\"ERROR\"}]}}]}");
        openPage("http://127.0.0.1/page");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.5);
        location.setLongitude(-122.25);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // With permission granted and a last known GPS fix, the answer is evaluated at once, with
        // null as the error.
        assertTrue(client.shouldOverrideUrlLoading(webView, callback));
        assertEquals("onLocation(47.5,-122.25,null)", shadowOf(webView).getLastEvaluatedJavascript());

        // Once the permission is denied, the screen requests it with request code 1. Only the
        // denied result that follows produces the zero coordinates and the error text.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(client.shouldOverrideUrlLoading(webView, callback));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("onLocation(0,0,\"Authorization Denied\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void loadErrorsShowAToastOrReportAFailure() {
        openPage("http://127.0.0.1/page");
        client.onPageStarted(webView, "http://127.0.0.1/page", null);
        // ERROR_CONNECT gives a generic toast with the error description appended.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1/page");
        assertEquals("Sorry, something went wrong. refused", ShadowToast.getTextOfLatestToast());

        // ERROR_HOST_LOOKUP shows the content-unavailable message instead and also clears the
        // WebView's history.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://127.0.0.1/page");
        assertEquals(activity.getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void anAuthErrorInvalidatesTheProviderAndRetriesWithNewCredentials() {
        AuthProvider provider = ApplicationInstance.getCurrentInstance().getAuthManager().getProvider("members");
        provider.setAccessToken("expired");
        openPage("http://127.0.0.1/members");
        client.onPageStarted(webView, "http://127.0.0.1/members", null);
        Map<String, String> headers = new HashMap<>();
        // This header names the provider the failing response belongs to.
        headers.put("sap_auth_provider_id", "members");
        // The invalid_token error in the challenge marks the 401 as an expired credential.
        headers.put("WWW-Authenticate", "Bearer realm=\"church\", error=\"invalid_token\"");
        client.onReceivedHttpError(webView, request("http://127.0.0.1/members"),
                new WebResourceResponse("text/html", "utf-8", 401, "Unauthorized", headers, new ByteArrayInputStream(new byte[0])));
        // The provider's token is cleared synchronously, inside onReceivedHttpError.
        assertNull(provider.getAccessToken());

        // The retry is posted. After idling, the same URL is loaded again with a Bearer token
        // other than the expired one.
        shadowOf(Looper.getMainLooper()).idle();
        String authorization = shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization");
        assertTrue(authorization.startsWith("Bearer "));
        assertNotEquals("Bearer expired", authorization);
        assertEquals("http://127.0.0.1/members", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * A minimal main-frame GET request with no redirect, no gesture and no headers, as
     * onReceivedHttpError needs.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
