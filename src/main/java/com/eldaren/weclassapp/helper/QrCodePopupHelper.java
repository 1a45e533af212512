package com.eldaren.weclassapp.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldaren.weclassapp.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Popup in the middle of the screen showing the QR code image at the URL it is given, for when
 * no projection screen is used. A tap outside it or the back key closes it.
 */
public class QrCodePopupHelper extends BasePopupWindow {

    public QrCodePopupHelper(Context context, String qrImageUrl) {
        super(context);
        ImageView qrCode = (ImageView) getContentView().findViewById(R.id.qr_code_image);
        Glide.with(context).load(qrImageUrl).into(qrCode);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_qr_code);
    }
}
