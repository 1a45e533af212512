package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (library not served): each series as a line through
 * its entries, with a dot and the value at each.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSeries(Canvas canvas, RectF plot, float slot) {
        for (int s = 0; s < getData().getDataSets().size(); s++) {
            LineDataSet set = getData().getDataSets().get(s);
            List<PointF> points = drawn.get(s);
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    path.moveTo(points.get(i).x, points.get(i).y);
                } else {
                    path.lineTo(points.get(i).x, points.get(i).y);
                }
            }
            paint.setColor(set.getColor(0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            canvas.drawPath(path, paint);
            for (int i = 0; i < points.size(); i++) {
                paint.setStyle(Paint.Style.FILL);
                // Dots take the series' first colour here, while MPAndroidChart's LineDataSet
                // keeps its own circle colours, apart from setColors.
                paint.setColor(set.getColor(0));
                canvas.drawCircle(points.get(i).x, points.get(i).y, dp(3), paint);
                drawValue(canvas, set, set.getEntryForIndex(i), points.get(i).x, points.get(i).y);
            }
        }
    }
}
