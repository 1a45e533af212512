package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for SlantedTextView (com.haozhang.lib), which no registry serves: a corner label. It
 * draws a band slanted at 45 degrees across its top-left corner, in the given colour, with the text
 * along the band.
 */
public class SlantedTextView extends View {

    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mBand = new Path();
    private String mText = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBandPaint.setColor(Color.GRAY);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SlantedTextView setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
        return this;
    }

    public SlantedTextView setSlantedBackgroundColor(int color) {
        mBandPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The band lies between the diagonals x + y = outer - thickness and x + y = outer.
        float outer = Math.min(getWidth(), getHeight());
        float thickness = outer * 0.4f;
        float inner = outer - thickness;
        mBand.reset();
        mBand.moveTo(inner, 0);
        mBand.lineTo(outer, 0);
        mBand.lineTo(0, outer);
        mBand.lineTo(0, inner);
        mBand.close();
        canvas.drawPath(mBand, mBandPaint);

        mTextPaint.setTextSize(thickness * 0.45f);
        float middle = (inner + outer) / 2;
        canvas.save();
        canvas.rotate(-45, middle / 2, middle / 2);
        float baseline = middle / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, middle / 2, baseline, mTextPaint);
        canvas.restore();
    }
}
