/*
 * A plain View that sizes and paints the whole table itself, laying it out again on each measure
 * and each draw. The library's SmartTable is generic in its row type (SmartTable<T>), unlike this
 * one. Every column title and cell here is measured and drawn in a default FontStyle, where the
 * library uses the column title and content styles set on its TableConfig.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.format.draw.BitmapDrawFormat;
import com.bin.david.form.data.format.title.TitleImageDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for SmartTable's SmartTable (library not served): a View that draws a TableData: the
 * table's name, column letters, column titles (parents above their children), the rows, sorted
 * by the sort column, with their backgrounds, texts and bitmaps, row numbers, and a count row
 * when a column counts. Fixed columns stay at the left, and with a fixed title the titles stay at
 * the top, while the rest scrolls under a finger; with zoom on, two fingers scale the table. A
 * tap on a title calls the column listener, a tap on a cell the row listener of the data.
 */
public class SmartTable extends View {

    private static final float MAX_SCALE = 3f;

    private final TableConfig config = new TableConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cellPadding;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private TableData tableData;
    private OnColumnClickListener onColumnClickListener;
    private boolean zoom;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    /** Titles and cells as last drawn, in view pixels, the topmost last. */
    private final List<Hit> hits = new ArrayList<>();

    // Sizes of the last layout, in table pixels (before scaling).
    private List<Object> rows;
    private List<Column> leaves;
    private float[] widths;
    private float seqWidth;
    private float titleHeight;
    private float xSeqHeight;
    private float levelHeight;
    private int depth;
    private float rowHeight;
    private boolean countRow;
    private float tableWidth;
    private float tableHeight;

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPadding = DensityUtils.dp2px(context, 6);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offsetX += distanceX;
                offsetY += distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                click(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                requestLayout();
                invalidate();
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
        if (!zoom && scale != 1f) {
            scale = 1f;
            requestLayout();
        }
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
        offsetX = 0;
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    public void setOnColumnClickListener(OnColumnClickListener onColumnClickListener) {
        this.onColumnClickListener = onColumnClickListener;
    }

    /** Sorts the rows by the column, largest first when reverse. */
    public void setSortColumn(Column column, boolean isReverse) {
        column.setReverseSort(isReverse);
        tableData.setSortColumn(column);
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void click(float x, float y) {
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (!hit.rect.contains(x, y)) {
                continue;
            }
            if (hit.row < 0) {
                if (onColumnClickListener != null) {
                    onColumnClickListener.onClick(new ColumnInfo(hit.column, hit.column.getColumnName()));
                }
            } else if (hit.row < rows.size() && tableData.getOnRowClickListener() != null) {
                tableData.getOnRowClickListener().onClick(hit.column, rows.get(hit.row), hit.col, hit.row);
            }
            return;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getSuggestedMinimumHeight();
        if (tableData != null) {
            layoutTable();
            height = (int) Math.ceil(tableHeight * scale);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** The rows as shown: sorted by the sort column, when there is one. */
    private List<Object> sortedRows() {
        List<Object> list = new ArrayList<Object>(tableData.getT());
        final Column sort = tableData.getSortColumn();
        if (sort != null) {
            Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    int result = compareValues(sort.getData(a), sort.getData(b));
                    return sort.isReverseSort() ? -result : result;
                }
            });
        }
        return list;
    }

    /** Empty values first, numbers by size, then by their own order or their text. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Sizes every part from the data. */
    private void layoutTable() {
        rows = sortedRows();
        leaves = tableData.getChildColumns();
        // Cell text is measured and drawn in a default FontStyle in this stub; the library uses
        // the content style from TableConfig.
        new FontStyle().fillPaint(paint);
        float textHeight = paint.descent() - paint.ascent();
        rowHeight = Math.max(textHeight + 2 * cellPadding, tableData.getMinHeight());
        widths = new float[leaves.size()];
        countRow = false;
        for (int i = 0; i < leaves.size(); i++) {
            Column column = leaves.get(i);
            float width = titleSize(column)[0] + 2 * config.getColumnTitleHorizontalPadding();
            BitmapDrawFormat format = column.getDrawFormat();
            if (format != null) {
                width = Math.max(width, format.getImageWidth() + 2 * cellPadding);
                rowHeight = Math.max(rowHeight, format.getImageHeight() + 2 * cellPadding);
            } else {
                for (Object row : rows) {
                    width = Math.max(width, paint.measureText(text(column, row)) + 2 * cellPadding);
                }
            }
            countRow |= column.isAutoCount();
            widths[i] = width;
        }
        float sum = fitParents(tableData.getColumns(), new int[1]);
        seqWidth = config.isShowYSequence() ? paint.measureText(String.valueOf(rows.size())) + 2 * cellPadding : 0;
        if (sum > 0 && seqWidth + sum < config.getMinTableWidth()) {
            float factor = (config.getMinTableWidth() - seqWidth) / sum;
            for (int i = 0; i < widths.length; i++) {
                widths[i] *= factor;
            }
            sum = config.getMinTableWidth() - seqWidth;
        }
        depth = depth(tableData.getColumns());
        levelHeight = 0;
        measureLevels(tableData.getColumns());
        xSeqHeight = config.isShowXSequence() ? textHeight + 2 * cellPadding : 0;
        titleHeight = 0;
        if (config.isShowTableTitle() && tableData.getTableName() != null && !tableData.getTableName().isEmpty()) {
            config.getTableTitleStyle().fillPaint(paint);
            titleHeight = paint.descent() - paint.ascent() + 2 * cellPadding;
        }
        tableWidth = seqWidth + sum;
        tableHeight = titleHeight + xSeqHeight + depth * levelHeight + (rows.size() + (countRow ? 1 : 0)) * rowHeight;
    }

    /** Widens a parent's children where its title needs more room; gives the columns' width. */
    private float fitParents(List<Column> columns, int[] next) {
        float total = 0;
        for (Column column : columns) {
            if (!column.isParent()) {
                total += widths[next[0]++];
                continue;
            }
            int first = next[0];
            float width = fitParents(column.getChildren(), next);
            float need = titleSize(column)[0] + 2 * config.getColumnTitleHorizontalPadding();
            int count = next[0] - first;
            if (need > width && count > 0) {
                for (int i = first; i < next[0]; i++) {
                    widths[i] += (need - width) / count;
                }
                width = need;
            }
            total += width;
        }
        return total;
    }

    private static int depth(List<Column> columns) {
        int depth = 1;
        for (Column column : columns) {
            if (column.isParent()) {
                depth = Math.max(depth, 1 + depth(column.getChildren()));
            }
        }
        return depth;
    }

    private void measureLevels(List<Column> columns) {
        for (Column column : columns) {
            levelHeight = Math.max(levelHeight, titleSize(column)[1] + 2 * config.getColumnTitleVerticalPadding());
            if (column.isParent()) {
                measureLevels(column.getChildren());
            }
        }
    }

    /** Width and height of a column's title, in the default style. */
    private float[] titleSize(Column column) {
        // Titles also use a default FontStyle here, not the library's column title style from
        // TableConfig.
        new FontStyle().fillPaint(paint);
        TitleImageDrawFormat format = tableData.getTitleDrawFormat();
        if (format != null) {
            int[] size = format.measure(column, paint);
            return new float[]{size[0], size[1]};
        }
        return new float[]{paint.measureText(column.getColumnName()), paint.descent() - paint.ascent()};
    }

    @SuppressWarnings("unchecked")
    private static String text(Column column, Object row) {
        return column.format(column.getData(row));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        hits.clear();
        if (tableData == null) {
            return;
        }
        layoutTable();
        offsetX = Math.max(0, Math.min(offsetX, tableWidth * scale - getWidth()));
        offsetY = Math.max(0, Math.min(offsetY, tableHeight * scale - getHeight()));
        float ox = offsetX / scale;
        float oy = offsetY / scale;
        float[] lefts = new float[leaves.size()];
        float x = seqWidth;
        float sticky = seqWidth;
        for (int i = 0; i < leaves.size(); i++) {
            lefts[i] = x - ox;
            if (leaves.get(i).isFixed()) {
                lefts[i] = Math.max(lefts[i], sticky);
                sticky = lefts[i] + widths[i];
            }
            x += widths[i];
        }
        float band = titleHeight + xSeqHeight + depth * levelHeight;
        float bandTop = config.isFixedTitle() ? 0 : -oy;

        canvas.save();
        canvas.scale(scale, scale);
        canvas.save();
        canvas.clipRect(0, bandTop + band, getWidth() / scale, getHeight() / scale);
        for (int r = 0; r < rows.size() + (countRow ? 1 : 0); r++) {
            float top = band + r * rowHeight - oy;
            if (top < getHeight() / scale && top + rowHeight > 0) {
                drawRow(canvas, r, top, lefts);
            }
        }
        canvas.restore();
        drawBand(canvas, bandTop, lefts);
        canvas.restore();
    }

    private void drawRow(Canvas canvas, int r, float top, float[] lefts) {
        boolean isCount = r == rows.size();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < leaves.size(); i++) {
                Column column = leaves.get(i);
                if (column.isFixed() != (pass == 1)) {
                    continue;
                }
                RectF rect = new RectF(lefts[i], top, lefts[i] + widths[i], top + rowHeight);
                if (isCount) {
                    drawCell(canvas, rect, Color.WHITE, column.isAutoCount() ? String.valueOf(count(column)) : "");
                    continue;
                }
                CellInfo info = new CellInfo();
                info.data = rows.get(r);
                info.row = r;
                info.col = i;
                info.column = column;
                Object value = column.getData(info.data);
                info.value = text(column, info.data);
                int color = config.getContentCellBackgroundFormat() == null ? Color.WHITE
                        : config.getContentCellBackgroundFormat().getBackGroundColor(info);
                BitmapDrawFormat format = column.getDrawFormat();
                drawCell(canvas, rect, color, format == null ? info.value : "");
                if (format != null) {
                    drawBitmap(canvas, format, rect, value, info.value, r);
                }
                hits.add(new Hit(rect, scale, column, i, r));
            }
        }
        if (seqWidth > 0) {
            drawCell(canvas, new RectF(0, top, seqWidth, top + rowHeight), Color.WHITE, isCount ? "" : String.valueOf(r + 1));
        }
    }

    @SuppressWarnings("unchecked")
    private void drawBitmap(Canvas canvas, BitmapDrawFormat format, RectF rect, Object value, String text, int row) {
        android.graphics.Rect bounds = new android.graphics.Rect();
        rect.round(bounds);
        format.draw(canvas, bounds, value, text, row, paint);
    }

    /** The filled cells of a column. */
    private int count(Column column) {
        int count = 0;
        for (Object row : rows) {
            if (!text(column, row).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /** Table name, column letters and column titles, fixed titles drawn again on top. */
    private void drawBand(Canvas canvas, float top, float[] lefts) {
        float width = Math.max(tableWidth, getWidth() / scale);
        if (titleHeight > 0) {
            RectF rect = new RectF(0, top, width, top + titleHeight);
            fill(canvas, rect, Color.WHITE);
            config.getTableTitleStyle().fillPaint(paint);
            drawText(canvas, rect, tableData.getTableName());
        }
        float y = top + titleHeight;
        if (xSeqHeight > 0) {
            for (int i = 0; i < leaves.size(); i++) {
                drawCell(canvas, new RectF(lefts[i], y, lefts[i] + widths[i], y + xSeqHeight), Color.WHITE, letters(i));
            }
            y += xSeqHeight;
        }
        drawTitles(canvas, tableData.getColumns(), 0, y, lefts, new int[1], false);
        drawTitles(canvas, tableData.getColumns(), 0, y, lefts, new int[1], true);
        if (seqWidth > 0) {
            fill(canvas, new RectF(0, top, seqWidth, top + titleHeight + xSeqHeight + depth * levelHeight), Color.WHITE);
        }
    }

    /** Draws the titles of one level and, below them, their children's; next counts the leaves. */
    private void drawTitles(Canvas canvas, List<Column> columns, int level, float top, float[] lefts, int[] next,
                            boolean fixedOnly) {
        for (Column column : columns) {
            int first = next[0];
            float bottom;
            if (column.isParent()) {
                bottom = top + levelHeight;
                drawTitles(canvas, column.getChildren(), level + 1, bottom, lefts, next, fixedOnly);
            } else {
                next[0]++;
                bottom = top + (depth - level) * levelHeight;
            }
            int last = next[0] - 1;
            if (last < first || (fixedOnly && !(column.isFixed() && !column.isParent()))) {
                continue;
            }
            RectF rect = new RectF(lefts[first], top, lefts[last] + widths[last], bottom);
            int color = config.getColumnTitleBackground() == null ? Color.WHITE
                    : config.getColumnTitleBackground().getBackGroundColor();
            drawCell(canvas, rect, color, "");
            new FontStyle().fillPaint(paint);
            if (tableData.getTitleDrawFormat() != null) {
                android.graphics.Rect bounds = new android.graphics.Rect();
                rect.round(bounds);
                tableData.getTitleDrawFormat().draw(canvas, column, bounds, paint);
            } else {
                drawText(canvas, rect, column.getColumnName());
            }
            hits.add(new Hit(rect, scale, column, first, -1));
        }
    }

    /** A, B, ..., Z, AA, AB, ... */
    private static String letters(int index) {
        String letters = "";
        for (int n = index + 1; n > 0; n = (n - 1) / 26) {
            letters = (char) ('A' + (n - 1) % 26) + letters;
        }
        return letters;
    }

    private void drawCell(Canvas canvas, RectF rect, int color, String text) {
        fill(canvas, rect, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        if (!text.isEmpty()) {
            new FontStyle().fillPaint(paint);
            drawText(canvas, rect, text);
        }
    }

    private void fill(Canvas canvas, RectF rect, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }

    private void drawText(Canvas canvas, RectF rect, String text) {
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    /** A title (row -1) or cell as drawn, in view pixels. */
    private static final class Hit {
        final RectF rect;
        final Column column;
        final int col;
        final int row;

        Hit(RectF drawn, float scale, Column column, int col, int row) {
            this.rect = new RectF(drawn.left * scale, drawn.top * scale, drawn.right * scale, drawn.bottom * scale);
            this.column = column;
            this.col = col;
            this.row = row;
        }
    }
}
