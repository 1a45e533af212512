/*
 * Fills a list widget with one row per chapter, showing its title and page count, and reuses row
 * views through a ViewHolder kept in each row's tag.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.ChapterEntity;
import com.eldaren.weclassapp.R;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {

    private List<ChapterEntity> chapterEntityList;
    private Context mContext;

    public ChapterAdapter(List<ChapterEntity> mData, Context mContext) {
        this.chapterEntityList = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return chapterEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // A row's position also serves as its id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ChapterEntity chapterEntity = chapterEntityList.get(position);
        ViewHolder viewHolder = null;
        // A row is inflated and its two TextViews cached in the tag only when no recycled view is
        // given; a recycled row reuses the cached lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.frag_list_chapter_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txt_chapterName = (TextView) convertView.findViewById(R.id.chapterName);
            viewHolder.txt_pageCount = (TextView) convertView.findViewById(R.id.pageCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txt_chapterName.setText(chapterEntity.getTitle());
        // A chapter with 12 pages shows as （12 页）, with full-width brackets around the count.
        viewHolder.txt_pageCount.setText("（" + chapterEntity.getNum() + " 页）");
        return convertView;
    }

    private class ViewHolder {
        TextView txt_chapterName;
        TextView txt_pageCount;
    }
}
