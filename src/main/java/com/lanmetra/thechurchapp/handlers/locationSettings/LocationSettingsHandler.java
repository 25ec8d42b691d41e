/*
 * Opens the system app-details settings screen for this app after a set of checks. navigate needs
 * API level 23 or higher, location to be available and an Activity context, and it stops with a
 * toast or a log message if any of these fail. Without fine location permission it asks for that
 * permission with request code 2 and does not open settings in that call.
 */
package com.lanmetra.thechurchapp.handlers.locationSettings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppUtil;

public class LocationSettingsHandler extends NavigationHandler {


    public static final String TAG = "LocationSettings";

    public static void dispatchPreferenceActivity(Context context) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name comes from the application context, not from the context passed in.
        intent.setData(Uri.parse("package:" + TheChurchApp.getAppContext().getPackageName()));
        // If no activity can handle the intent, a toast is shown instead of starting it.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            AppUtil.showToast(context, "Unable to show settings for application");
        }
    }

    public boolean isSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppUtil.isLocationAvailable(TheChurchApp.getAppContext()));
    }

    @Override
    public void navigate(Context context, int requestCode, int resultCode) {

        if ( ! isSupported() ) {
            AppUtil.showToast(context, "Not supported");
            return;
        }

        // The permission request below needs an Activity, so other contexts are logged and
        // ignored.
        if ( ! (context instanceof Activity) ) {
            Log.e(TAG, "Cannot dispatch location settings without an activity context");
            return;
        }

        if ( TheChurchApp.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) )
            dispatchPreferenceActivity(context);
        else
            TheChurchApp.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2);
    }

}
