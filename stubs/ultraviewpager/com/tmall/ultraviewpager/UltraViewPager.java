package com.tmall.ultraviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for UltraViewPager (com.tmall.ultraviewpager), which no registry serves. A served
 * support ViewPager does the paging, centred and as wide as the multi-screen share of this view,
 * with the neighbouring pages showing beside it. It can loop endlessly over the adapter's pages,
 * turn the page by itself at an interval, and show a row of dots for the pages.
 */
public class UltraViewPager extends FrameLayout {

    /** The pages scroll horizontally. */
    public enum ScrollMode { HORIZONTAL }

    /** The indicator's dots lie in a row. */
    public enum Orientation { HORIZONTAL }

    /** How many times the adapter's pages repeat in a loop; it starts in the middle. */
    private static final int LOOP_COPIES = 1000;

    private final ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private UltraViewPagerIndicator mIndicator;
    private boolean mInfiniteLoop;
    private float mMultiScreen = 1f;
    private double mItemRatio;
    private float mRatio;
    private int mMaxHeight;
    private boolean mAutoMeasureHeight;
    private int mAutoScrollInterval;

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            int count = pageCount();
            if (count > 0) {
                int next = mViewPager.getCurrentItem() + 1;
                if (next < mViewPager.getAdapter().getCount()) {
                    mViewPager.setCurrentItem(next, true);
                } else {
                    mViewPager.setCurrentItem(firstItem() + next % count, false);
                }
            }
            postDelayed(this, mAutoScrollInterval);
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        mViewPager = new ViewPager(context);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setScrollMode(ScrollMode scrollMode) {
    }

    /** Shows the adapter's pages from its first; a new adapter replaces the old pages. */
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        resetPages();
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        if (mInfiniteLoop != infiniteLoop) {
            mInfiniteLoop = infiniteLoop;
            resetPages();
        }
    }

    private void resetPages() {
        if (mAdapter == null) {
            return;
        }
        mViewPager.setAdapter(new LoopAdapter(mAdapter, mInfiniteLoop));
        mViewPager.setCurrentItem(firstItem(), false);
        updateIndicator();
    }

    private int pageCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /** Where the pager starts: the adapter's first page, in the middle of the loop when looping. */
    private int firstItem() {
        return mInfiniteLoop ? pageCount() * (LOOP_COPIES / 2) : 0;
    }

    /** Moves to the adapter's page at position; when looping, to its next copy onwards. */
    public void setCurrentItem(int position, boolean smoothScroll) {
        int count = pageCount();
        int item = position;
        if (mInfiniteLoop && count > 0) {
            int current = mViewPager.getCurrentItem();
            item = current - current % count + position;
            if (item < current) {
                item += count;
            }
        }
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    /** The adapter position of the page shown. */
    private int currentPage() {
        int count = pageCount();
        return count == 0 ? 0 : mViewPager.getCurrentItem() % count;
    }

    /** Turns to the next page every interval milliseconds until disableAutoScroll. */
    public void setAutoScroll(int interval) {
        mAutoScrollInterval = interval;
        removeCallbacks(mAutoScroll);
        postDelayed(mAutoScroll, interval);
    }

    public void disableAutoScroll() {
        removeCallbacks(mAutoScroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoScroll);
        super.onDetachedFromWindow();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    /** The share of this view's width that the centred page takes; the rest shows its neighbours. */
    public void setMultiScreen(float ratio) {
        mMultiScreen = ratio;
        requestLayout();
    }

    /** Width over height of a page, used with setAutoMeasureHeight. */
    public void setItemRatio(double ratio) {
        mItemRatio = ratio;
        requestLayout();
    }

    /** Width over height of this view. */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    /** The most height this view takes, in pixels. */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    /** Takes the height from the page width and the item ratio. */
    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        mAutoMeasureHeight = autoMeasureHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int pageWidth = (int) (width * mMultiScreen);
        if (mRatio > 0) {
            height = (int) (width / mRatio);
        }
        if (mAutoMeasureHeight && mItemRatio > 0) {
            height = (int) (pageWidth / mItemRatio);
        }
        if (mMaxHeight > 0) {
            height = Math.min(height, mMaxHeight);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mViewPager.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Adds the row of dots at the bottom; getIndicator styles it. */
    public void initIndicator() {
        if (mIndicator == null) {
            mIndicator = new UltraViewPagerIndicator(getContext());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            addView(mIndicator, params);
            updateIndicator();
        }
    }

    /** The indicator, once initIndicator has made it; null before. */
    public UltraViewPagerIndicator getIndicator() {
        return mIndicator;
    }

    private void updateIndicator() {
        if (mIndicator != null) {
            mIndicator.setPages(pageCount(), currentPage());
        }
    }

    /** The adapter's pages once, or repeated LOOP_COPIES times. */
    private static class LoopAdapter extends PagerAdapter {

        private final PagerAdapter mPages;
        private final boolean mLoop;

        LoopAdapter(PagerAdapter pages, boolean loop) {
            mPages = pages;
            mLoop = loop;
        }

        @Override
        public int getCount() {
            return mLoop ? mPages.getCount() * LOOP_COPIES : mPages.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mPages.instantiateItem(container, position % mPages.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mPages.destroyItem(container, position % mPages.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mPages.isViewFromObject(view, object);
        }
    }
}
