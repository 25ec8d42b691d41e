package com.lanmetra.util;

import android.net.Uri;

public class PathUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static boolean isAssetPath(String path) {
        return path != null && path.startsWith(ASSET_PREFIX);
    }

    /**
     * @return the path that AssetManager.open takes
     */
    public static String toAssetPath(String path) {
        return isAssetPath(path) ? path.substring(ASSET_PREFIX.length()) : path;
    }

    public static boolean isRelative(String path) {
        return Uri.parse(path).getScheme() == null;
    }

    public static Uri toAbsoluteUri(String path) {
        // A leading slash is dropped, so /www/a.html and www/a.html give the same asset URI.
        return Uri.parse(ASSET_PREFIX + (path.startsWith("/") ? path.substring(1) : path));
    }
}
