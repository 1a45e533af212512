/*
 * Binds a list of ClassEntity records to RecyclerView cards, each showing the class name, a
 * student count and a cover image. onCreateViewHolder inflates the card layout and hands it the
 * listener held at that moment. onBindViewHolder fills the card from list position i, and a tap on
 * the card reaches MyItemClickListener with the holder's position. The list is kept by reference,
 * so getItemCount reports its size at the moment RecyclerView asks.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldaren.weclassapp.Entities.ClassEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.KClassUtils;

import java.util.List;

public class ClassCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ClassEntity> list;
    private Context context;
    private LayoutInflater inflater;

    private MyItemClickListener mItemClickListener;

    /**
     * Callback for card taps; it receives the tapped view and its adapter position.
     */
    public interface MyItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public ClassCardAdapter(Context contex, List<ClassEntity> list) {
        context = contex;
        this.list = list;

        inflater = LayoutInflater.from(contex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = inflater.inflate(R.layout.activity_class_card, null);
        // Each holder keeps the listener it is given here, so setItemClickListener has to run
        // before the cards are created for their taps to be reported.
        return new ViewHolder(mView, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        ViewHolder holder = (ViewHolder) viewHolder;

        ClassEntity cardClassEntity = list.get(i);

        holder.content.setText(cardClassEntity.getName());

        // Counts students by splitting the comma-separated id string, so "3,7,9" gives 3; a null
        // string leaves the count at 0.
        int studentCount = 0;
        if(cardClassEntity.getStudentIds() != null) {
            String[] studentIdArray = cardClassEntity.getStudentIds().split(",");
            studentCount = studentIdArray.length;
        }

        holder.desc.setText("学生 " + studentCount);

        // Chooses the cover in this order: coverImg2 resolved through KClassUtils.getClassImage,
        // then coverImg appended to MyApplication.fileBaseUrl, then the entity's bundled icon
        // resource. Both remote loads go through Glide with the memory cache on and full disk
        // caching.
        if(cardClassEntity.getCoverImg2().length() > 0) {
            Glide.with(context)
                    .load(KClassUtils.getClassImage(cardClassEntity.getCoverImg2()))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        } else if(cardClassEntity.getCoverImg().length() > 0) {
            Glide.with(context)
                    .load(MyApplication.fileBaseUrl+cardClassEntity.getCoverImg())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(cardClassEntity.getIcon());
        }



    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView content;
        private TextView desc;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.class_image);
            content = (TextView) itemView.findViewById(R.id.content);
            desc = (TextView) itemView.findViewById(R.id.desc);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener registered, the tap is ignored.
            if (mListener != null) {
                mListener.onItemClick(view, getPosition());
            }
        }
    }

    public void setItemClickListener(MyItemClickListener myItemClickListener) {
        this.mItemClickListener = myItemClickListener;
    }
}
