package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidUtilCode's ActivityUtils (library not served): knows the application and
 * the activity on top. Its Provider, declared in the manifest, starts the tracking before the
 * first activity is created, as the library's own provider does; a Robolectric test sets it up
 * with Robolectric.setupContentProvider(ActivityUtils.Provider.class).
 */
public final class ActivityUtils {

    private static Application sApp;
    /** Living activities, the most recently resumed last. */
    private static final List<Activity> sActivities = new ArrayList<>();

    private ActivityUtils() {
    }

    static Application getApp() {
        return sApp;
    }

    /** The last resumed activity that is not finishing, or null. */
    public static Activity getTopActivity() {
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            if (!sActivities.get(i).isFinishing()) {
                return sActivities.get(i);
            }
        }
        return null;
    }

    private static void init(Application app) {
        if (sApp == app) {
            return;
        }
        sApp = app;
        sActivities.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sActivities.remove(activity);
                sActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Created by the system before the application: hands the application to ActivityUtils. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            init((Application) getContext().getApplicationContext());
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
