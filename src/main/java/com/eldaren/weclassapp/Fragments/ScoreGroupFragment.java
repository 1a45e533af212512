/*
 * Builds a bar chart of per-group score totals from the score JSON and student lists passed in the
 * fragment arguments, and can hand the same chart data to the projection screen. onCreateView
 * parses the scores into a map keyed by student id and makes sure every signed and unsigned
 * student has an entry. It then sums each group's members into one chart bar. The resulting Item
 * is kept in a field, so shareScreen depends on onCreateView having run first.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.Entities.StudentScore;
import com.eldaren.weclassapp.Entities.SubItem;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ChartUtils;
import com.eldaren.weclassapp.Utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreGroupFragment extends Fragment {

    private TextView message;

    private BarChart barChart;

    /**
     * Raw JSON object of StudentScore values keyed by student id; an empty value also leaves the
     * message view visible.
     */
    private String scores;

    private String scoreConfig;
    private int kclassRecId;
    /**
     * Chart model built in onCreateView and reused by shareScreen; it stays null until the view
     * has been created.
     */
    private Item item;
    private ArrayList<Student> unSignedStudents = new ArrayList<>();
    private ArrayList<Student> signedStudents = new ArrayList<>();
    /**
     * Signed students followed by unsigned ones; this is the set that every score-map entry is
     * checked against.
     */
    private ArrayList<Student> allStudents = new ArrayList<>();
    private ArrayList<Group> groups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_score_group, container, false);
        Bundle bundleObject = getArguments();
        scores = bundleObject.getString("scores");
        scoreConfig = bundleObject.getString("scoreConfig");
        groups = (ArrayList<Group>) bundleObject.getSerializable("groups");
        signedStudents = bundleObject.getParcelableArrayList("signedStudents");
        unSignedStudents = bundleObject.getParcelableArrayList("unSignedStudents");
        // Both list arguments must be present, since addAll on a null list throws
        // NullPointerException.
        allStudents.addAll(signedStudents);
        allStudents.addAll(unSignedStudents);
        Gson gson = new Gson();
        // Gson returns null for a null or empty scores string, which sends control to the else
        // branch that builds the map from scratch.
        Map<Integer, StudentScore> studentScoreMap = gson.fromJson(scores,
                new TypeToken<Map<Integer, StudentScore>>() {
                }.getType());
        // Make sure every student has an entry, with current name, number and avatar
        if (null != studentScoreMap) {
            for (Student student : allStudents) {
                // Missing students get a fresh entry with default scores, while existing entries
                // keep their parsed scores and only take the current details; a student listed
                // twice is simply refreshed twice.
                if (studentScoreMap.get(student.getId()) == null) {
                    StudentScore studentScore = new StudentScore();
                    studentScore.setStuId(student.getId());
                    studentScore.setStuNo(student.getStudentNo());
                    studentScore.setStuName(student.getName());
                    studentScore.setProfile(student.getPortrait());
                    studentScoreMap.put(student.getId(), studentScore);
                } else {
                    StudentScore studentScore = studentScoreMap.get(student.getId());
                    studentScore.setStuNo(student.getStudentNo());
                    studentScore.setStuName(student.getName());
                    studentScore.setProfile(student.getPortrait());
                }
            }
        } else {
            // With no parsed scores, each student still gets a blank entry so that group sums find
            // every known id.
            studentScoreMap = new HashMap<>();
            for (Student student : allStudents) {
                StudentScore studentScore = new StudentScore();
                studentScore.setStuId(student.getId());
                studentScore.setStuNo(student.getStudentNo());
                studentScore.setStuName(student.getName());
                studentScore.setProfile(student.getPortrait());
                studentScoreMap.put(student.getId(), studentScore);
            }
        }

        // One SubItem per group, in group order, becomes one bar of the chart.
        item = new Item();
        item.setiName(getActivity().getResources().getString(R.string.group_score));
        item.setType(20);
        item.setSubItems(new ArrayList<SubItem>());
        for (Group group : groups) {
            SubItem subItem = new SubItem();
            subItem.setDesc(group.getName());
            ArrayList<Student> students = group.getStuIds();
            for (Student student : students) {
                // Hits accumulate per member: members with score2 values of 3 and 5 give 3, then
                // 8, on top of the new SubItem's starting count.
                int curScore = subItem.getHits();
                StudentScore studentScore = studentScoreMap.get(student.getId());
                // Group members missing from both student lists have no map entry and add nothing.
                if (null != studentScore) {
                    subItem.setHits(studentScore.getScore2() + curScore);
                }

            }
            item.getSubItems().add(subItem);
        }

        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        ChartUtils.initBarChartConfig(getActivity(), barChart, item, false);

        message = (TextView) view.findViewById(R.id.message);
        // The message is hidden only when score JSON was supplied, so it still shows over a chart
        // of blank entries.
        if (!StringUtils.isEmpty(scores)) {
            message.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Wraps the chart Item in an OthersEntity and opens the projection activity with the
     * group-score title.
     */
    public void shareScreen() {
        OthersEntity othersEntity = new OthersEntity();
        othersEntity.setType(40);
        othersEntity.setResult(true);
        othersEntity.setChild(item);

        Intent intent = new Intent(getActivity(),
                ProjectionMiracastActivity.class);
        intent.putExtra("othersEntity", othersEntity);
        String msg = getActivity().getResources().getString(
                R.string.group_score);
        intent.putExtra("actionBarTitle", msg);
        getActivity().startActivity(intent);
    }

}
