/*
 * Checks the home's Location cell and the locationSettings handler. With fine location granted, it
 * opens this app's details page in system settings. Without the permission, the permission is
 * requested with code 2. Without the location feature, only a toast appears. openHome runs before
 * each test: it declares the location feature and registers an activity that resolves the details
 * intent, so that intent can start.
 */
package com.lanmetra.thechurchapp.handlers.locationSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.lanmetra.TestSupport;
import com.lanmetra.thechurchapp.HandlerActivity;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;
import com.subsplashconsulting.s_H9JZV7.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HandlerActivity home;

    @Before
    public void openHome() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        // Without this ResolveInfo, nothing in the shadow package manager would resolve the
        // details intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, info);
        home = TestSupport.openHandler(ApplicationInstance.getCurrentInstance().home);
    }

    /** Taps the home's "Location" row, the second cell of its first row. */
    private void tapLocation() {
        ListView list = (ListView) home.findViewById(R.id.table_list);
        // Child 1 of the list is the first row, and its second cell is Location.
        View cell = ((ViewGroup) list.getChildAt(1)).getChildAt(1);
        cell.performClick();
    }

    @Test
    public void withPermissionTheAppsSettingsOpen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapLocation();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The intent's data names this app's package, so settings opens this app's own details.
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
    }

    @Test
    public void withoutPermissionItIsAskedFor() {
        tapLocation();
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void unsupportedOrWithoutAnActivityNothingOpens() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Navigating from the Application context with the permission granted still starts no
        // activity.
        NavigationHandler.CreateHandler("locationSettings", (String) null).navigate(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the location feature off, the tap starts nothing and shows the "Not supported"
        // toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, false);
        tapLocation();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
    }
}
