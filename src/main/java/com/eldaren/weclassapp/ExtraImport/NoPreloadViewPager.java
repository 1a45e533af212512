package com.eldaren.weclassapp.ExtraImport;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager that holds only the current page: turning to a page destroys the one before and builds
 * the new one, and no neighbour is built ahead. HorizontalPagerAdapter relies on this, since its
 * player fields belong to the page built last.
 */
public class NoPreloadViewPager extends ViewGroup {

    private PagerAdapter mAdapter;
    private int mCurItem;
    private Object mCurObject;

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null && mCurObject != null) {
            mAdapter.startUpdate(this);
            mAdapter.destroyItem(this, mCurItem, mCurObject);
            mAdapter.finishUpdate(this);
            mCurObject = null;
        }
        mAdapter = adapter;
        mCurItem = 0;
        populate(mCurItem, 0);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** Out-of-range items are taken to the first or last page, as ViewPager does. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem && mCurObject != null) {
            return;
        }
        populate(item, smoothScroll ? Integer.signum(item - mCurItem) : 0);
    }

    /** Replaces the current page with the page at item; direction slides it in from that side. */
    private void populate(int item, int direction) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.startUpdate(this);
        if (mCurObject != null) {
            mAdapter.destroyItem(this, mCurItem, mCurObject);
            mCurObject = null;
        }
        mCurItem = item;
        if (mAdapter.getCount() > 0) {
            mCurObject = mAdapter.instantiateItem(this, item);
            mAdapter.setPrimaryItem(this, item, mCurObject);
        }
        mAdapter.finishUpdate(this);
        if (direction != 0 && getChildCount() > 0) {
            View page = getChildAt(getChildCount() - 1);
            page.setTranslationX(direction * getWidth());
            page.animate().translationX(0).setDuration(250).start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(getPaddingLeft(), getPaddingTop(),
                    r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }
}
