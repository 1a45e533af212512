/*
 * Pairs a ProgressBar with a TextView, both found by id either in an activity or in an inflated
 * view such as a dialog's.
 */
package com.eldaren.weclassapp.Entities;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

//进度条视图类
public class TaskViews {
    public final ProgressBar progressBar;
    public final TextView infoTv;
    /**
     * The only mutable field; it is 0 until a caller sets it.
     */
    public int id = 0;

    //activity中的视图控件
    TaskViews(android.app.Activity activity, @IdRes int tvId, @IdRes int pbId) {
        // findViewById returns null for an id not in the layout, so either field can be null.
        progressBar = (ProgressBar) activity.findViewById(pbId);
        infoTv = (TextView) activity.findViewById(tvId);
    }

    //对话框中的视图控件
    public TaskViews(View v, @IdRes int tvId, @IdRes int pbId) {
        progressBar = (ProgressBar) v.findViewById(pbId);
        infoTv = (TextView) v.findViewById(tvId);
    }

}
