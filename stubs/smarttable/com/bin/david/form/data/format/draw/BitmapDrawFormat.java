package com.bin.david.form.data.format.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for SmartTable's BitmapDrawFormat (library not served): a column whose cells show the
 * bitmap that getBitmap gives for the value, at imageWidth x imageHeight; nothing while it is null.
 */
public abstract class BitmapDrawFormat<T> {

    private final int imageWidth;
    private final int imageHeight;

    public BitmapDrawFormat(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /** value is the cell's text, position its row. */
    protected abstract Bitmap getBitmap(T t, String value, int position);

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** Draws the bitmap centred in rect. */
    public void draw(Canvas canvas, Rect rect, T t, String value, int position, Paint paint) {
        Bitmap bitmap = getBitmap(t, value, position);
        if (bitmap != null) {
            int left = rect.centerX() - imageWidth / 2;
            int top = rect.centerY() - imageHeight / 2;
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + imageWidth, top + imageHeight), paint);
        }
    }
}
