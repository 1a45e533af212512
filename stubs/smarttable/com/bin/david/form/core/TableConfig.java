/*
 * Keeps only some of the library's table options, as plain fields with chained setters. The
 * content and column title font styles that the library's TableConfig offers are absent here, so
 * SmartTable draws cells and titles in a default FontStyle.
 */
package com.bin.david.form.core;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;

/**
 * Stand-in for SmartTable's TableConfig (library not served): what a SmartTable shows and how.
 * Sizes are in pixels.
 */
public class TableConfig {

    private boolean showTableTitle = true;
    private FontStyle tableTitleStyle = new FontStyle();
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean fixedTitle;
    private int minTableWidth;
    private int columnTitleVerticalPadding = 10;
    private int columnTitleHorizontalPadding = 10;
    private BaseBackgroundFormat columnTitleBackground;
    private BaseCellBackgroundFormat<CellInfo> contentCellBackgroundFormat;

    public boolean isShowTableTitle() {
        return showTableTitle;
    }

    /** The table's name in a line above it. */
    public TableConfig setShowTableTitle(boolean showTableTitle) {
        this.showTableTitle = showTableTitle;
        return this;
    }

    public FontStyle getTableTitleStyle() {
        return tableTitleStyle;
    }

    public TableConfig setTableTitleStyle(FontStyle tableTitleStyle) {
        this.tableTitleStyle = tableTitleStyle;
        return this;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    /** A line of column letters, A, B, C, ..., above the titles. */
    public TableConfig setShowXSequence(boolean showXSequence) {
        this.showXSequence = showXSequence;
        return this;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }

    /** A column of row numbers at the left. */
    public TableConfig setShowYSequence(boolean showYSequence) {
        this.showYSequence = showYSequence;
        return this;
    }

    public boolean isFixedTitle() {
        return fixedTitle;
    }

    /** The titles stay at the top while the rows scroll. */
    public TableConfig setFixedTitle(boolean fixedTitle) {
        this.fixedTitle = fixedTitle;
        return this;
    }

    public int getMinTableWidth() {
        return minTableWidth;
    }

    /** Narrower tables widen their columns to this. */
    public TableConfig setMinTableWidth(int minTableWidth) {
        this.minTableWidth = minTableWidth;
        return this;
    }

    public int getColumnTitleVerticalPadding() {
        return columnTitleVerticalPadding;
    }

    public TableConfig setColumnTitleVerticalPadding(int columnTitleVerticalPadding) {
        this.columnTitleVerticalPadding = columnTitleVerticalPadding;
        return this;
    }

    public int getColumnTitleHorizontalPadding() {
        return columnTitleHorizontalPadding;
    }

    public TableConfig setColumnTitleHorizontalPadding(int columnTitleHorizontalPadding) {
        this.columnTitleHorizontalPadding = columnTitleHorizontalPadding;
        return this;
    }

    public BaseBackgroundFormat getColumnTitleBackground() {
        return columnTitleBackground;
    }

    public TableConfig setColumnTitleBackground(BaseBackgroundFormat columnTitleBackground) {
        this.columnTitleBackground = columnTitleBackground;
        return this;
    }

    public BaseCellBackgroundFormat<CellInfo> getContentCellBackgroundFormat() {
        return contentCellBackgroundFormat;
    }

    public TableConfig setContentCellBackgroundFormat(BaseCellBackgroundFormat<CellInfo> format) {
        this.contentCellBackgroundFormat = format;
        return this;
    }
}
