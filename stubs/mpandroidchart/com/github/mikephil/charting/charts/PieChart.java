package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart's PieChart (library not served): a slice for each entry, clockwise
 * from the top, labelled outside with its label, value and share; with a centre text, the middle
 * is left open for it.
 */
public class PieChart extends Chart<PieData> {

    private CharSequence centerText;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = getData().getDataSet();
        paint.setTextSize(dp(set.getValueTextSize()));
        float lineHeight = paint.descent() - paint.ascent();
        // room for two lines of label on each side
        float radius = Math.min(area.width() / 2 - dp(90), area.height() / 2 - 2 * lineHeight - dp(8));
        radius = Math.max(radius, Math.min(area.width(), area.height()) / 4);
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        float start = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = total > 0 ? 360f * e.getValue() / total : 360f / set.getEntryCount();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(total > 0 ? set.getColor(i) : Color.LTGRAY);
            canvas.drawArc(oval, start, sweep, true, paint);

            double middle = Math.toRadians(start + sweep / 2);
            float lx = cx + (float) Math.cos(middle) * (radius + dp(8));
            float ly = cy + (float) Math.sin(middle) * (radius + dp(8));
            paint.setColor(set.getValueTextColor());
            paint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            String share = total > 0 ? Math.round(100f * e.getValue() / total) + "%" : "0%";
            // Labels and values go outside the slices, with a share in percent, here;
            // MPAndroidChart draws them inside the slices and shows raw values unless
            // usePercentValues is set.
            canvas.drawText(e.getLabel() == null ? "" : e.getLabel(), lx, ly, paint);
            canvas.drawText(format(e.getValue()) + " (" + share + ")", lx, ly + lineHeight, paint);
            start += sweep;
        }

        // The hole is drawn only with a centre text here; MPAndroidChart's PieChart draws a hole
        // of half the radius by default.
        if (centerText != null && centerText.length() > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius * 0.25f);
            String text = centerText.toString();
            canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
