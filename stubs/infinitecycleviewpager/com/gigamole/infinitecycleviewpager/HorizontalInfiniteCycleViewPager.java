package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for HorizontalInfiniteCycleViewPager (com.gigamole.infinitecycleviewpager), which no
 * registry serves. The served support ViewPager does the paging; its pages are the adapter's own
 * positions, so the real item is the current one.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The adapter position of the page shown. */
    public int getRealItem() {
        return getCurrentItem();
    }
}
