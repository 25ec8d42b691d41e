package com.lanmetra.util;

import android.net.Uri;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeaderUtils {
    /**
     * Group 2 is a quoted value, group 3 a bare one; a scheme word like Bearer has no '=' and is
     * skipped.
     */
    private static final Pattern AUTH_PARAM = Pattern.compile("([\\w-]+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    public static boolean isNullOrEmpty(String value) {
        return StringHelper.isEmpty(value);
    }

    /**
     * Compares two URLs, ignoring a trailing slash and the fragment.
     */
    public static boolean urlsMatch(String a, String b) {
        // Two nulls match; one null never does.
        if (a == null || b == null) return a == b;
        return normalize(a).equals(normalize(b));
    }

    private static String normalize(String url) {
        String value = Uri.parse(url).buildUpon().fragment(null).build().toString();
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * @return the header's value, whatever the case of its name, or null
     */
    public static String getHeader(String name, Map<String, String> headers) {
        if (headers == null) return null;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // If two keys differ only in case, the map's iteration order decides which wins.
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the parameters of a WWW-Authenticate header, such as error="invalid_token".
     * @return the parameters by name; empty, never null
     */
    public static Map<String, String> parseAuthenticateHeader(String header) {
        Map<String, String> params = new HashMap<>();
        if (header == null) return params;
        Matcher matcher = AUTH_PARAM.matcher(header);
        while (matcher.find()) {
            // A repeated name keeps its last value.
            params.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        return params;
    }
}
