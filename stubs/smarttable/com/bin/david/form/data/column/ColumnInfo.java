package com.bin.david.form.data.column;

/** Stand-in for SmartTable's ColumnInfo (library not served): a clicked column title. */
public class ColumnInfo {

    public Column column;
    /** The title's text. */
    public String value;

    public ColumnInfo(Column column, String value) {
        this.column = column;
        this.value = value;
    }
}
