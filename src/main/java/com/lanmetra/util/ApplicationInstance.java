package com.lanmetra.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.TriggerData;
import com.lanmetra.thechurchapp.handlers.common.GsonEnumAdapters;
import com.lanmetra.thechurchapp.handlers.common.GsonTypeAdapters;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The app's configuration, read once from the asset {@value #CONFIG_ASSET}.
 */
public class ApplicationInstance {
    public static final String CONFIG_ASSET = "app.json";
    private static ApplicationInstance currentInstance;

    public ColorPalette themePalette;
    public DisplayOptions displayOptions;
    /** The handler that the launcher opens. */
    public NavigationHandler home;
    public boolean pushEnabled;
    /** Where this device's push token is sent. */
    public String pushRegistrationUrl;
    public List<TriggerData> triggers;
    /**
     * Gson skips transient fields, so the JSON never sets this.
     */
    private final transient AuthManager authManager = new AuthManager();

    /** A builder that reads and writes the app's JSON: handlers by type, dates, URIs and enums. */
    public static GsonBuilder createGsonBuilder() {
        // Returned unbuilt so callers can register more adapters before create().
        return new GsonBuilder()
                .registerTypeAdapterFactory(GsonTypeAdapters.ADAPTER_FACTORY)
                .registerTypeAdapterFactory(GsonEnumAdapters.FACTORY);
    }

    public static Gson createGson() {
        return createGsonBuilder().create();
    }

    /**
     * Loaded on the first call; synchronized, so concurrent first callers still parse the asset
     * once.
     */
    public static synchronized ApplicationInstance getCurrentInstance() {
        if (currentInstance == null) {
            // Read as UTF-8, not the platform's default charset.
            try (Reader reader = new InputStreamReader(TheChurchApp.getAppContext().getAssets().open(CONFIG_ASSET), "UTF-8")) {
                currentInstance = createGson().fromJson(reader, ApplicationInstance.class);
            } catch (IOException e) {
                // currentInstance stays null, so the next call tries to read again.
                throw new IllegalStateException("The app's configuration can't be read", e);
            }
        }
        return currentInstance;
    }

    /** The configuration whose theme and display options the screens take. */
    public static ApplicationInstance getInstanceForTheming() {
        // The same object as getCurrentInstance(), loaded on first use.
        return getCurrentInstance();
    }

    public static ColorPalette getThemePalette() {
        return getInstanceForTheming().themePalette;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }
}
