/*
 * Filters MyApplication.permissions down to the ones the given context has not been granted, and
 * returns them in the same order as that list.
 */
package com.eldaren.weclassapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionUtils {

    /** The runtime permissions of MyApplication.permissions (storage, camera) not yet granted. */
    public static String[] checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : MyApplication.permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array, never null, means every listed permission is already granted.
        return missing.toArray(new String[0]);
    }
}
