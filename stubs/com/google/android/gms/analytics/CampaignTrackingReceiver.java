/*
 * Stand-in for Google Analytics' CampaignTrackingReceiver, which no served play-services-analytics
 * offers beside play-services-location 16: the receiver that records an install's referrer.
 * It keeps the last referrer it was handed.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /**
     * This field exists only in the stub; the real receiver has no such field.
     */
    public static String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }
}
