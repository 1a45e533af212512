/*
 * Backs a ListView of students with one row per entry in the list given to the constructor,
 * showing a round avatar, the name and the student number. getView reuses rows through a
 * ViewHolder kept in the view tag and then rebinds every field. loadStudentProfile chooses between
 * the default picture and a remote avatar loaded with Glide.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StudentListAdapter extends BaseAdapter {

    private List<Student> studentList;
    private Context mContext;

    /**
     * The list is kept by reference, not copied. It must not be null, since getCount calls size()
     * on it, and changes to it show up after notifyDataSetChanged.
     */
    public StudentListAdapter(List<Student> mData, Context mContext){

        this.studentList = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Object getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Student student = studentList.get(position);
        final ViewHolder viewHolder;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.student_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.stu_profile = (CircleImageView) convertView.findViewById(R.id.stu_profile);
            viewHolder.stu_name = (TextView) convertView.findViewById(R.id.stu_name);
            viewHolder.stu_no= (TextView) convertView.findViewById(R.id.stu_no);

            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups on
            // later calls.
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Resetting to the default picture first keeps a recycled row from showing the previous
        // student's avatar while Glide loads the new one.
        viewHolder.stu_profile.setImageResource(R.drawable.people);
        loadStudentProfile(student, viewHolder.stu_profile);
        viewHolder.stu_name.setText(student.getName());
        viewHolder.stu_no.setText(student.getStudentNo());

        return convertView;
    }

    private class ViewHolder {

        CircleImageView stu_profile;
        TextView stu_name;
        TextView stu_no;

    }

    private void loadStudentProfile(Student student, CircleImageView profile_image) {

        // An empty portrait still goes through Glide, so any earlier load targeting this recycled
        // image view is replaced rather than left to finish.
        if(StringUtils.isEmpty(student.getPortrait())){

            Glide.with(mContext).load(R.drawable.people).into(profile_image);

        }else{

            // This is plain concatenation, so any path separator must already be in avatarBaseUrl
            // or in the portrait value.
            String url = MyApplication.avatarBaseUrl + student.getPortrait();
            Glide.with(mContext).load(url).into(profile_image);

        }
    }
}
