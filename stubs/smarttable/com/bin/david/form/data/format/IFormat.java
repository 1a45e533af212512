package com.bin.david.form.data.format;

/** Stand-in for SmartTable's IFormat (library not served): the text a cell shows for a value. */
public interface IFormat<T> {

    String format(T t);
}
