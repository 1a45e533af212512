package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.constant.PermissionConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndroidUtilCode's PermissionUtils (library not served): checks runtime permissions
 * and asks the user for the missing ones through its own transparent PermissionActivity (declared
 * in the manifest), then calls back granted, or denied with the permissions denied forever
 * apart. Groups are taken apart into their permissions; only permissions that the manifest
 * declares are asked for.
 */
public final class PermissionUtils {

    private static final int REQUEST_CODE = 1;
    /** The request that the PermissionActivity on screen serves. */
    private static PermissionUtils sCurrent;

    private final List<String> mPermissions = new ArrayList<>();
    private final List<String> mGranted = new ArrayList<>();
    private final List<String> mDenied = new ArrayList<>();
    private final List<String> mDeniedForever = new ArrayList<>();
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;
    private ThemeCallback mThemeCallback;

    private PermissionUtils(String... permissions) {
        List<String> declared = declaredPermissions(ActivityUtils.getApp());
        for (String permission : permissions) {
            for (String each : PermissionConstants.getPermissions(permission)) {
                if (declared.contains(each) && !mPermissions.contains(each)) {
                    mPermissions.add(each);
                }
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback callback) {
        mThemeCallback = callback;
        return this;
    }

    /** Calls back at once when all are granted; else asks the user on the PermissionActivity. */
    public void request() {
        Application app = ActivityUtils.getApp();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED) {
                mGranted.add(permission);
            } else {
                mDenied.add(permission);
            }
        }
        if (mDenied.isEmpty()) {
            deliver();
            return;
        }
        sCurrent = this;
        Activity top = ActivityUtils.getTopActivity();
        Context from = top != null ? top : app;
        Intent intent = new Intent(from, PermissionActivity.class);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    private void deliver() {
        if (mFullCallback == null) {
            return;
        }
        if (mDenied.isEmpty()) {
            mFullCallback.onGranted(mGranted);
        } else {
            mFullCallback.onDenied(mDeniedForever, mDenied);
        }
    }

    private static List<String> declaredPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }

    public interface OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            /** true asks the user again, false gives up with the permissions still denied. */
            void again(boolean again);
        }
    }

    public interface FullCallback {

        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface ThemeCallback {

        void onActivityCreate(Activity activity);
    }

    /**
     * Shows the rationale first when the user has refused before, then the system's permission
     * dialog; finishes itself before the callback runs, so that dialogs of the callback show on
     * the activity below.
     */
    public static class PermissionActivity extends Activity {

        private PermissionUtils mRequest;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mRequest = sCurrent;
            if (mRequest == null) {
                finish();
                return;
            }
            if (mRequest.mThemeCallback != null) {
                mRequest.mThemeCallback.onActivityCreate(this);
            }
            if (mRequest.mOnRationaleListener != null && shouldShowRationale()) {
                mRequest.mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                    @Override
                    public void again(boolean again) {
                        if (again) {
                            askUser();
                        } else {
                            finishAndDeliver();
                        }
                    }
                });
            } else {
                askUser();
            }
        }

        private boolean shouldShowRationale() {
            for (String permission : mRequest.mDenied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    return true;
                }
            }
            return false;
        }

        private void askUser() {
            ActivityCompat.requestPermissions(this, mRequest.mDenied.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mRequest.mDenied.remove(permissions[i]);
                    mRequest.mGranted.add(permissions[i]);
                } else {
                    // Refused with "don't ask again": the system no longer offers a rationale.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        mRequest.mDeniedForever.add(permissions[i]);
                    }
                }
            }
            finishAndDeliver();
        }

        private void finishAndDeliver() {
            finish();
            if (sCurrent == mRequest) {
                sCurrent = null;
            }
            mRequest.deliver();
        }
    }
}
