package com.bin.david.form.data.style;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Stand-in for SmartTable's FontStyle (library not served): size (px) and colour of a text. The
 * default size, 14sp until set, is the one of every table's column titles and cells.
 */
public class FontStyle {

    private static int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
            Resources.getSystem().getDisplayMetrics());
    private final int textSize;
    private final int textColor;

    /** The default size, and dark grey. */
    public FontStyle() {
        this(defaultTextSize, Color.rgb(0x44, 0x44, 0x44));
    }

    public FontStyle(int textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public static void setDefaultTextSize(int textSize) {
        defaultTextSize = textSize;
    }

    public void fillPaint(Paint paint) {
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }
}
