/*
 * A singleton that gets the device location from the GPS provider. It returns the last known fix
 * at once if there is one. Otherwise it requests a single update and reports the result or an
 * error through the caller's listener. Without the fine-location permission it only requests that
 * permission and returns null.
 */
package com.lanmetra.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * The device's location through the platform's LocationManager.
 */
public class LocationUtils {
    public interface LocationListener {
        void onLocationReceived(Location location);

        void onLocationError(String errorMessage);
    }

    private static final LocationUtils instance = new LocationUtils();

    public static LocationUtils getInstance() {
        return instance;
    }

    /**
     * @return a known location at once; otherwise null, and the listener is called once one
     *         arrives, or with the error. Without permission it is asked for (request code 1).
     */
    @SuppressWarnings("MissingPermission")
    public Location getCurrentLocation(final LocationListener listener) {
        if (!TheChurchApp.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The listener is not called on this path, so the caller must ask again after the
            // permission is granted.
            TheChurchApp.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1);
            return null;
        }
        LocationManager manager = (LocationManager) TheChurchApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's cached fix is used; network fixes are not consulted.
        Location known = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (known != null) {
            return known;
        }
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Here the error reaches the listener before the method returns null.
            listener.onLocationError("Location unavailable");
            return null;
        }
        // Passing the main looper means the listener callbacks run on the main thread.
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationReceived(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Covers GPS being switched off while the single update is still pending.
                listener.onLocationError("Location unavailable");
            }
        }, Looper.getMainLooper());
        // Null here means the answer will come later through the listener.
        return null;
    }
}
