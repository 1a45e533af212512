package com.eldaren.weclassapp.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;

/**
 * Dialogs of the permission requests, shown on the activity on top: the reason for asking again,
 * and the way to the app's settings once a permission is denied for good.
 */
public class DialogHelper {

    /** Asks the user again after the positive button, and gives up after the negative one. */
    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        new AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setTitle("权限申请")
                .setMessage("此功能需要您授予相关权限，否则无法使用。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /** Offers the app's settings page, where permissions denied for good can be granted. */
    public static void showOpenAppSettingDialog() {
        final Activity activity = ActivityUtils.getTopActivity();
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("所需权限已被拒绝，请在应用设置中打开后重试。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
}
