/*
 * Shows groups as a carousel on a secondary display for random picking. onCreate builds an
 * UltraViewPager fed by RandomGroupAdapter and sets its layout, indicator and looping. startRandom
 * makes the pager advance on its own, endRandom stops it, and setCurrentPosition jumps to a chosen
 * group. The pager exists only after onCreate, so initAdapter must not be called before it, while
 * the three control methods simply do nothing until then.
 */
package com.eldaren.weclassapp.RemotePresention;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Display;

import com.eldaren.weclassapp.Adapter.RandomGroupAdapter;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.R;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;

import java.util.ArrayList;

public class RemoteRandomGroupPresentation extends Presentation {

    private  static final String TAG = RemoteRandomGroupPresentation.class.getSimpleName();
    private Context mContext;
    private UltraViewPager ultraViewPager;
    private PagerAdapter adapter;
    private ArrayList<Group> mGroups;

    public RemoteRandomGroupPresentation(Context outerContext, Display display, ArrayList<Group> groups) {
        super(outerContext, display);
        this.mContext = outerContext;
        this.mGroups = groups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_random_display);
        ultraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        initAdapter();
        // Indicator dots are green for the current page and white otherwise. Their radius of 5 dp
        // is converted to pixels for this display's density, for example 10 px at density 2.0.
        ultraViewPager.initIndicator();
        //set style of indicators
        ultraViewPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.GREEN)
                .setNormalColor(Color.WHITE)
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        //set the percentage of left & right item
        ultraViewPager.setMultiScreen(0.6f);
        //set the ratio between width and height
        ultraViewPager.setItemRatio(1.0d);
        ultraViewPager.setRatio(2.0f);
        ultraViewPager.setMaxHeight(800);
        ultraViewPager.setAutoMeasureHeight(true);
        //set whether infinite loop is enabled
        ultraViewPager.setInfiniteLoop(true);
        //in capture mode , the items will be in centre of view pager
        ultraViewPager.setPageTransformer(false, new UltraDepthScaleTransformer());
    }

    /**
     * Only stores the list; the pager keeps showing the old adapter's data until initAdapter is
     * called.
     */
    public void setmGroups(ArrayList<Group> mGroups) {
        this.mGroups = mGroups;
    }

    public void initAdapter() {
        // Each call builds a new adapter over the current mGroups and replaces the pager's
        // adapter.
        adapter = new RandomGroupAdapter(false, mContext ,mGroups);
        ultraViewPager.setAdapter(adapter);
    }

    /**
      大屏齐答设置当前组
     */
    public void setCurrentPosition(int position) {
        if (ultraViewPager != null) {
            ultraViewPager.setCurrentItem(position,true);
        }
    }

    /**
     * 开始随机
     */
    public void startRandom() {
        if (ultraViewPager != null) {
            // Turns the page every 100 ms. With the infinite loop set in onCreate, it cycles past
            // the last group back to the first until endRandom is called.
            ultraViewPager.setAutoScroll(100);
        }
    }

    /**
     * 结束随机
     */
    public void endRandom() {
        if (ultraViewPager != null) {
            ultraViewPager.disableAutoScroll();
        }
    }

}
