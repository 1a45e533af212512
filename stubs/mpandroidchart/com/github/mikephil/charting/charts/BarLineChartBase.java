/*
 * Unlike MPAndroidChart's BarLineChartBase, this stub has no zoom, drag or scaling by touch, which
 * the library enables by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarLineChartBase (library not served): the value axis from 0 at
 * the left with its grid, the x labels below, one slot for each x value 0, 1, 2, ..., and the
 * touch that picks the nearest drawn entry.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private static final int GRID_LINES = 4;
    private final XAxis xAxis = new XAxis();
    /** Where each entry was drawn, by series; the markers' anchors. */
    protected final List<List<PointF>> drawn = new ArrayList<>();

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        T data = getData();
        float step = niceStep(data.getYMax() / GRID_LINES);
        float top = step * GRID_LINES;
        int slots = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                slots = Math.max(slots, Math.round(set.getEntryForIndex(i).getX()) + 1);
            }
        }

        paint.setTextSize(dp(xAxis.getTextSize()));
        float textHeight = paint.descent() - paint.ascent();
        RectF plot = new RectF(area.left + paint.measureText(format(top)) + dp(6), area.top + textHeight,
                area.right, area.bottom - textHeight - dp(4));
        paint.setStrokeWidth(dp(1));
        paint.setTextAlign(Paint.Align.RIGHT);
        // Only a left value axis is drawn here; MPAndroidChart's bar and line charts also show a
        // right axis by default.
        for (int i = 0; i <= GRID_LINES; i++) {
            float y = plot.bottom - plot.height() * i / GRID_LINES;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(format(step * i), plot.left - dp(4), y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        float slot = plot.width() / Math.max(1, slots);
        paint.setTextAlign(Paint.Align.CENTER);
        // The x labels always sit below the plot here, while MPAndroidChart's XAxis is placed at
        // the top by default.
        for (int i = 0; i < slots; i++) {
            canvas.drawText(xAxis.getLabel(i), plot.left + slot * (i + 0.5f), area.bottom - paint.descent(), paint);
        }

        drawn.clear();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            List<PointF> points = new ArrayList<>();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                points.add(new PointF(plot.left + slot * (e.getX() + 0.5f), plot.bottom - plot.height() * e.getY() / top));
            }
            drawn.add(points);
        }
        drawSeries(canvas, plot, slot);
    }

    /** Draws each series at its points in drawn; slot is the width of one x value. */
    protected abstract void drawSeries(Canvas canvas, RectF plot, float slot);

    /** Draws an entry's value centred above (x, y). */
    protected void drawValue(Canvas canvas, DataSet<? extends Entry> set, Entry e, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(dp(set.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(format(e.getY()), x, y - dp(4) - paint.descent(), paint);
    }

    @Override
    protected Highlight getHighlight(float x, float y) {
        Highlight nearest = null;
        float best = Float.MAX_VALUE;
        for (int s = 0; s < drawn.size(); s++) {
            for (int i = 0; i < drawn.get(s).size(); i++) {
                PointF p = drawn.get(s).get(i);
                float distance = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
                if (distance < best) {
                    best = distance;
                    nearest = new Highlight(s, i);
                }
            }
        }
        return nearest;
    }

    @Override
    protected float[] getMarkerPosition(Highlight highlight) {
        PointF p = drawn.get(highlight.getDataSetIndex()).get(highlight.getEntryIndex());
        return new float[]{p.x, p.y};
    }

    /** 1, 2 or 5 times a power of ten, at least value (1 for nothing). */
    private static float niceStep(float value) {
        if (value <= 0) {
            return 1f;
        }
        float power = (float) Math.pow(10, Math.floor(Math.log10(value)));
        for (float factor : new float[]{1f, 2f, 5f}) {
            if (factor * power >= value) {
                return factor * power;
            }
        }
        return 10f * power;
    }
}
