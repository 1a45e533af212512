/*
 * Shows score statistics over the activity's fixed content, with a radio group switching a child
 * area between a per-student and a per-group score fragment. It reads the record id, scores, score
 * config, groups and the signed and unsigned student lists from its arguments and repacks them
 * into one Bundle shared by both children. The share button is forwarded to whichever child is
 * shown, and the back button removes this fragment and shows the fixed content again.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.R;

import java.util.ArrayList;

public class ScoreFragment extends Fragment implements View.OnClickListener {
    private View view;
    private int kclassRecId;
    private String scores;
    private String scoreConfig;
    private ImageView back_main;

    private RadioGroup score_group;
    private RadioButton score_single;
    private RadioButton score_team;
    private ArrayList<Student> unSignedStudents = new ArrayList<>();
    private ArrayList<Student> signedStudents = new ArrayList<>();
    private ArrayList<Student> allStudents = new ArrayList<>();
    private ArrayList<Group> groups = new ArrayList<>();

    private ScoreGroupFragment scoreGroupFragment;
    private ScoreStudentFragment scoreStudentFragment;
    /**
     * 0 while the student view is shown, 1 for the group view; onClick uses it to pick the share
     * target.
     */
    private int currentFrag = 0;
    private Bundle args;
    private FrameLayout parentView;
    private Button share_screen;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.layout_score_statics, container, false);
        // The container is assumed to be a FrameLayout; it is kept to find the fixed content when
        // going back.
        parentView = (FrameLayout)container;
        back_main = view.findViewById(R.id.back_main);
        back_main.setOnClickListener(this);

        Bundle bundleObject = getArguments();
        kclassRecId = bundleObject.getInt("kclassRecId",0);
        scores = bundleObject.getString("scores");
        scoreConfig = bundleObject.getString("scoreConfig");
        groups = (ArrayList<Group>) bundleObject.getSerializable("groups");
        signedStudents = bundleObject.getParcelableArrayList("signedStudents");
        unSignedStudents = bundleObject.getParcelableArrayList("unSignedStudents");
        // Signed students come first, then unsigned; addAll throws if either list is missing from
        // the arguments.
        allStudents.addAll(signedStudents);
        allStudents.addAll(unSignedStudents);

        score_group = view.findViewById(R.id.score_group);
        score_single = view.findViewById(R.id.score_single);
        score_team = view.findViewById(R.id.score_team);
        // One Bundle feeds both children, so they see the same record id, scores, config and
        // lists.
        args = new Bundle();
        args.putInt("kclassRecId", kclassRecId);
        args.putString("scores", scores);
        args.putString("scoreConfig", scoreConfig);
        args.putParcelableArrayList("signedStudents", signedStudents);
        args.putParcelableArrayList("unSignedStudents", unSignedStudents);
        args.putParcelableArrayList("groups", groups);
        score_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is matched against the two buttons' own ids.
                if (score_team.getId() == checkedId)
                {
                    initScoreGroupFragment();
                }else if (score_single.getId() == checkedId)
                {
                    initScoreStudentFragment();
                }

            }
        });

        share_screen = view.findViewById(R.id.share_screen);
        share_screen.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checking the button may already fire the listener and show the student view; the
        // explicit call below shows it again either way.
        score_single.setChecked(true);
        initScoreStudentFragment();
    }
    private void initScoreStudentFragment()
    {
        currentFrag = 0;
        // Each child is created once and reused on later switches; only its arguments are set
        // again.
        if (scoreStudentFragment == null)
        {
            scoreStudentFragment = new ScoreStudentFragment();
        }
        scoreStudentFragment.setArguments(args);
        // replace keeps a single child in score_container at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.score_container, scoreStudentFragment).commit();
    }

    private void initScoreGroupFragment()
    {
        currentFrag = 1;
        if (scoreGroupFragment == null)
        {
            scoreGroupFragment = new ScoreGroupFragment();
        }
        scoreGroupFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.score_container, scoreGroupFragment).commit();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_main:
            {
                // Removing this fragment alone does not reveal what lay under it; the fixed
                // content is made visible right after.
                getFragmentManager().beginTransaction().remove(this).commit();
                setContentViewVisible();
                break;
            }
            case R.id.share_screen:
            {
                // The share call goes to the child chosen last; a child is created only when its
                // tab was shown.
                if (currentFrag == 0)
                {
                    scoreStudentFragment.shareScreen();
                }else {
                    scoreGroupFragment.shareScreen();
                }
                break;
            }
        }
    }

    public void removeSubFragments()
    {
        // Does nothing unless both children have been created, i.e. unless the group view was
        // opened at least once.
        if (scoreStudentFragment == null || scoreGroupFragment == null)
        {
            return;
        }
        getChildFragmentManager().beginTransaction().remove(scoreStudentFragment).commit();
        getChildFragmentManager().beginTransaction().remove(scoreGroupFragment).commit();
    }
    private void setContentViewVisible()
    {
        View framerFixed = parentView.findViewById(R.id.fixed_content);
        framerFixed.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Children are removed before this fragment's own view is torn down.
        removeSubFragments();

        super.onDestroyView();
    }
}
