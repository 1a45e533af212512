/*
 * Shows the slides passed in its arguments in a looping horizontal pager, and keeps the hosting
 * preview activity and the shared remote presentation in step with the slide the user lands on.
 * onCreateView reads the slide list and start position, and onViewCreated builds the adapter,
 * plays the start slide and wires the listeners. Scroll-state callbacks note the real item while
 * settling and, once idle on a slide other than MyApplication's current index, play it locally and
 * remotely. Page selection switches the activity between image and media pages, and teardown
 * resets that state and releases videos.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayerStandard;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.github.clans.fab.FloatingActionButton;
import com.eldaren.weclassapp.Adapter.LocalHorizontalPagerAdapter;
import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.PreviewMiracastActivity;
import com.eldaren.weclassapp.R;

import java.util.ArrayList;

public class LocalPagerFragment extends Fragment {
    private final String TAG = LocalPagerFragment.class.getSimpleName();
    private FloatingActionButton btn_nav_back;
    private PreviewMiracastActivity previewMiracastActivity;
    private HorizontalInfiniteCycleViewPager horizontalInfiniteCycleViewPager;
    private LocalHorizontalPagerAdapter localHorizontalPagerAdapter;
    /**
     * Replaced in onCreateView by the list from the "slideEntities" argument, so this initial
     * empty list is not kept.
     */
    private ArrayList<SlideEntity> mSlideEntities = new ArrayList<>();          //幻灯片列表
    private int passPosition = 0;  //取得上一页传递过来的位置
    private int currentPosition = 0;    //目前的位置
    /**
     * Real slide index captured while a swipe settles, then compared on idle against
     * MyApplication's current index so landing back on the same slide does not replay it.
     */
    private int scanPosition = 0;
    /**
     * Set by onPageScrolled: true when the raw pager position rose, false when it fell.
     */
    private boolean direction = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_play_pager, container, false);

        Bundle bundleObject = getArguments();
        // getArguments() is dereferenced without a null check, so the fragment must be created
        // with a bundle holding the slide list and a position.
        mSlideEntities = (ArrayList<SlideEntity>)bundleObject.getSerializable("slideEntities") ;
        passPosition = bundleObject.getInt("position");
        btn_nav_back = (FloatingActionButton) view.findViewById(R.id.btn_nav_back);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewMiracastActivity = (PreviewMiracastActivity) getActivity();

        horizontalInfiniteCycleViewPager = (HorizontalInfiniteCycleViewPager) view.findViewById(R.id.hicvp);

        localHorizontalPagerAdapter = new LocalHorizontalPagerAdapter(getActivity(), mSlideEntities, previewMiracastActivity);

        horizontalInfiniteCycleViewPager.setAdapter(localHorizontalPagerAdapter);
        horizontalInfiniteCycleViewPager.setOffscreenPageLimit(0);

        // The remote presentation is a static field on MyApplication and may be null, so each
        // remote call in this class is guarded.
        if (MyApplication.remoteMiracastPresentation != null) {
            MyApplication.remoteMiracastPresentation.actionPlayTarget(passPosition);
        }

        // The index is set before actionPlaySlide, so the activity plays the slide passed in; for
        // example, position 3 opens on the fourth slide.
        previewMiracastActivity.setCurrentIndex(passPosition);
        previewMiracastActivity.actionPlaySlide();
        btn_nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewMiracastActivity.removeLocalFragment();

            }
        });

        horizontalInfiniteCycleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This is the raw pager position, not getRealItem, and direction changes only when
                // it differs from the last seen value.
                if (position > currentPosition) {
                    Log.e(TAG, "direction right");
                    direction = true;
                    currentPosition = position;
                } else if (position < currentPosition) {
                    Log.e(TAG, "direction left");
                    direction = false;
                    currentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", "" + horizontalInfiniteCycleViewPager.getRealItem());
                // getRealItem maps the looping pager's index back into the range of mSlideEntities
                // so the list can be indexed directly.
                int realItem = horizontalInfiniteCycleViewPager.getRealItem();
                String type = mSlideEntities.get(realItem).getType();
                // Nothing changes on the main page; otherwise videos are released only when
                // leaving a media page, before the new slide's type picks the page.
                if(previewMiracastActivity.currentPage != PreviewMiracastActivity.CurrentPage.MAIN_ACTIVITY_PAGE){
                    if (previewMiracastActivity.currentPage == PreviewMiracastActivity.CurrentPage.FRAG_MEDIA) {
                        JZVideoPlayerStandard.releaseAllVideos();
                    }
                    // type "10" is a picture slide
                    if (type.equals("10")) {

                        previewMiracastActivity.currentPage = PreviewMiracastActivity.CurrentPage.FRAG_IMAGE;
                    } else {
                        previewMiracastActivity.currentPage = PreviewMiracastActivity.CurrentPage.FRAG_MEDIA;
                    }
                    // Rebuilds the options menu so it matches the new image or media page.
                    previewMiracastActivity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // In a fling, SETTLING comes before IDLE, so scanPosition holds the target slide
                // when IDLE arrives; a drag that ends without settling keeps the earlier value.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    scanPosition = horizontalInfiniteCycleViewPager.getRealItem();
                } else if (state == ViewPager.SCROLL_STATE_IDLE && scanPosition != MyApplication.getCurrentIndex()) {
                    // A swiped page becomes the current slide, here and on the projector, as the
                    // previous and next buttons make it.
                    if (MyApplication.remoteMiracastPresentation != null) {
                        MyApplication.remoteMiracastPresentation.actionPlayTarget(scanPosition);
                    }
                    previewMiracastActivity.setCurrentIndex(scanPosition);
                    previewMiracastActivity.actionPlaySlide();
                }
            }
        });


    }


    public void actionPlayLocalSlide(int currentIndex){
        // Smooth scroll, so the page listeners above run as they would for a swipe.
        horizontalInfiniteCycleViewPager.setCurrentItem(currentIndex, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the page is MAIN_ACTIVITY_PAGE, onPageSelected no longer changes the page state if
        // it still fires.
        previewMiracastActivity.currentPage = PreviewMiracastActivity.CurrentPage.MAIN_ACTIVITY_PAGE;
        previewMiracastActivity.setFabVisible();
        previewMiracastActivity.invalidateOptionsMenu();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        // Remote media is stopped only when the adapter reports remote play and a presentation
        // exists; local videos are released in every case.
        if (localHorizontalPagerAdapter.isRemotePlay() && MyApplication.remoteMiracastPresentation != null) {
            MyApplication.remoteMiracastPresentation.actionStopMedia();
        }
        JZVideoPlayerStandard.releaseAllVideos();
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

}
