package com.blankj.utilcode.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for AndroidUtilCode's LogUtils (library not served): writes its arguments to
 * android.util.Log at debug level, tagged with the calling class.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object... contents) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1);
        String message = contents.length == 1 ? String.valueOf(contents[0]) : Arrays.toString(contents);
        Log.d(tag, message);
    }
}
