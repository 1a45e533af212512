/*
 * Shows slides as a plain chapter list, with each row using the chapter item layout. The slide's
 * description goes into the chapter name view and its file id into the page count view. Views are
 * recycled and their children are looked up once through a holder kept in the view's tag.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.R;

import java.util.List;

public class SlideAdapter extends BaseAdapter {
    private List<SlideEntity> slideEntityList;
    private Context mContext;


    public SlideAdapter(List<SlideEntity> mData, Context mContext) {
        this.slideEntityList = mData;
        this.mContext = mContext;
    }
    @Override
    public int getCount() {
        return slideEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SlideEntity slideEntity = slideEntityList.get(position);

        ViewHolder viewHolder;
        // A view is inflated only when ListView offers none to reuse; the holder caches both
        // TextViews for later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.frag_list_chapter_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txt_chapterName = (TextView) convertView.findViewById(R.id.chapterName);
            viewHolder.txt_pageCount = (TextView) convertView.findViewById(R.id.pageCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The description text is shown as the chapter name, and the file id takes the page
        // count's place.
        viewHolder.txt_chapterName.setText(slideEntity.getDescription());
        viewHolder.txt_pageCount.setText(slideEntity.getFileId());

        return convertView;
    }

    /**
     * Kept as the row view's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView txt_chapterName;
        TextView txt_pageCount;
    }


}
