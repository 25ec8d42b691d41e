package com.lanmetra.thechurchapp.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.Handler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

// Intercept the broadcast intent (if any) for an incoming SAP campaign
// be sure to leave this broadcast present to allow the Google Analytics framework to receive events
public class SapCampaignTrackingReceiver extends BroadcastReceiver
{
    /**
     * Handles at most one campaign for each CampaignState: the first referrer with utm_source
     * "lanmetra" queues its SAP handler.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Handler handler;

        // return if the app wasn't initialized
        if(TheChurchApp.getInstance() == null) return;

        String referralString = intent.getStringExtra("referrer");
        if(referralString != null)
        {
            // The referrer arrives as a bare query string, so a "?" is prepended for the sanitizer
            // to parse its parameters.
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(String.format("?%s", referralString));
            if(!CampaignState.isCampaignHandled() && "lanmetra".equalsIgnoreCase(sanitizer.getValue("utm_source")))
            {
                // The campaign is marked handled before decoding, so a utm_content that does not
                // decode still uses up the single campaign.
                CampaignState.setCampaignHandled(true);
                String base64SapHandler = sanitizer.getValue("utm_content");
                if((handler = NavigationHandler.getSapHandlerFromBase64String(base64SapHandler)) != null)
                {
                    NavigationHandler.queueSapHandler(handler);
                }
            }
        }

        // forward the message to the GA library
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
