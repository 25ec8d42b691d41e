/*
 * HTTP helpers: status checks, connection defaults and headers for HttpURLConnection, a header map
 * for WebView, and recognisers for the two app link shapes that carry a handler.
 */
package com.lanmetra.util;

import android.net.Uri;
import com.lanmetra.util.download.RequestParams;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.Header;

public class HttpUtils {
    /**
     * Used for both the connect and the read timeout, i.e. 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30000;

    public static boolean isErrorStatus(int status) {
        // Any status from 400 up counts, 5xx server errors included.
        return status >= 400;
    }

    public static boolean isAuthError(int status) {
        return status == 401 || status == 403;
    }

    public static void applyDefaults(URLConnection connection) {
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
    }

    public static void applyHeaders(List<Header> headers, HttpURLConnection connection) {
        // A null list means no extra headers, not an error.
        if (headers == null) return;
        for (Header header : headers) {
            // setRequestProperty replaces an earlier value of the same name, so for duplicate
            // names the last header wins.
            connection.setRequestProperty(header.getName(), header.getValue());
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * @return the request's headers as a map, as WebView.loadUrl takes them
     */
    public static Map<String, String> toSingleValueMap(RequestParams params) {
        Map<String, String> map = new HashMap<>();
        if (params != null && params.headers != null) {
            for (Header header : params.headers) {
                // For duplicate names, the later header's value replaces the earlier one in the
                // map.
                map.put(header.getName(), header.getValue());
            }
        }
        return map;
    }

    /** A link of the form sap://handler/&lt;base64 handler JSON&gt;. */
    public static boolean isSapUri(Uri uri) {
        return "sap".equalsIgnoreCase(uri.getScheme()) && uri.getLastPathSegment() != null;
    }

    /** A link of the form http(s)://host/sap/&lt;base64 handler JSON&gt;. */
    public static boolean isSapHttpUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && segments.size() == 2 && "sap".equals(segments.get(0));
    }
}
