package com.blankj.utilcode.constant;

import android.Manifest;

/**
 * Stand-in for AndroidUtilCode's PermissionConstants (library not served): names of permission
 * groups, and the permissions each group stands for.
 */
public final class PermissionConstants {

    public static final String STORAGE = "android.permission-group.STORAGE";
    public static final String CAMERA = "android.permission-group.CAMERA";

    private PermissionConstants() {
    }

    /** The permissions of a group; a name that is no group stands for itself. */
    public static String[] getPermissions(String group) {
        switch (group) {
            case STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            default:
                return new String[]{group};
        }
    }
}
