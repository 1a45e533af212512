package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** Stand-in for MPAndroidChart's ChartData (library not served): the series a chart draws. */
public abstract class ChartData<D extends DataSet<? extends Entry>> {

    private final List<D> dataSets;

    @SafeVarargs
    protected ChartData(D... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<D> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (D set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The largest y of all entries, 0 at least. */
    public float getYMax() {
        float max = 0f;
        for (D set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        return max;
    }
}
