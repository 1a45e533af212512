package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (library not served): the entry the user touched, by
 * its series and its index there.
 */
public class Highlight {

    private final int dataSetIndex;
    private final int entryIndex;

    public Highlight(int dataSetIndex, int entryIndex) {
        this.dataSetIndex = dataSetIndex;
        this.entryIndex = entryIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getEntryIndex() {
        return entryIndex;
    }
}
