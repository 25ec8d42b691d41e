/*
 * Registers this device for push messages with the address configured on the application instance.
 * isPushEnabled passes only for a non-null instance with push switched on and a registration URL
 * that CommonUtils.hasText accepts. registerDevice does not repeat that check, so callers test it
 * first. registerDevice builds a JSON object from the Firebase token, the platform, the package
 * name and the OS release, then posts it through AsyncHttpDownloader, whose listener only logs the
 * outcome.
 */
package com.lanmetra.util;

import android.os.Build;
import android.util.Log;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.download.AsyncHttpDownloader;
import com.lanmetra.util.download.DownloadListener;
import com.lanmetra.util.download.RequestParams;
import java.util.Map;

public class PushRegistration {
    private static final String TAG = "PushRegistration";

    public static boolean isPushEnabled(ApplicationInstance instance) {
        return instance != null && instance.pushEnabled && CommonUtils.hasText(instance.pushRegistrationUrl);
    }

    /**
     * Sends this device's push token to the app's registration address as JSON.
     */
    public static void registerDevice(ApplicationInstance instance) {
        JsonObject device = new JsonObject();
        device.addProperty("token", FirebaseInstanceId.getInstance().getToken());
        device.addProperty("platform", "android");
        device.addProperty("package", TheChurchApp.getAppContext().getPackageName());
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        RequestParams params = new RequestParams();
        params.method = "POST";
        params.contentType = "application/json";
        // Encoded with the platform default charset, which is UTF-8 on Android.
        params.body = device.toString().getBytes();
        new AsyncHttpDownloader(new DownloadListener() {
            @Override
            public void onResult(byte[] bytes, int responseCode, Map<String, String> headers) {
                // Every status code lands here, error statuses included, and is only logged.
                Log.d(TAG, "Device registration answered " + responseCode);
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "Device registration failed", error);
            }
        }).startWithParams(instance.pushRegistrationUrl, null, params);
    }
}
