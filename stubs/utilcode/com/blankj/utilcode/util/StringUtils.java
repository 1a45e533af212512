package com.blankj.utilcode.util;

/** Stand-in for AndroidUtilCode's StringUtils (library not served). */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
