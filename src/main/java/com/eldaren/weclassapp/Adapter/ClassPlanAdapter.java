/*
 * Lists up to five lessons of one class, each row showing its start time, classroom and a button
 * whose label depends on the lesson's status. getCount caps the rows at MAX_ITEM_COUNT, so with 8
 * lessons only positions 0 to 4 are drawn. Pressing a row's button shows the button label as a
 * toast. It then opens ClassViewActivityOne with the lesson id as kclassRecId and the adapter's
 * kclassId.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eldaren.weclassapp.ClassViewActivityOne;
import com.eldaren.weclassapp.Entities.LessonEntity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.List;

public class ClassPlanAdapter extends BaseAdapter {
    private List<LessonEntity> lessonEntityList;
    private Context mContext;
    /**
     * Upper bound on the rows shown: getCount returns min(5, size), or 0 when the list is null.
     */
    private static final int MAX_ITEM_COUNT = 5;
    private String kclassId;

    public ClassPlanAdapter(List<LessonEntity> mData,Context mContext,String kclassId){
        this.lessonEntityList = mData;
        this.mContext = mContext;
        this.kclassId = kclassId;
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
        Button btn_prepare_class;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Declared final so the button's anonymous click listener can read the lesson bound to
        // this row.
        final LessonEntity lessonEntity = lessonEntityList.get(i);

        ViewHolder holder;
        // A new row inflates its views; a recycled row takes its holder back from the tag. The
        // button listener is set for the row's present lesson either way.
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.class_plan_list_item, viewGroup, false);
            holder=new ViewHolder();
            holder.txt_classTime = (TextView)view.findViewById(R.id.class_name);
            holder.txt_classLocation=(TextView)view.findViewById(R.id.class_location);
            holder.btn_prepare_class=(Button)view.findViewById(R.id.btn_prepare_class);
            view.setTag(holder);

        } else{
            holder = (ViewHolder) view.getTag();
        }
        // The anonymous listener needs a final reference to the holder so it can read the button's
        // current label when clicked.
        final ViewHolder finalHolder = holder;
        holder.btn_prepare_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showLong(mContext,finalHolder.btn_prepare_class.getText());
                Intent intent = new Intent(mContext, ClassViewActivityOne.class);
                intent.putExtra("kclassRecId", lessonEntity.getId());
                intent.putExtra("kclassId",kclassId);
                mContext.startActivity(intent);
            }
        });
        holder.txt_classTime.setText(lessonEntity.getStartTime());
        holder.txt_classLocation.setText(lessonEntity.getClassRoom());
        // Status 0 gives the pre_class label; any other status gives on_class.
        if(lessonEntity.getStatus()==0)
            holder.btn_prepare_class.setText(R.string.pre_class);
        else
            holder.btn_prepare_class.setText(R.string.on_class);

        // Only the first row in list order gets the gradient background and white text.
        if(i==0){
            holder.btn_prepare_class.setBackgroundResource(R.drawable.button_frag_gradient_style);
            holder.btn_prepare_class.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }

        return view;
    }
}
