/*
 * Supplies the tool grid for one of three tabs on a class screen. The constructor picks a fixed
 * set of icon-and-label items from the tab index, and RecyclerView asks for views through
 * onCreateViewHolder and onBindViewHolder. Each holder forwards a tap on its item to the shared
 * MyItemClickListener with the adapter position, and the caller can map that position back to an
 * entity through getItemByPosition. After construction the adapter never adds or removes items;
 * highlightBlackScreen only swaps one entity's icon and rebinds the grid.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.ToolItemEntity;
import com.eldaren.weclassapp.R;

import java.util.ArrayList;

public class SlideToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    //当前页面的工具项列表;
    private ArrayList<ToolItemEntity> toolItems =new ArrayList<>();

    //课堂页面项;
    public static final int CLASS =0;
    //教具页面项;
    public static final int TOOL =1;
    //教学页面项;
    public static final int TEACH =2;


    /**
     * tabIndex should be CLASS, TOOL or TEACH. Any other value leaves the list empty, so
     * getItemCount returns 0 and the grid shows nothing. The first argument of each entity is an
     * id that does not follow list order (the CLASS tab runs 1, 2, 5, 16, 8, 10), so callers
     * should read the id from the entity rather than derive it from the position.
     */
    public SlideToolsAdapter(Context context, int tabIndex){
        this.context =context;
        inflater = LayoutInflater.from(this.context);
        if( tabIndex == CLASS){
            toolItems.add(new ToolItemEntity(1,"签到",R.drawable.class_sign));
            toolItems.add(new ToolItemEntity(2,"分组",R.drawable.class_group));
            toolItems.add(new ToolItemEntity(5,"课堂分享",R.drawable.class_share));
            toolItems.add(new ToolItemEntity(16,"随机提问",R.drawable.class_random));
            toolItems.add(new ToolItemEntity(8,"加分",R.drawable.class_add));
            toolItems.add(new ToolItemEntity(10,"记分统计",R.drawable.class_statistics));

       }else if(tabIndex == TOOL){
            toolItems.add(new ToolItemEntity(11,"入场音乐",R.drawable.class_music));
            toolItems.add(new ToolItemEntity(12,"倒计时",R.drawable.class_countdown));
            toolItems.add(new ToolItemEntity(13,"白板",R.drawable.class_whiteboard));
            toolItems.add(new ToolItemEntity(14,"黑屏",R.drawable.class_black_screen));
            toolItems.add(new ToolItemEntity(15,"设置",R.drawable.class_settings));

        }else if(tabIndex == TEACH){
            toolItems.add(new ToolItemEntity(4,"当堂测验",R.drawable.class_test));
            toolItems.add(new ToolItemEntity(9,"课后作业",R.drawable.class_homework));
            toolItems.add(new ToolItemEntity(3,"测评",R.drawable.class_assessment));
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount()-1.
     */
    public ToolItemEntity getItemByPosition(int position){
        return toolItems.get(position);
    }

    /**
     * Call this only on an adapter built with TOOL, where index 3 is the black-screen entry
     * (music, countdown, whiteboard, black screen, settings). The TEACH list has only three items,
     * so get(3) would be out of range there.
     */
    public void highlightBlackScreen(boolean isHighlight){
        ToolItemEntity blackscreenItem = getItemByPosition(3);
        if(isHighlight){
            blackscreenItem.setImage(R.drawable.class_black_screen_highlight);
        }else{
            blackscreenItem.setImage(R.drawable.class_black_screen);
        }

        // Rebinds every visible item, and onBindViewHolder then reads the new image id from the
        // same entity object.
        notifyDataSetChanged();
    }

    //自定义的Item点击事件，所以我们要准备一个自己定义的监听接口
    private MyItemClickListener mItemClickListener;
    public interface MyItemClickListener{
        void onItemClick(View view, int position);
    }




    //加载GirdView的每行样式;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_tool_item, null);
        // The listener is handed to each holder when the holder is created. setItemClickListener
        // must therefore run before the grid first lays out, because holders created earlier keep
        // whatever listener was set then, possibly null.
        return new ViewHolder(view,mItemClickListener);
    }

    //对每个Item的内容进行绑定：
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        ToolItemEntity entity = toolItems.get(position);
        h.tool_name.setText(entity.getName());
        h.tool_image.setImageResource(entity.getImage());
    }

    @Override
    public int getItemCount() {
        return toolItems ==null?0: toolItems.size();
    }

    //每个Item的ViewHolder，持有图标和名称，并转发点击事件;
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView tool_image;
        private TextView tool_name;

        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            this.tool_image =(ImageView) itemView.findViewById(R.id.tool_image);
            this.tool_name =(TextView) itemView.findViewById(R.id.tool_name);
            this.mListener =listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mListener!=null){
                // The position is looked up at tap time, not at bind time, so it follows moves of
                // the holder.
                mListener.onItemClick(v,getPosition());
            }
        }
    }
    /*设置条目点击监听;*/
    public void setItemClickListener(MyItemClickListener myItemClickListener){
        this.mItemClickListener = myItemClickListener;
    }
}
