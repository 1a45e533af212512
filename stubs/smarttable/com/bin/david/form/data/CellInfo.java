package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

/**
 * Stand-in for SmartTable's CellInfo (library not served): one content cell, handed to the cell
 * background format. col counts the columns drawn (parents left out), row the rows as shown.
 */
public class CellInfo {

    public Object data;
    public int row;
    public int col;
    public Column column;
    /** The text the cell shows. */
    public String value;
}
