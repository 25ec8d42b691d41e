/*
 * Re-registers the device for push when Firebase reports a refreshed instance ID token, but only
 * if push is enabled for the current application instance; otherwise the new token is ignored.
 */
package com.lanmetra.thechurchapp.api;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.PushRegistration;

public class FirebaseDeviceTokenService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();

        // If push notifications are enabled, refresh the device token.
        final String TAG = "DeviceTokenService";
        Log.d(TAG, String.format("%s started", TAG));
        if(PushRegistration.isPushEnabled(ApplicationInstance.getCurrentInstance()))
        {
            PushRegistration.registerDevice(ApplicationInstance.getCurrentInstance());
        }
    }
}
