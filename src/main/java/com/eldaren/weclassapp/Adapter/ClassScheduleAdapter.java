/*
 * Shows up to five lessons of a class as plain rows, each with its start time, classroom and a
 * coloured status label. Rows are built or recycled through a ViewHolder stored in the view's tag.
 * The adapter attaches no click handling.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.LessonEntity;
import com.eldaren.weclassapp.R;

import java.util.List;

public class ClassScheduleAdapter extends BaseAdapter {
    private List<LessonEntity> lessonEntityList;
    private Context mContext;
    private String kclassId;
    /**
     * getCount shows min(5, size) rows: a list of 3 gives 3 rows, a list of 9 gives 5, and a null
     * list gives 0.
     */
    private static final int MAX_ITEM_COUNT = 5;


    public ClassScheduleAdapter(List<LessonEntity> mData, Context mContext,String kclassId){
        this.lessonEntityList = mData;
        this.mContext = mContext;
        this.kclassId=kclassId;
    }

    @Override
    public int getCount() {
        return lessonEntityList==null?0: Math.min(MAX_ITEM_COUNT,lessonEntityList.size());
    }

    @Override
    public Object getItem(int i) {
        return lessonEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        TextView txt_classTime;
        TextView txt_classLocation;
        TextView txt_classStatus;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LessonEntity lessonEntity = lessonEntityList.get(i);

        ViewHolder holder;
        // A new row inflates the layout and caches its three TextViews in a holder on the view's
        // tag; a recycled row reuses that holder.
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.class_schedule_list_item, viewGroup, false);
            holder=new ViewHolder();
            holder.txt_classTime = (TextView)view.findViewById(R.id.class_name);
            holder.txt_classLocation=(TextView)view.findViewById(R.id.class_location);
            holder.txt_classStatus=(TextView)view.findViewById(R.id.class_status);
            view.setTag(holder);

        } else{
            holder = (ViewHolder) view.getTag();
        }
        holder.txt_classTime.setText(lessonEntity.getStartTime());
        holder.txt_classLocation.setText(lessonEntity.getClassRoom());
        // Status 0 shows pre_class in yellow, and any other value shows on_class in green. Both
        // branches set the text and the colour, so a recycled row never keeps the previous
        // lesson's style.
        if(lessonEntity.getStatus()==0){
            holder.txt_classStatus.setText(R.string.pre_class);
            holder.txt_classStatus.setTextColor(mContext.getResources().getColor(R.color.rainbow_yellow));
        }

        else{
            holder.txt_classStatus.setText(R.string.on_class);
            holder.txt_classStatus.setTextColor(mContext.getResources().getColor(R.color.primary_green_main));
        }


        return view;
    }
}
