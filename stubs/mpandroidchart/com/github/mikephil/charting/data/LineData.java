package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's LineData (library not served). */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
