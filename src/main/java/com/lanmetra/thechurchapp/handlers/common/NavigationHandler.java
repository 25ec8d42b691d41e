/*
 * Maps type names to handler classes and opens a handler's screen. Handlers come from
 * CreateHandler, from Gson through getHandlerClass, or from a base64 SAP string. navigate puts the
 * handler itself into the intent as a Parcelable. The parcel carries the class name, the handler's
 * JSON and its extras bundle, in that order. One SAP handler can be queued statically, and the
 * next activity that resumes opens it.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import com.google.gson.InstanceCreator;
import com.lanmetra.thechurchapp.HandlerActivity;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.locationSettings.LocationSettingsHandler;
import com.lanmetra.thechurchapp.handlers.sharing.TwitterHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.util.ApplicationInstance;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A handler that opens a screen. Handlers are made by their type name, the first word of
 * {@link #type}; the words after it are modifiers.
 */
public class NavigationHandler extends Handler implements Parcelable {
    public static final String EXTRA_HANDLER = "handler";
    /**
     * Keyed by the first word of a type; several names can map to the same class.
     */
    private static final Map<String, Class<? extends NavigationHandler>> TYPES = new HashMap<>();
    /**
     * Static and single, so queueing another handler replaces the pending one.
     */
    private static Handler queuedSapHandler;

    static {
        TYPES.put("internalBrowser", BrowserHandler.class);
        TYPES.put("externalBrowser", BrowserHandler.class);
        TYPES.put("pdf", BrowserHandler.class);
        TYPES.put("table", TableHandler.class);
        TYPES.put("twitter", TwitterHandler.class);
        TYPES.put("locationSettings", LocationSettingsHandler.class);
    }

    public Uri contentUri;
    /**
     * Being transient keeps this and extras out of the JSON. Extras travel in the parcel
     * separately; the fragment does not travel at all.
     */
    protected transient BaseHandlerFragment fragment;
    private transient Bundle extras = new Bundle();

    public static Class<? extends NavigationHandler> getHandlerClass(String type) {
        // Trims, splits on whitespace and takes the first word, so "  pdf fullscreen" looks up
        // "pdf".
        return type == null ? null : TYPES.get(type.trim().split("\\s+")[0]);
    }

    public static NavigationHandler CreateHandler(String type, Uri uri) {
        Class<? extends NavigationHandler> handlerClass = getHandlerClass(type);
        if (handlerClass == null) {
            Log.e("NavigationHandler", "No handler for type " + type);
            return null;
        }
        try {
            // Needs a public no-argument constructor; reflection failures become an unchecked
            // IllegalStateException.
            NavigationHandler handler = handlerClass.newInstance();
            handler.setType(type);
            handler.contentUri = uri;
            return handler;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static NavigationHandler CreateHandler(String type, String url) {
        // A null url gives a handler with no URI instead of a parse error.
        return CreateHandler(type, url != null ? Uri.parse(url) : null);
    }

    public static void navigate(String type, String url, Activity activity) {
        loadHandler("NavigationHandler", CreateHandler(type, url), activity);
    }

    public static void loadHandler(String tag, NavigationHandler handler, Activity activity) {
        if (handler == null) {
            Log.e(tag, "No handler to load");
            return;
        }
        handler.navigate(activity);
    }

    public static boolean isPDF(Uri uri) {
        // Only the path is checked, lower-cased, so "/a/B.PDF?x=1" counts because the query is not
        // part of the path.
        String path = uri.getPath();
        return path != null && path.toLowerCase().endsWith(".pdf");
    }

    /**
     * @return the handler whose JSON the URL-safe base64 string holds, or null
     */
    public static Handler getSapHandlerFromBase64String(String base64) {
        if (base64 == null) return null;
        try {
            // Any failure, whether in URL-safe base64 decoding or in reading the JSON, is logged
            // and gives null.
            String json = new String(Base64.decode(base64, Base64.URL_SAFE), "UTF-8");
            return ApplicationInstance.createGson().fromJson(json, Handler.class);
        } catch (Exception e) {
            Log.e("NavigationHandler", "Not a handler: " + base64, e);
            return null;
        }
    }

    /** Keeps the handler until the app next shows a screen, which then opens it. */
    public static void queueSapHandler(Handler handler) {
        queuedSapHandler = handler;
    }

    public static void openQueuedSapHandler(Activity activity) {
        Handler handler = queuedSapHandler;
        // Cleared before navigating, so the resume of the screen it opens finds nothing queued and
        // does not open it twice.
        queuedSapHandler = null;
        // Null, or a handler that is not a NavigationHandler, is dropped.
        if (handler instanceof NavigationHandler) {
            ((NavigationHandler) handler).navigate(activity);
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The value becomes an extra of the intent that opens the handler's screen. */
    public void setExtra(String key, String value) {
        extras.putString(key, value);
    }

    public BaseHandlerFragment getFragment() {
        return fragment;
    }

    public void resetFragment() {
        fragment = null;
    }

    public Class<?> getTargetActivityClass() {
        return HandlerActivity.class;
    }

    /** Shows the handler's fragment again, which loads its data anew. */
    @Override
    public boolean loadData() {
        // Returns false when there is no fragment or the fragment is not attached to an activity.
        if (fragment == null || !fragment.isAdded()) return false;
        fragment.onHandlerReady();
        return true;
    }

    public void navigate(Context context) {
        navigate(context, 0, 0);
    }

    /**
     * Opens the handler's activity; with a request code above 0, for a result.
     */
    public void navigate(Context context, int requestCode, int resultCode) {
        Intent intent = new Intent(context, getTargetActivityClass());
        // Goes in as a Parcelable, so the opened activity gets an instance rebuilt from the JSON,
        // not this object, and the fragment does not travel with it.
        intent.putExtra(EXTRA_HANDLER, this);
        intent.putExtras(extras);
        // With a request code of 0 or less, or a context that is not an Activity, it starts
        // normally instead.
        if (requestCode > 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void readFromParcel(Parcel in) {
        final NavigationHandler handler = this;
        // The InstanceCreator hands Gson this object, so the JSON fills the instance that CREATOR
        // already made instead of a new one.
        ApplicationInstance.createGsonBuilder().registerTypeAdapter(getClass(), new InstanceCreator<NavigationHandler>() {
            @Override
            public NavigationHandler createInstance(Type type) {
                return handler;
            }
        }).create().fromJson(in.readString(), getClass());
        // Reads in the order writeToParcel wrote: the class name (already read by CREATOR), then
        // the JSON, then the extras.
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getClass().getName());
        out.writeString(ApplicationInstance.createGson().toJson(this));
        out.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigationHandler> CREATOR = new Creator<NavigationHandler>() {
        @Override
        public NavigationHandler createFromParcel(Parcel in) {
            try {
                // The first string names the concrete class, so the right subclass is rebuilt; it
                // needs a public no-argument constructor.
                NavigationHandler handler = (NavigationHandler) Class.forName(in.readString()).newInstance();
                handler.readFromParcel(in);
                return handler;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public NavigationHandler[] newArray(int size) {
            return new NavigationHandler[size];
        }
    };
}
