package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;
import android.util.Log;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.auth.SignInService;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.download.RequestParams;
import com.subsplashconsulting.s_H9JZV7.R;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.message.BasicHeader;

/**
 * The base of every handler: what it loads, with the credentials of its sign-in provider.
 */
public class Handler {
    public enum LoadError { NONE, AUTH_FAILED }

    /** The handler's type name, then its modifiers. */
    protected String type;
    /**
     * Transient fields are neither written to JSON nor parcelled, so they reset whenever the
     * handler is rebuilt.
     */
    public transient boolean hasAttemptedAuthRefresh;
    public String authProviderId;
    public transient boolean isValidatingAuth;

    private AuthProvider getAuthProvider() {
        return ApplicationInstance.getCurrentInstance().getAuthManager().getProvider(authProviderId);
    }

    /**
     * @return request parameters that carry the provider's access token, when there is one
     */
    public RequestParams getHttpURLConnectionOptions() {
        RequestParams params = new RequestParams();
        params.headers = new ArrayList<>();
        // The header is sent only with both a provider id and a token; for example,
        // "Authorization: Bearer abc".
        if (authProviderId != null && getAuthProvider().getAccessToken() != null) {
            params.headers.add(new BasicHeader("Authorization", "Bearer " + getAuthProvider().getAccessToken()));
        }
        return params;
    }

    /**
     * Asks for the provider's credentials again, once, then loads the data again with them.
     */
    public void refreshAuthCredentialsWithProviderIds(List<String> loginProviderIds, boolean insufficientScope) {
        // A second refresh fails instead, so a token the server keeps refusing does not start
        // sign-in over and over.
        if (hasAttemptedAuthRefresh) {
            loadDataFailed(LoadError.AUTH_FAILED);
            return;
        }
        hasAttemptedAuthRefresh = true;
        isValidatingAuth = true;
        // Fetched now, so the new token goes to this provider even if authProviderId changes
        // later.
        final AuthProvider provider = getAuthProvider();
        SignInService.signIn(authProviderId, loginProviderIds, insufficientScope, new SignInService.Callback() {
            @Override
            public void onSignedIn(String accessToken) {
                provider.setAccessToken(accessToken);
                isValidatingAuth = false;
                // Loading starts again, now with the token set.
                loadData();
            }
        });
    }

    public String getHandlerName() {
        return type;
    }

    /** @return true if loading started */
    public boolean loadData() {
        // The base handler loads nothing and returns false.
        return false;
    }

    public void loadDataFailed(LoadError error) {
        Log.e("Handler", "Loading failed: " + error);
        // Uses the application context, so this works with no screen shown.
        AppUtil.showToast(TheChurchApp.getAppContext(), TheChurchApp.getAppContext().getString(R.string.error_content_is_unavailable));
    }

    /**
     * @return the handler that a SAP link carries in its last path segment, or null
     */
    public static Handler createSapActionItem(Uri uri) {
        // A URI with no path segments gives null as well.
        return NavigationHandler.getSapHandlerFromBase64String(uri.getLastPathSegment());
    }
}
