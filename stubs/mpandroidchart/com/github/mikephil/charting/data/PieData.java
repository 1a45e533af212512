package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's PieData (library not served): a pie's one series. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
