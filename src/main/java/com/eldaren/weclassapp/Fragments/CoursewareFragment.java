/*
 * Shows the courses of a class record as cards in three columns and records the record id
 * app-wide. Tapping a card opens the chapter screen for that course, passing along the course id,
 * its name as the title, the class record id and the score config. An empty-state message stays
 * visible when there are no courses.
 */
package com.eldaren.weclassapp.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldaren.weclassapp.Adapter.CourseCardAdapter;
import com.eldaren.weclassapp.CourseChapterActivity;
import com.eldaren.weclassapp.Entities.CourseEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;

import java.util.ArrayList;

public class CoursewareFragment extends Fragment {

    private RecyclerView recyclerView;
    private CourseCardAdapter courseCardAdapter;
    private ArrayList<CourseEntity> courseEntities = new ArrayList<>();
    private TextView message;

    private int kclassRecId;
    private String scoreConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_courseware, container, false);

        Bundle bundleObject = getArguments();
        // Falls back to 0 when the id is absent from the arguments.
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        courseEntities = (ArrayList<CourseEntity>) bundleObject.getSerializable("courses");
        scoreConfig = bundleObject.getString("scoreConfig");

        // The app-wide current class record is set again each time this view is created.
        MyApplication.setCurrentKclassRecId(kclassRecId);

        message = view.findViewById(R.id.message);

        // The message stays visible when the course list is null or empty; it is hidden only when
        // there is at least one course.
        if (courseEntities != null && courseEntities.size() != 0) {
            message.setVisibility(View.INVISIBLE);
            container.removeView(message);
        }

        recyclerView = view.findViewById(R.id.class_recycler_view_courseware);
        recyclerView.setNestedScrollingEnabled(true);

        courseCardAdapter = new CourseCardAdapter(getActivity(), courseEntities);
        courseCardAdapter.setItemClickListener(new CourseCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes courseEntities, which is the same list the adapter
                // displays.
                CourseEntity courseEntity = courseEntities.get(position);

                Intent intent = new Intent(getActivity(), CourseChapterActivity.class);
                intent.putExtra("courseId", courseEntity.getId());
                intent.putExtra("actionBarTitle", courseEntity.getName());
                intent.putExtra("kclassRecId", kclassRecId);
                intent.putExtra("scoreConfig", scoreConfig);
                startActivity(intent);
            }
        });
        // A span count of 3 lays the course cards out in three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(courseCardAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
