package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's BarEntry (library not served): one bar at x, y high. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
