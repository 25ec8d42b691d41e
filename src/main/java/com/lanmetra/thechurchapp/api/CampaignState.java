/*
 * Keeps one boolean flag in the private "campaign" preferences, read as false until it is set.
 * apply() writes to disk in the background, but a later read in the same process already sees the
 * new value.
 */
package com.lanmetra.thechurchapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Whether the one install campaign has been handled, kept across starts.
 */
public class CampaignState {
    private static final String KEY = "campaignHandled";

    private static SharedPreferences preferences() {
        // Needs the application to be created first, since getAppContext reads its instance.
        return TheChurchApp.getAppContext().getSharedPreferences("campaign", Context.MODE_PRIVATE);
    }

    public static boolean isCampaignHandled() {
        return preferences().getBoolean(KEY, false);
    }

    public static void setCampaignHandled(boolean handled) {
        preferences().edit().putBoolean(KEY, handled).apply();
    }
}
