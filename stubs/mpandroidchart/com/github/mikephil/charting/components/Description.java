package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description (library not served): a chart's title line. */
public class Description {

    private String text = "";
    private float textSize = 14f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** In dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
