/*
 * Builds a vertical strip of TabViews from a TabAdapter and swaps fragments in one container
 * through the FragmentManager as tabs are picked. setupWithFragment must run before
 * setTabSelected, because the tab list starts empty and an index outside it throws. The strip is
 * rebuilt on each setup, which also resets mSelected and mAddedFragments. In fixed mode the strip
 * fills the viewport, and each tab's weight of 1 splits the height evenly. A fragment is added to
 * the container the first time its tab is selected, and after that it is only hidden and shown, so
 * it keeps its state. mAddedFragments records which fragments the manager already holds.
 */
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.TabView;

/**
 * Stand-in for VerticalTabLayout (q.rorbin.verticaltablayout), which no registry serves: a column
 * of tabs, each showing one fragment in a container. The attributes come through the committed
 * q.rorbin.verticaltablayout.R: indicator_color (default colorAccent), indicator_width,
 * indicator_corners, indicator_gravity (left, right or fill), tab_mode (fixed: the tabs share the
 * height; scrollable: each is tab_height high and the column scrolls) and tab_margin (the gap
 * between tabs).
 */
public class VerticalTabLayout extends ScrollView {

    private static final int TAB_MODE_FIXED = 10;

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }

    private final LinearLayout mTabStrip;
    private final int mIndicatorColor;
    private final int mIndicatorWidth;
    private final float mIndicatorCorners;
    private final int mIndicatorGravity;
    private final int mTabMode;
    private final int mTabHeight;
    private final int mTabMargin;
    private final List<TabView> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private final List<Fragment> mAddedFragments = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private List<Fragment> mFragments = new ArrayList<>();
    private int mSelected = -1;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTabLayout);
        mIndicatorColor = a.getColor(R.styleable.VerticalTabLayout_indicator_color,
                context.getResources().getColor(R.color.colorAccent));
        mIndicatorWidth = a.getDimensionPixelSize(R.styleable.VerticalTabLayout_indicator_width, dp(3));
        mIndicatorCorners = a.getDimension(R.styleable.VerticalTabLayout_indicator_corners, 0);
        mIndicatorGravity = a.getInt(R.styleable.VerticalTabLayout_indicator_gravity, Gravity.LEFT);
        mTabMode = a.getInt(R.styleable.VerticalTabLayout_tab_mode, TAB_MODE_FIXED);
        mTabHeight = a.getDimensionPixelSize(R.styleable.VerticalTabLayout_tab_height, dp(50));
        mTabMargin = a.getDimensionPixelSize(R.styleable.VerticalTabLayout_tab_margin, 0);
        a.recycle();
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFillViewport(mTabMode == TAB_MODE_FIXED);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per adapter position, tab i showing fragments[i] in the container. A second
     * call replaces the tabs and takes the fragments of the first out of the container. No tab is
     * selected until setTabSelected.
     */
    public void setupWithFragment(FragmentManager manager, int containerResId, List<Fragment> fragments, TabAdapter adapter) {
        if (mFragmentManager != null && !mAddedFragments.isEmpty()) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Fragment fragment : mAddedFragments) {
                transaction.remove(fragment);
            }
            transaction.commit();
        }
        mAddedFragments.clear();
        mFragmentManager = manager;
        mContainerId = containerResId;
        mFragments = fragments;
        mSelected = -1;
        mTabs.clear();
        mTabStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(getContext(), adapter.getIcon(i), adapter.getTitle(i), adapter.getBackground(i));
            tab.setIndicator(mIndicatorColor, mIndicatorWidth, mIndicatorCorners, mIndicatorGravity);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(position);
                }
            });
            LinearLayout.LayoutParams params = mTabMode == TAB_MODE_FIXED
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTabHeight);
            params.topMargin = i == 0 ? 0 : mTabMargin;
            mTabStrip.addView(tab, params);
            mTabs.add(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    public void setTabSelected(int position) {
        setTabSelected(position, true);
    }

    /**
     * Marks the tab and shows its fragment, hiding the others; notify says whether the listeners
     * are told (onTabReselected when it was already selected).
     */
    public void setTabSelected(int position, boolean notify) {
        TabView tab = mTabs.get(position);
        boolean reselected = position == mSelected;
        if (!reselected) {
            if (mSelected >= 0) {
                mTabs.get(mSelected).setChecked(false);
            }
            tab.setChecked(true);
            mSelected = position;
            showFragment(position);
        }
        if (notify) {
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                if (reselected) {
                    listener.onTabReselected(tab, position);
                } else {
                    listener.onTabSelected(tab, position);
                }
            }
        }
    }

    private void showFragment(int position) {
        if (mFragmentManager == null || position >= mFragments.size()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mAddedFragments) {
            transaction.hide(fragment);
        }
        Fragment fragment = mFragments.get(position);
        if (mAddedFragments.contains(fragment)) {
            transaction.show(fragment);
        } else {
            transaction.add(mContainerId, fragment);
            mAddedFragments.add(fragment);
        }
        transaction.commit();
    }
}
