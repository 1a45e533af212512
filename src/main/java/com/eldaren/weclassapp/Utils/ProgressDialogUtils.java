/*
 * Shares one lazily created progress dialog across all callers. Show configures and displays it,
 * hide dismisses it, and destroy dismisses it and drops the reference so that the next call builds
 * a new one. The Context passed in is used only when the dialog is created.
 */
package com.eldaren.weclassapp.Utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ProgressDialogUtils {
    private static SweetAlertDialog mSweetAlertDialog;

    public static SweetAlertDialog getSweetAlertDialog(Context context) {
        if (mSweetAlertDialog == null) {
            mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        }

        return mSweetAlertDialog;
    }

    public static void showProgressDialog(Context context, String msg) {
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#00BF8C"));
        pDialog.setTitleText("");
        pDialog.showContentText(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public static void hideProgressDialog(Context context) {
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.dismiss();
    }

    public static void destoryProgressDialog(Context context) {
        if (mSweetAlertDialog != null) {
            mSweetAlertDialog.dismiss();
            mSweetAlertDialog = null;
        }
    }

    /**
     * Scales the sent fraction to the bar's maximum; for example, 250 of 1000 bytes with a max of
     * 100 gives 0.25 * 100 = 25. A fileSize of 0 makes the division Infinity, or NaN if sendSize
     * is also 0, and the int cast turns these into Integer.MAX_VALUE or 0.
     */
    public static void calcProgressToView(ProgressBar pb, long sendSize, long fileSize) {
        float num = (float) sendSize / fileSize;
        int result = (int) (num * pb.getMax());
        pb.setProgress(result);
    }

}
