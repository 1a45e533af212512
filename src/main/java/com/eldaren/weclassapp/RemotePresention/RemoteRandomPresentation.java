/*
 * Shows the students passed in as a carousel on a secondary display for picking one at random.
 * onCreate builds an UltraViewPager over UltraPagerAdapter and styles it. startRandom and
 * endRandom start and stop automatic paging, and setCurrentPosition moves to a given student.
 * Calling setmSignedStudents and then initAdapter swaps in a new list; this needs onCreate to have
 * run, because initAdapter uses the pager without a null check.
 */
package com.eldaren.weclassapp.RemotePresention;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Display;

import com.eldaren.weclassapp.Adapter.UltraPagerAdapter;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.R;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;

import java.util.ArrayList;

public class RemoteRandomPresentation extends Presentation {

    private  static final String TAG = RemoteRandomPresentation.class.getSimpleName();
    private Context mContext;
    private UltraViewPager ultraViewPager;
    private PagerAdapter adapter;
    private ArrayList<Student> mSignedStudents;

    public RemoteRandomPresentation(Context outerContext, Display display,ArrayList<Student> mSignedStudents) {
        super(outerContext, display);
        this.mContext = outerContext;
        this.mSignedStudents=mSignedStudents;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remote_random_display);
        ultraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);

        // The adapter is built inline here from the constructor's list; initAdapter repeats the
        // same two steps for a later list.
        adapter = new UltraPagerAdapter(false,mContext, mSignedStudents);
        ultraViewPager.setAdapter(adapter);

        // Indicator dots are green for the current student and white otherwise. Their 5 dp radius
        // becomes 15 px at density 3.0.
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
     * Only replaces the field. The pager still shows the old list until initAdapter builds a new
     * adapter.
     */
    public void setmSignedStudents(ArrayList<Student> mSignedStudents) {
        this.mSignedStudents = mSignedStudents;
    }

    public void initAdapter() {
        adapter = new UltraPagerAdapter(false, mContext , mSignedStudents);
        ultraViewPager.setAdapter(adapter);
    }

    /**
      大屏随机设置当前项
     */
    public void setCurrentPosition(int position) {
        // Animated jump to the given index. Before onCreate the pager is null and the call is
        // ignored.
        if (ultraViewPager != null) {
            ultraViewPager.setCurrentItem(position,true);
        }
    }

    /**
     * 开始随机
     */
    public void startRandom() {
        // Advances one page every 100 ms, looping endlessly because infinite loop was enabled in
        // onCreate.
        if (ultraViewPager != null) {
            ultraViewPager.setAutoScroll(100);
        }
    }

    /**
     * 结束随机
     */
    public void endRandom() {
        // Stops automatic paging; the pager stays on whatever page it had reached.
        if (ultraViewPager != null) {
            ultraViewPager.disableAutoScroll();
        }
    }

}
