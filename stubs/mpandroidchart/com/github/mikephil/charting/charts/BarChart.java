/*
 * Unlike MPAndroidChart's BarChart, this stub lets no one zoom, drag or scale the chart by touch,
 * which the library allows by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

/**
 * Stand-in for MPAndroidChart's BarChart (library not served): a bar for each entry, side by side
 * when there are several series, with its value on top.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSeries(Canvas canvas, RectF plot, float slot) {
        int sets = getData().getDataSets().size();
        // Several series share each slot side by side here, while MPAndroidChart's BarChart draws
        // them overlapping unless groupBars is called.
        float width = slot * 0.6f / sets;
        for (int s = 0; s < sets; s++) {
            BarDataSet set = getData().getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                PointF p = drawn.get(s).get(i);
                float left = p.x - slot * 0.3f + width * s;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, p.y, left + width, plot.bottom, paint);
                drawValue(canvas, set, set.getEntryForIndex(i), left + width / 2, p.y);
            }
        }
    }
}
