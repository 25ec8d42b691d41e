package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class TheChurchApp extends Application {
    /**
     * Set in onCreate; getAppContext throws a NullPointerException before then.
     */
    private static TheChurchApp instance;
    /**
     * The activity last resumed. It stays set after that activity pauses or finishes, until
     * another resumes.
     */
    private static Activity currentActivity;

    /** @return the application, or null until it is created */
    public static TheChurchApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Called by the app's activities as they come to the front: permission requests go through
     * this activity, and a queued handler opens from it.
     */
    public static void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // The queued handler is cleared as it opens, so it opens only once.
        NavigationHandler.openQueuedSapHandler(activity);
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permission through the activity in front; its result reaches that activity. */
    public static void requestPermission(String permission, int requestCode) {
        // With no activity resumed yet, the request is dropped and no result ever arrives.
        if (currentActivity != null) {
            ActivityCompat.requestPermissions(currentActivity, new String[] {permission}, requestCode);
        }
    }
}
