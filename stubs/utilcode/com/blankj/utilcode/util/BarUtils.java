package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/** Stand-in for AndroidUtilCode's BarUtils (library not served): shows or hides the system bars. */
public final class BarUtils {

    private static final int HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private BarUtils() {
    }

    public static void setStatusBarVisibility(Activity activity, boolean isVisible) {
        if (isVisible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setNavBarVisibility(Activity activity, boolean isVisible) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(isVisible ? flags & ~HIDE_NAVIGATION : flags | HIDE_NAVIGATION);
    }
}
