/*
 * Holds the parent FrameLayout that a tool panel is added to, and can show that parent's fixed
 * content view again when the panel closes.
 */
package com.eldaren.weclassapp.Tools;

import android.view.View;
import android.widget.FrameLayout;

import com.eldaren.weclassapp.R;

public class BaseTool {

    private FrameLayout parentView;

    public BaseTool(FrameLayout parentView) {
        this.parentView = parentView;
    }

    public FrameLayout getParentView() {
        return parentView;
    }

    public void setParentView(FrameLayout parentView) {
        this.parentView = parentView;
    }

    /************
     * 设置ContentViewVisible
     *************/
    public void setContentViewVisible() {
        // The parent must contain a view with id fixed_content somewhere among its descendants.
        parentView.findViewById(R.id.fixed_content).setVisibility(View.VISIBLE);
    }
}
