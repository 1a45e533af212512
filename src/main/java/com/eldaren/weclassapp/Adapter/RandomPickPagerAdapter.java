package com.eldaren.weclassapp.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldaren.weclassapp.R;

import java.util.ArrayList;

/**
 * One page of text per item for the random picks on the second screen. The pages are made with
 * the context of the pager, which belongs to that screen. Each call of instantiateItem makes a new
 * page, so a looping pager may show one item on two pages at once.
 */
abstract class RandomPickPagerAdapter<T> extends PagerAdapter {

    private ArrayList<T> mItems;

    RandomPickPagerAdapter(ArrayList<T> items) {
        this.mItems = items;
    }

    abstract String getPageText(T item);

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_random_page, container, false);
        page.setText(getPageText(mItems.get(position)));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
