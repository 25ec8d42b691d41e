/*
 * Handles, on the job queue's background thread, each geofence intent queued by the broadcast
 * receiver. It rebuilds the GeofencingEvent, and it logs and drops any event that carries an
 * error. Otherwise it passes each triggering geofence's request ID to the event dispatcher. The
 * transition type is never checked, so every triggering geofence is dispatched the same way.
 */
package com.lanmetra.thechurchapp.api.geofencing;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.lanmetra.util.EventDispatcher;

public class GeofenceIntentService extends JobIntentService
{
    @Override
    protected void onHandleWork(Intent intent)
    {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        final String TAG = "GeofenceService";
        Log.d(TAG, String.format("%s started", TAG));

        // Log the error and stop if the event reports one.
        if (event.hasError())
        {
            Log.e(TAG, GeofenceStatusCodes.getStatusCodeString(event.getErrorCode()));
            return;
        }

        for(Geofence geofence : event.getTriggeringGeofences())
        {
            Log.d(TAG, String.format("%s executing trigger", TAG));
            final String triggerIdentifier = geofence.getRequestId();
            EventDispatcher.getInstance().handleTrigger(triggerIdentifier);
        }
    }

}
