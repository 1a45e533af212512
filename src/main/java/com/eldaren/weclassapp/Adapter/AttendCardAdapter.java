/*
 * Shows one card per attendance group: a title, plus a grid with one profile tile (photo and name)
 * for each student in that group. Each bind clears the grid and inflates fresh tiles.
 * loadStudentProfile fills each photo with Glide, from a default drawable or from the avatar base
 * URL. Taps on a card go through the ViewHolder to the listener set with setItemClickListener.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldaren.weclassapp.Entities.AttendItemEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AttendItemEntity> attendStudentsList;
    /**
     * Passed to each holder when it is created, so it must be set before the RecyclerView creates
     * its holders.
     */
    private MyItemClickListener mItemClickListener;

    public AttendCardAdapter(Context context, ArrayList<AttendItemEntity> attendStudentsList) {
        this.context = context;
        this.attendStudentsList = attendStudentsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_attend_item, null);
        return new ViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        AttendItemEntity attendItemEntity = attendStudentsList.get(position);
        viewHolder.title.setText(attendItemEntity.getTitle());
        ArrayList<Student> attendStudents = attendItemEntity.getAttendStudents();
        // a recycled holder still carries the previous item's profiles
        viewHolder.grid_item_container.removeAllViews();
        // A group with no students leaves the grid empty but still shows its title.
        for(int i = 0; i < attendStudents.size(); i++){
            Student student = attendStudents.get(i);
            // Passing the grid with attach set to false gives the tile GridLayout layout params
            // without adding it; addView below attaches it once its fields are filled.
            View gridItemView = inflater.inflate(R.layout.grid_profile_item, viewHolder.grid_item_container, false);
            CircleImageView profile_image = (CircleImageView) gridItemView.findViewById(R.id.profile_image);
            TextView profile_name = (TextView) gridItemView.findViewById(R.id.profile_name);
            loadStudentProfile(student, profile_image);
            profile_name.setText(student.getName());
            viewHolder.grid_item_container.addView(gridItemView);
        }
    }

    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return attendStudentsList == null ? 0 : attendStudentsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private GridLayout grid_item_container;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.attend_title);
            mListener = listener;
            grid_item_container = (GridLayout) itemView.findViewById(R.id.attend_grid);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    public void setItemClickListener(MyItemClickListener myItemClickListener) {
        this.mItemClickListener = myItemClickListener;
    }

    /**
     * An empty portrait value falls back to the bundled default picture. Otherwise the value is
     * appended to the avatar base URL, so a portrait of "a.png" loads avatarBaseUrl + "a.png".
     */
    private void loadStudentProfile(Student kStudent, final CircleImageView profile_image) {
        if (StringUtils.isEmpty(kStudent.getPortrait())) {
            //show default image
            Glide.with(context).load(R.drawable.people).into(profile_image);
        } else {
            String url = MyApplication.avatarBaseUrl + kStudent.getPortrait();
            Glide.with(context).load(url).into(profile_image);
        }
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
}
