/*
 * Shows each group of a class as a card with its name and a small grid of member avatars and
 * names. Tapping a card's grp_container asks the server for a join-group QR image for that class
 * and group. On success the QR url, kclassRecId and the whole group list go into an OthersEntity,
 * and ProjectionMiracastActivity opens. kclassId comes from the constructor and is sent with each
 * QR request. kclassRecId stays 0 unless the four-argument constructor is used.
 * MyItemClickListener, if set before holders are created, receives taps on the whole card.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<Group> list;
    private Context context;
    private LayoutInflater inflater;
    private MyItemClickListener mItemClickListener;
    /**
     * Defaults to 0 and is copied into the OthersEntity sent to the projection screen; only the
     * four-argument constructor sets it.
     */
    private int kclassRecId = 0;
    private int kclassId = 0;

    public interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public GroupCardAdapter(Context contex, List<Group> list,int kclassId) {
        context = contex;
        this.list =list;
        this.kclassId = kclassId;
        inflater = LayoutInflater.from(contex);
    }

    public GroupCardAdapter(Context contex, List<Group> list,int kclassId,int kclassRecId) {
        context = contex;
        this.list =list;
        this.kclassId = kclassId;
        this.kclassRecId = kclassRecId;
        inflater = LayoutInflater.from(contex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = inflater.inflate(R.layout.grid_group_item, null);
        return new ViewHolder(mView,mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final Group thegroup = list.get(i);
        holder.title.setText(thegroup.getName());

        // The listener is set again on every bind, so a recycled holder's container always refers
        // to the group now bound.
        holder.grp_container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getJoinGroupQR(thegroup);
            }
        });

        // a recycled holder still carries the previous group's members
        holder.grid_item_container.removeAllViews();
        // Adds one small profile view per student, with the avatar loaded by Glide from
        // avatarBaseUrl plus the portrait path and the name below it. A group of 4 students adds 4
        // children to the grid.
        for(int j=0;j<thegroup.getStuIds().size();j++){
            Student student = thegroup.getStuIds().get(j);
            View gridProfileView = inflater.inflate(R.layout.grid_profile_item_small, holder.grid_item_container, false);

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
        // A null list counts as having no cards.
        return list==null?0:list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView title;
        private GridLayout grid_item_container;
        private LinearLayout grp_container;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener){
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.group_title);
            mListener = listener;
            grp_container = (LinearLayout)itemView.findViewById(R.id.grp_container);
            grid_item_container = (GridLayout)itemView.findViewById(R.id.grid_item_container);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mListener!=null){
                mListener.onItemClick(view,getPosition());
            }
        }
    }

    public void setItemClickListener(GroupCardAdapter.MyItemClickListener myItemClickListener){
        this.mItemClickListener = myItemClickListener;
    }

    /**
     * Builds a url of the form appBaseUrl +
     * /REST/getJoinGroupQR?imgSize=200&kclassId=12&groupId=3, with parameters in the order
     * appended. It sends the url through HttpUtil and handles the JSON reply in the callback.
     */
    private void getJoinGroupQR(final Group group) {
        String url = MyApplication.appBaseUrl+"/REST/getJoinGroupQR";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("imgSize", "200");
        builder.appendQueryParameter("kclassId", kclassId+"");
        builder.appendQueryParameter("groupId",group.getId()+"");

        // Finds the group's position for the projection screen: its index in this adapter's list,
        // or, if it is absent there or the list is empty, its index in the groups of
        // MyApplication.getClassRecInfoEntity(). If neither holds it, -1 is passed on.
        int index = list.indexOf(group);
        if (index == -1 || list.isEmpty()) {
            index = MyApplication.getClassRecInfoEntity().getGroups().indexOf(group);
        }
        final int finalIndex = index;
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A reply without qrImgUrl counts as a failure and shows a toast; request errors
                // arrive in onFail and show their message instead.
                if(data.has("qrImgUrl")) {
                    try {
                        String qrImgUrl = data.getString("qrImgUrl");
                        OthersEntity othersEntity = new OthersEntity();
                        othersEntity.setType(70);
                        othersEntity.setThumbnailUrl(qrImgUrl);
                        // 标记为二维码属性
                        othersEntity.setQrCode(true);

                        othersEntity.setKclassRecId(kclassRecId);

                        Intent intent = new Intent(context, ProjectionMiracastActivity.class);
                        intent.putExtra("othersEntity", othersEntity);

                        String title = group.getName() + "二维码";
                        intent.putExtra("actionBarTitle", title);
                        intent.putExtra("groupIndex", finalIndex);

                        // Passes the adapter's whole group list with the entity, so the opened
                        // screen has every group alongside groupIndex.
                        othersEntity.setData((ArrayList<Group>)list);

                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showLong(context, "加载二维码失败");
                }
            }

            @Override
            public void onFail(String error) {
                ToastUtils.showLong(context, error);
            }
        });
    }

}
