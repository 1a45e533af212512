/*
 * Shows a deck of slides on a second display through a no-preload view pager backed by
 * HorizontalPagerAdapter. A caller on the main screen uses its methods to page through slides,
 * drive the adapter's media playback and set a timer text. onCreate builds the pager, adapter and
 * text view, so every other public method needs it to have run first. Page moves are checked with
 * getPageBoundary before the pager is told to scroll, and onStop releases the adapter's resources.
 */
package com.eldaren.weclassapp;

import android.app.Presentation;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

import com.eldaren.weclassapp.Adapter.HorizontalPagerAdapter;
import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.ExtraImport.NoPreloadViewPager;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.ArrayList;

public class RemoteMiracastPresentation extends Presentation {

    private final static String TAG = RemoteMiracastPresentation.class.getSimpleName();
    private NoPreloadViewPager noPreloadViewPager;
    private HorizontalPagerAdapter mHorizontalPagerAdapter;
    private Context mContext;
    /**
     * The same list the adapter gets; its size sets the page bounds used by getPageBoundary.
     */
    private ArrayList<SlideEntity> mSlideEntities;
    private TextView mTextField;

    public RemoteMiracastPresentation(Context outerContext, Display display, ArrayList<SlideEntity> slides) {
        super(outerContext, display);
        mContext = outerContext;
        mSlideEntities = slides;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_media_container);
        noPreloadViewPager = (NoPreloadViewPager) findViewById(R.id.hicvp);
        mHorizontalPagerAdapter = new HorizontalPagerAdapter(mContext, mSlideEntities);
        noPreloadViewPager.setAdapter(mHorizontalPagerAdapter);
        mTextField = (TextView) findViewById(R.id.text_timer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "Presentation onStop");
        releaseResource();
    }

    private enum PageRange {
        FIRST_PAGE,
        MIDDLE_PAGE,
        LAST_PAGE,
        OUT_RANGE
    }

    /**
     * Only indexes outside the list are refused; first, middle and last pages all scroll with
     * animation.
     */
    public void actionPlayTarget(int index) {
        if (getPageBoundary(index) != PageRange.OUT_RANGE) {
            noPreloadViewPager.setCurrentItem(index, true);
        } else {
            ToastUtils.showShort(mContext, "超出范围");
        }
    }

    public void actionPlayNext() {
        int current = noPreloadViewPager.getCurrentItem();
        if (getPageBoundary(current) != PageRange.LAST_PAGE) {
            noPreloadViewPager.setCurrentItem(current + 1, true);
        } else {
            ToastUtils.showShort(mContext, "已经是最后一页");
        }
    }

    public void actionPlayPre() {
        int current = noPreloadViewPager.getCurrentItem();
        if (getPageBoundary(current) != PageRange.FIRST_PAGE) {
            noPreloadViewPager.setCurrentItem(current - 1, true);
        } else {
            ToastUtils.showShort(mContext, "已经是第一页");
        }
    }

    /**
     * The checks run in order, so index 0 gives FIRST_PAGE before the last-page test is reached.
     * With five slides, 4 gives LAST_PAGE, 2 gives MIDDLE_PAGE, and 5 or -1 give OUT_RANGE.
     */
    private PageRange getPageBoundary(int index) {
        if (index == 0) {
            return PageRange.FIRST_PAGE;
        } else if (index == mSlideEntities.size() - 1) {
            return PageRange.LAST_PAGE;
        } else if (index < mSlideEntities.size() && index >= 0) {
            return PageRange.MIDDLE_PAGE;
        } else {
            return PageRange.OUT_RANGE;
        }
    }

    public void setmTextFieldContent(String mTextFieldContent) {
        this.mTextField.setText(mTextFieldContent);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setmTextFieldVisible(int visible) {
        this.mTextField.setVisibility(visible);
    }


    /**
     * Calls the adapter with the argument 0; the media methods below likewise pass straight to the
     * adapter and return what it returns.
     */
    public void actionPlayMedia() {
        mHorizontalPagerAdapter.play(0);
    }

    public boolean actionPauseMedia() {
        return mHorizontalPagerAdapter.pause();
    }

    public void actionStopMedia() {
        mHorizontalPagerAdapter.stop();
    }

    public MediaPlayer getMediaPlayerInstance() {
        return mHorizontalPagerAdapter.getMediaPlayer();
    }

    public void playWithProgress(int msec) {
        mHorizontalPagerAdapter.playWithProgress(msec);
    }

    public void releaseResource() {
        mHorizontalPagerAdapter.releaseResource();
    }

    public int getDuration() {
        return  mHorizontalPagerAdapter.getDuration();
    }

    public int getCurrentPosition() {
        return mHorizontalPagerAdapter.getCurrentPosition();
    }
}
