package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.title.TitleImageDrawFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for SmartTable's TableData (library not served): the rows, the columns (a live list,
 * parents holding their children), the title format, the sort column and the row listener.
 */
public class TableData<T> {

    private final String tableName;
    private final List<T> t;
    private final List<Column> columns;
    private int minHeight;
    private TitleImageDrawFormat titleDrawFormat;
    private Column sortColumn;
    private OnRowClickListener<T> onRowClickListener;

    public TableData(String tableName, List<T> t, Column... columns) {
        this(tableName, t, new ArrayList<>(Arrays.asList(columns)));
    }

    protected TableData(String tableName, List<T> t, List<Column> columns) {
        this.tableName = tableName;
        this.t = t;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getT() {
        return t;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /** The columns that hold cells, left to right: parents give way to their children. */
    public List<Column> getChildColumns() {
        List<Column> leaves = new ArrayList<>();
        addLeaves(columns, leaves);
        return leaves;
    }

    private static void addLeaves(List<Column> columns, List<Column> leaves) {
        for (Column column : columns) {
            if (column.isParent()) {
                addLeaves(column.getChildren(), leaves);
            } else {
                leaves.add(column);
            }
        }
    }

    public int getMinHeight() {
        return minHeight;
    }

    /** The least height of a row, in pixels. */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public TitleImageDrawFormat getTitleDrawFormat() {
        return titleDrawFormat;
    }

    public void setTitleDrawFormat(TitleImageDrawFormat titleDrawFormat) {
        this.titleDrawFormat = titleDrawFormat;
    }

    public Column getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(Column sortColumn) {
        this.sortColumn = sortColumn;
    }

    public OnRowClickListener<T> getOnRowClickListener() {
        return onRowClickListener;
    }

    public void setOnRowClickListener(OnRowClickListener<T> onRowClickListener) {
        this.onRowClickListener = onRowClickListener;
    }

    public interface OnRowClickListener<T> {
        /** col counts the columns drawn, row the rows as shown; t is the row. */
        void onClick(Column column, T t, int col, int row);
    }
}
