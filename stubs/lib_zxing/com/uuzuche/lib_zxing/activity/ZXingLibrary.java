package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/**
 * Stand-in for ZXingLibrary of lib_zxing (com.uuzuche.lib_zxing), which no registry serves. The
 * scanner sized its camera preview from the display; with no camera here there is nothing to set.
 */
public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
