/*
 * Binds CourseEntity records to RecyclerView cards that show the course name, creator name,
 * category and a cover image. Holders get the listener registered when they are created and report
 * taps with their adapter position. Binding reads list position i directly. The category field is
 * turned into display text through KClassUtils.getCategoryById.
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
import com.eldaren.weclassapp.Entities.CourseEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.KClassUtils;

import java.util.List;

public class CourseCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CourseEntity> list;
    private Context context;
    private LayoutInflater inflater;

    private MyItemClickListener mItemClickListener;

    /**
     * Tap callback that receives the card view and its adapter position.
     */
    public interface MyItemClickListener {
        public void onItemClick(View view,int postion);
    }

    public CourseCardAdapter(Context contex, List<CourseEntity> list) {
        context = contex;
        this.list =list;
        inflater = LayoutInflater.from(contex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = inflater.inflate(R.layout.activity_course_card, null);
        // The listener is captured per holder here, so setItemClickListener needs to run before
        // the RecyclerView creates its holders.
        return new ViewHolder(mView,mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (CourseCardAdapter.ViewHolder) viewHolder;
        CourseEntity cardCourseEntity = list.get(i);
        holder.content.setText(cardCourseEntity.getName());
        // The creator and category lines are fixed label text followed by the entity's values.
        holder.status.setText("原作者 "+cardCourseEntity.getCreatorName());
        holder.desc.setText("类别 "+KClassUtils.getCategoryById(cardCourseEntity.getCategory()));

        // Chooses the image in this order: images2 through KClassUtils.getCourseImage, then images
        // prefixed with MyApplication.fileBaseUrl, then the entity's icon resource. Remote loads
        // use Glide with the memory cache on and all disk caching.
        if(cardCourseEntity.getImages2().length()>0){
            Glide.with(context)
                    .load(KClassUtils.getCourseImage(cardCourseEntity.getImages2()))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }
        else if(cardCourseEntity.getImages().length()>0) {
            Glide.with(context)
                    .load(MyApplication.fileBaseUrl+cardCourseEntity.getImages())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }else{
            holder.imageView.setImageResource(cardCourseEntity.getIcon());
        }

    }

    @Override
    public int getItemCount() {
        // The count is the current size of the list reference passed to the constructor.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imageView;
        private TextView content;
        private TextView status;
        private TextView desc;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener){
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.class_image);
            content = (TextView) itemView.findViewById(R.id.content);
            status = (TextView) itemView.findViewById(R.id.status);
            desc = (TextView) itemView.findViewById(R.id.desc);
            mListener = listener;
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Without a registered listener the tap does nothing.
            if(mListener!=null){
                mListener.onItemClick(view,getPosition());
            }

        }
    }

    public void setItemClickListener(CourseCardAdapter.MyItemClickListener myItemClickListener){
        this.mItemClickListener = myItemClickListener;
    }

}
