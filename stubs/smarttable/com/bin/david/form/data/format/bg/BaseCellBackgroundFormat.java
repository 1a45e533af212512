package com.bin.david.form.data.format.bg;

/** Stand-in for SmartTable's BaseCellBackgroundFormat (library not served): a fill colour a cell. */
public abstract class BaseCellBackgroundFormat<T> {

    public abstract int getBackGroundColor(T t);
}
