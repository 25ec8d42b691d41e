/*
 * Stand-in for the sign-in service that the app asks for a provider's credentials. The real
 * service shows its sign-in screens; this one signs in at once and answers, on the main thread,
 * with a new access token.
 */
package com.lanmetra.thechurchapp.auth;

import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.UUID;

public class SignInService {
    public interface Callback {
        void onSignedIn(String accessToken);
    }

    public static void signIn(String providerId, List<String> loginProviderIds, boolean insufficientScope, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSignedIn(UUID.randomUUID().toString());
            }
        });
    }
}
