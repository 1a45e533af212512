/*
 * Fills the description column that sits beside the slides in PreviewMiracastActivity. Each row
 * shows a 1-based index, the slide description rendered from HTML at an adjustable text size, and
 * a bracketed category name when the category is above 10. Rows are inflated on every bind from a
 * layout chosen by the activity's currentLayoutWidth. Each row animates in from below or above,
 * depending on whether its position is past the last one bound. The position set by
 * setSelectPosition is drawn light blue.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.PreviewMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.KClassUtils;

import java.util.List;

public class ShowSlideDescAdapter extends BaseAdapter{
    private List<SlideEntity> slideEntityList;
    private Context mContext;
    /**
     * Holds the position of the previous getView call and decides the next row's entry animation.
     */
    private int lastPosition = -1;
    private int defaultSelection = -1;
    /**
     * Applied through TextView.setTextSize(float), so the value is in sp; the default is 14.
     */
    private float descTextSize = 14;
    public ShowSlideDescAdapter(List<SlideEntity> mData, Context mContext) {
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

    /**
     * Chooses the big, half or normal description layout from the hosting activity's width, so the
     * context must be a PreviewMiracastActivity.
     */
    public View getConvertView(ViewGroup parent) {
        PreviewMiracastActivity previewMiracastActivity = (PreviewMiracastActivity) mContext;
        View convertView = null;
        switch(previewMiracastActivity.currentLayoutWidth){


            case WIDTH_BIG:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_desc_big, parent, false);
                break;
            case WIDTH_HALF:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_desc_half, parent, false);
                break;
            case WIDTH_NORMAL:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_desc, parent, false);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SlideEntity slideEntity = slideEntityList.get(position);

        // convertView is ignored, so each row is built fresh with the current width layout and
        // text size.
        View rowView = getConvertView(parent);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.slideIndex = (TextView) rowView.findViewById(R.id.slide_Index);
        viewHolder.slideDesc = (TextView) rowView.findViewById(R.id.slide_Desc);
        viewHolder.slideCategory = (TextView) rowView.findViewById(R.id.slide_Category);
        rowView.setTag(viewHolder);

        viewHolder.slideIndex.setText(""+(position+1));
        // Html.fromHtml turns the description's markup into styled spans for the TextView.
        Spanned desc = Html.fromHtml(slideEntity.getDescription());
        viewHolder.slideDesc.setText(desc);
        viewHolder.slideDesc.setTextSize(this.descTextSize);

        // Categories of 10 or below hide the label; above 10 the name from KClassUtils appears in
        // brackets.
        if(slideEntity.getCategory()>10){
            viewHolder.slideCategory.setText("["+KClassUtils.getCategoryById(slideEntity.getCategory())+"]");
            viewHolder.slideCategory.setVisibility(View.VISIBLE);
        } else {
            viewHolder.slideCategory.setVisibility(View.GONE);
        }


        // For example, after binding position 5, binding 6 slides up from the bottom and binding 4
        // drops from the top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition)  ?R.anim.up_from_bottom : R.anim.down_from_top);
        rowView.startAnimation(animation);
        lastPosition = position;
        if(position == defaultSelection){
            rowView.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
        } else {
            rowView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        return rowView;
    }

    /**
     * Negative positions and positions beyond the list size are ignored; an accepted one is stored
     * and the list is redrawn.
     */
    public void setSelectPosition(int position){
        if(position>=0 && position<=slideEntityList.size()){
            this.defaultSelection = position;
            notifyDataSetChanged();
        }
    }

    /**
     * The setter does not redraw, so the new size shows only after the next notifyDataSetChanged
     * or scroll.
     */
    public void setDescTextSize(float descTextSize) {
        this.descTextSize = descTextSize;
    }

    public float getDescTextSize() {
        return descTextSize;
    }

    private class ViewHolder {
        TextView slideIndex;
        TextView slideDesc;
        TextView slideCategory;
    }


}
