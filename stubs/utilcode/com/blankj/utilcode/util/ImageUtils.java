package com.blankj.utilcode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** Stand-in for AndroidUtilCode's ImageUtils (library not served): decodes and turns bitmaps. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** Null when the file is missing or no image. */
    public static Bitmap getBitmap(String filePath) {
        return StringUtils.isEmpty(filePath) ? null : BitmapFactory.decodeFile(filePath);
    }

    /** A new bitmap turned by degrees around (px, py). */
    public static Bitmap rotate(Bitmap src, int degrees, float px, float py) {
        if (src == null || degrees == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
