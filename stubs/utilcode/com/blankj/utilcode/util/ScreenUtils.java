package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

/** Stand-in for AndroidUtilCode's ScreenUtils (library not served). */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Lets the activity's window cover the status bar. */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
