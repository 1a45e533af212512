/*
 * Shows the activities passed in the arguments as cards in a three-column grid. Tapping a card
 * opens AssessmentActivity for that activity. The kclassRecId from the arguments is stored in
 * MyApplication, passed to the adapter and added to each intent. The empty-list message is hidden
 * only when the list has items.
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

import com.eldaren.weclassapp.Adapter.ActivityCardAdapter;
import com.eldaren.weclassapp.AssessmentActivity;
import com.eldaren.weclassapp.Entities.Activity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;

import java.util.ArrayList;

public class ActivityFragment extends Fragment {

    private ActivityCardAdapter activityCardAdapter;
    private RecyclerView recyclerView;
    private ArrayList<Activity> activities = new ArrayList<>();
    private int kclassRecId;
    private TextView message;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_activity, container, false);


        Bundle bundleObject = getArguments();
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        // The list comes from the arguments and may be null; the message then stays visible.
        activities = (ArrayList<Activity>) bundleObject.getSerializable("activities");

        MyApplication.setCurrentKclassRecId(kclassRecId);

        message = view.findViewById(R.id.message);
        if (activities != null && activities.size() != 0) {
            /**设置不可见*/
            message.setVisibility(View.INVISIBLE);
            container.removeView(message);
        }


        recyclerView =  view.findViewById(R.id.class_recycler_view_activity);
        recyclerView.setNestedScrollingEnabled(true);
        activityCardAdapter = new ActivityCardAdapter(getActivity(), activities, kclassRecId);


        //Item点击回调
        activityCardAdapter.setItemClickListener(new ActivityCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same list that was given to the adapter, so card order
                // and list order match.
                Activity activity = activities.get(position);
                Intent intent = new Intent(getActivity(), AssessmentActivity.class);//跳转到考核页面
                intent.putExtra("actId", activity.getId());//活动ID
                // The prod id goes under the key "propId", and the receiving activity must read it
                // under that key.
                intent.putExtra("propId", activity.getProdId());//PROD_ID
                intent.putExtra("kclassRecId", kclassRecId);//课程ID
                startActivity(intent);
            }
        });


        // Three cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(activityCardAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
