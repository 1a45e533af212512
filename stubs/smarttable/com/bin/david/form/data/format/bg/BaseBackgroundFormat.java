package com.bin.david.form.data.format.bg;

/** Stand-in for SmartTable's BaseBackgroundFormat (library not served): one fill colour. */
public class BaseBackgroundFormat {

    private final int color;

    public BaseBackgroundFormat(int color) {
        this.color = color;
    }

    public int getBackGroundColor() {
        return color;
    }
}
