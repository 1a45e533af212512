package com.bin.david.form.listener;

import com.bin.david.form.data.column.ColumnInfo;

/** Stand-in for SmartTable's OnColumnClickListener (library not served): a column title clicked. */
public interface OnColumnClickListener {

    void onClick(ColumnInfo columnInfo);
}
