package com.wa.sdk.common.utils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true for null and ""
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings such as " " are not empty.
        return str == null || str.length() == 0;
    }
}
