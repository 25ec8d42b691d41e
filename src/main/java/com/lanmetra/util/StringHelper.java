/*
 * String checks that tolerate null: two nulls count as equal, and null counts as empty.
 */
package com.lanmetra.util;

public class StringHelper {
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
