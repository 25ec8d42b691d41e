/*
 * Does no parsing itself: it passes each geofence broadcast to GeofenceIntentService as job work
 * under job ID 1, distinct from the push service's 0, and reports RESULT_OK for ordered
 * broadcasts.
 */
package com.lanmetra.thechurchapp.api.geofencing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GeofenceBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String TAG = "GeofenceReceiver";
        Log.d(TAG, String.format("%s started", TAG));
        ComponentName component = new ComponentName(context.getPackageName(), GeofenceIntentService.class.getName());
        GeofenceIntentService.enqueueWork(context, component, 1, intent);

        if(isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
