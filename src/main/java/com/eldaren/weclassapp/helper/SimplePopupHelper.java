/*
 * Shows the popup_guide layout in a popup through the BasePopupWindow library, which obtains the
 * view from onCreateContentView.
 */
package com.eldaren.weclassapp.helper;

import android.content.Context;
import android.view.View;

import com.eldaren.weclassapp.R;

import razerdp.basepopup.BasePopupWindow;

public class SimplePopupHelper extends BasePopupWindow {

    public SimplePopupHelper(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_guide);
    }

}
