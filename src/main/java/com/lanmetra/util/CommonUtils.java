/*
 * String, JSON, URL and number helpers that turn bad or missing input into false, null or 0
 * instead of throwing.
 */
package com.lanmetra.util;

import android.net.Uri;
import android.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.MalformedURLException;
import java.net.URL;

public class CommonUtils {
    public static boolean isNotEmpty(String value) {
        return StringHelper.isNotEmpty(value);
    }

    public static boolean isBlank(String value) {
        // Trimming makes whitespace-only strings count as blank, e.g. "  " gives true.
        return value == null || value.trim().length() == 0;
    }

    public static boolean hasText(String value) {
        return !isBlank(value);
    }

    /**
     * @return the member's string value, or null when it is missing or JSON null
     */
    public static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // getAsString turns a JSON number into its text, e.g. 3 becomes "3".
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }

    public static boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * @return the parsed URI, or null when the value is no URI with a scheme
     */
    public static Uri parseUri(String tag, String value) {
        if (isBlank(value)) return null;
        Uri uri = Uri.parse(value);
        // A value such as "/path/page" parses but has no scheme, so it is logged and rejected.
        if (uri.getScheme() == null) {
            Log.d(tag, "Not a URI: " + value);
            return null;
        }
        return uri;
    }

    public static int parseInt(String tag, String value) {
        try {
            // Trimming accepts " 42 "; null and non-numeric text both give 0, which can't be told
            // apart from a real zero.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            Log.d(tag, "Not a number: " + value);
            return 0;
        }
    }
}
