package com.lanmetra.util;

import java.io.File;

public class FileUtils {
    public static boolean fileExists(String path) {
        // False for a directory.
        return path != null && new File(path).isFile();
    }

    /**
     * @return the file's size in bytes; 0 for a null path or a missing file
     */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * @return the text after the last dot of the name, or "" when it has none
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // name must not be null. "a.tar.gz" gives "gz"; "dir.d/file" gives "" as the dot precedes
        // the slash.
        return (dot < 0 || dot < name.lastIndexOf('/')) ? "" : name.substring(dot + 1);
    }
}
