package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/** Stand-in for MPAndroidChart's XAxis (library not served): the labels under the x values. */
public class XAxis {

    private IndexAxisValueFormatter formatter;
    private float textSize = 12f;

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** The label at x, or the number itself when no formatter is set. */
    public String getLabel(float x) {
        if (formatter != null) {
            return formatter.getFormattedValue(x);
        }
        return x == Math.round(x) ? String.valueOf(Math.round(x)) : String.valueOf(x);
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
