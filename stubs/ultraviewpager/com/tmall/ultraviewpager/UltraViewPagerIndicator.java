package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the page indicator of UltraViewPager (com.tmall.ultraviewpager), which no registry
 * serves: one dot per page in a row, the current page's in the focus colour.
 */
public class UltraViewPagerIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFocusColor = Color.WHITE;
    private int mNormalColor = Color.GRAY;
    private int mRadius;
    private int mCount;
    private int mCurrent;

    UltraViewPagerIndicator(Context context) {
        super(context);
        mRadius = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    /** Only a row of dots is drawn. */
    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        return this;
    }

    public UltraViewPagerIndicator setFocusColor(int focusColor) {
        mFocusColor = focusColor;
        invalidate();
        return this;
    }

    public UltraViewPagerIndicator setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        invalidate();
        return this;
    }

    /** The dots' radius in pixels. */
    public UltraViewPagerIndicator setRadius(int radius) {
        mRadius = radius;
        requestLayout();
        return this;
    }

    void setPages(int count, int current) {
        if (count != mCount) {
            mCount = count;
            requestLayout();
        }
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes three radii: its diameter and a radius of gap.
        setMeasuredDimension(mCount * 3 * mRadius, 4 * mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? mFocusColor : mNormalColor);
            canvas.drawCircle(mRadius * (3 * i + 1.5f), 2 * mRadius, mRadius, mPaint);
        }
    }
}
