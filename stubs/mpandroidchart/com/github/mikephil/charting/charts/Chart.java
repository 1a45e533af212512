package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's Chart (library not served): a View that draws its data, a title
 * line above it and a legend of its named series below it; a touch picks an entry, at which the
 * marker view, if one is set, is drawn.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private T data;
    private final Description description = new Description();
    private MarkerView marker;
    private Highlight highlight;
    /**
     * The default here is a fixed Chinese text, while MPAndroidChart's Chart shows "No chart data
     * available." when no text is set.
     */
    private String noDataText = "暂无数据";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    protected float dp(float value) {
        return value * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = dp(8);
        RectF area = new RectF(getPaddingLeft() + pad, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(dp(14));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, area.centerX(), area.centerY(), paint);
            return;
        }
        // The description is drawn as a centred title above the data here; MPAndroidChart draws it
        // in the bottom right corner of the chart.
        if (description.getText() != null && !description.getText().isEmpty()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(description.getText(), area.centerX(), area.top - paint.ascent(), paint);
            area.top += paint.descent() - paint.ascent() + pad;
        }
        area.bottom -= drawLegend(canvas, area);
        drawData(canvas, area);
        if (marker != null && highlight != null) {
            DataSet<? extends Entry> set = data.getDataSets().get(highlight.getDataSetIndex());
            float[] point = getMarkerPosition(highlight);
            marker.refreshContent(set.getEntryForIndex(highlight.getEntryIndex()), highlight);
            marker.draw(canvas, point[0], point[1]);
        }
    }

    /** Draws a colour box and the label of each named series along the bottom; gives its height. */
    private float drawLegend(Canvas canvas, RectF area) {
        float box = dp(10);
        float x = area.left;
        boolean any = false;
        paint.setTextSize(dp(12));
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = area.bottom - paint.descent();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            any = true;
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            x += box + dp(4);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x, baseline, paint);
            x += paint.measureText(set.getLabel()) + dp(16);
        }
        return any ? paint.descent() - paint.ascent() + dp(8) : 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a marker a touch does nothing here, unlike MPAndroidChart, which highlights the
        // tapped value by default whether or not a marker is set.
        if (data == null || marker == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            highlight = getHighlight(event.getX(), event.getY());
            invalidate();
        }
        return true;
    }

    /** Draws the series inside area. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** The entry nearest to a touch, or null where the chart marks none. */
    protected Highlight getHighlight(float x, float y) {
        return null;
    }

    /** Where the highlighted entry was last drawn. */
    protected float[] getMarkerPosition(Highlight highlight) {
        return null;
    }

    /** A value as text: whole numbers without decimals, others with one. */
    protected static String format(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }
}
