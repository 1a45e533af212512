/*
 * Shows a single group as one RecyclerView item: the group's title and a grid of its members.
 * getItemCount is 1 when a group is set and 0 for null, so onBindViewHolder binds the same group
 * whatever the position. Taps on the item reach the MyItemClickListener registered before the
 * holder was created, with position 0.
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
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The one group shown; it is held by reference, so changes to its students appear on the next
     * bind.
     */
    private Group group;
    private Context context;
    private LayoutInflater inflater;
    private MyItemClickListener mItemClickListener;

    public interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public GroupMemberAdapter(Context contex, Group group) {
        context = contex;
        this.group =group;
        inflater = LayoutInflater.from(contex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = inflater.inflate(R.layout.grid_group_item_single, null);
        // The listener is passed in here, so setItemClickListener must come before the
        // RecyclerView creates this holder.
        return new ViewHolder(mView,mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.title.setText(group.getName());

        // Fills grid_item_container anew with a full-size profile view per student. The avatar URL
        // is avatarBaseUrl plus the portrait path, with the name shown below.
        holder.grid_item_container.removeAllViews();
        for(int j=0;j<group.getStuIds().size();j++){
            Student student = group.getStuIds().get(j);
            View gridProfileView = inflater.inflate(R.layout.grid_profile_item, holder.grid_item_container, false);
            CircleImageView profile_image = (CircleImageView)gridProfileView.findViewById(R.id.profile_image);
            TextView profile_name = (TextView)gridProfileView.findViewById(R.id.profile_name);
            String url = MyApplication.avatarBaseUrl+student.getPortrait();
            Glide.with(context).load(url).into(profile_image);
            profile_name.setText(student.getName());
            holder.grid_item_container.addView(gridProfileView);
        }
    }

    @Override
    public int getItemCount() {
        // There is at most one item: a group of 6 students is still 1 item with 6 profile views
        // inside it.
        return group==null?0:1;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView title;
        private GridLayout grid_item_container;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, GroupMemberAdapter.MyItemClickListener listener){
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.group_title);
            mListener = listener;
            grid_item_container = (GridLayout)itemView.findViewById(R.id.grid_item_container);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped when no listener was set.
            if(mListener!=null){
                mListener.onItemClick(view,getPosition());
            }
        }
    }

    public void setItemClickListener(GroupMemberAdapter.MyItemClickListener myItemClickListener){
        this.mItemClickListener = myItemClickListener;
    }

}
