/*
 * Forwards each received intent unchanged to PushIntentService as job work under job ID 0, then
 * marks ordered broadcasts RESULT_OK so that later receivers see success.
 */
package com.lanmetra.thechurchapp.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ComponentName component = new ComponentName(context.getPackageName(), PushIntentService.class.getName());
        PushIntentService.enqueueWork(context, component, 0, intent);

        if(isOrderedBroadcast()){
            setResultCode(Activity.RESULT_OK);
        }
    }
}
