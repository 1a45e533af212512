/*
 * Shows a class's scores in a dialog with two pages, one for individual students and one for
 * groups, under a tab strip. The dialog's arguments are copied unchanged into a single Bundle that
 * both page fragments share. The pager adds each page to the child fragment manager the first time
 * it is asked for and never removes it. The share button forwards to whichever page is showing.
 * The window width is set to 80% of the display when the dialog starts and again each time it
 * resumes.
 */
package com.eldaren.weclassapp.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.app.DialogFragment;
import android.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.CourseEntity;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityScoreFragment extends DialogFragment {


    private View view;
    private TabLayout score_tab;
    ViewPager mViewPager;
    List<Fragment> mFragment;
    List<String> mTitle;

    private ArrayList<CourseEntity>courseEntities = new ArrayList<>();
    private String scores;
    private String scoreConfig;
    private int kclassRecId;
    private ArrayList<Student> unSignedStudents = new ArrayList<>();
    private ArrayList<Student> signedStudents = new ArrayList<>();
    private ArrayList<Student> allStudents = new ArrayList<>();
    private ArrayList<Group> groups = new ArrayList<>();
    private TextView message;
    private Button share_screen;
    /**
     * Set on each share click from the pager's current page; 0 is the student page.
     */
    private int currentFragPos = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_score, container, false);

        Bundle bundleObject = getArguments();
        // kclassRecId falls back to 0 when absent; the strings and lists are taken as given and
        // may be null.
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        scores = bundleObject.getString("scores");
        scoreConfig = bundleObject.getString("scoreConfig");
        groups = (ArrayList<Group>) bundleObject.getSerializable("groups");
        signedStudents = bundleObject.getParcelableArrayList("signedStudents");
        unSignedStudents = bundleObject.getParcelableArrayList("unSignedStudents");
        // allStudents holds the signed students first, then the unsigned ones; both lists must be
        // in the arguments, since addAll on a null list throws.
        allStudents.addAll(signedStudents);
        allStudents.addAll(unSignedStudents);
        score_tab = view.findViewById(R.id.score_tab);

        score_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("tag", "onTabSelected");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager = view.findViewById(R.id.score_pager);


        // Title i labels fragment i, so mTitle and mFragment must keep the same order and length.
        mTitle = new ArrayList<>();
        mTitle.add("个人");
        mTitle.add("小组");

        // Both pages receive this same Bundle instance, so each sees the same class id, scores,
        // config and lists.
        Bundle args = new Bundle();
        args.putInt("kclassRecId", kclassRecId);
        args.putString("scores", scores);
        args.putString("scoreConfig", scoreConfig);
        args.putParcelableArrayList("signedStudents", signedStudents);
        args.putParcelableArrayList("unSignedStudents", unSignedStudents);
        args.putParcelableArrayList("groups", groups);

        mFragment = new ArrayList<>();

        // Declared final so the share button's listener can reach both pages directly.
        final ScoreStudentFragment scoreStudentFragment = new ScoreStudentFragment();
        final ScoreGroupFragment scoreGroupFragment = new ScoreGroupFragment();

        mFragment.add(scoreStudentFragment);
        mFragment.add(scoreGroupFragment);

        scoreStudentFragment.setArguments(args);
        scoreGroupFragment.setArguments(args);

        // The pages are the framework fragments built above, added to the child fragment manager
        // inside the pager the first time the pager asks for them.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                Fragment fragment = mFragment.get(position);
                // The isAdded check stops a page being added twice when the pager asks for it
                // again. commitNow runs the transaction at once, so the fragment's view exists
                // before isViewFromObject compares it.
                if (!fragment.isAdded())
                    getChildFragmentManager().beginTransaction().add(pager.getId(), fragment).commitNow();
                return fragment;
            }

            // Left empty, so a page's fragment stays added and keeps its view after the pager lets
            // go of it.
            @Override
            public void destroyItem(ViewGroup pager, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                // A pager view belongs to a page only when it is that fragment's root view.
                return ((Fragment) object).getView() == page;
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitle.get(position);
            }
        });

        // Tabs take their text from getPageTitle, and picking a tab moves the pager to that page.
        score_tab.setupWithViewPager(mViewPager);

        // With only two pages, a limit of 2 keeps both instantiated at all times.
        mViewPager.setOffscreenPageLimit(2);

        message = view.findViewById(R.id.message);

        // The message is hidden only when scores has content; with null or empty scores it stays
        // visible.
        if (!StringUtils.isEmpty(scores)) {
            message.setVisibility(View.GONE);
        }

        share_screen = view.findViewById(R.id.share_screen);

        share_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentFragPos = mViewPager.getCurrentItem();

                // Index 0 goes to the student page; any other index goes to the group page.
                if (currentFragPos == 0) {
                    scoreStudentFragment.shareScreen();
                } else {
                    scoreGroupFragment.shareScreen();
                }

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // The width is 80% of the display width, truncated by the int cast; for example, 1080 px
        // gives 864.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Repeats the 80% width from onResume, applied after the dialog has been started.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);
    }
}
