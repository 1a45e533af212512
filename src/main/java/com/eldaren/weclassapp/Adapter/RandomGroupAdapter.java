package com.eldaren.weclassapp.Adapter;

import android.content.Context;

import com.eldaren.weclassapp.Entities.Group;

import java.util.ArrayList;

/**
 * One page per group for the random group pick on the second screen, showing the group's name as
 * the random-pick panel does.
 */
public class RandomGroupAdapter extends RandomPickPagerAdapter<Group> {

    /**
     * multiScreen tells whether the pager shows the neighbouring pages beside the current one, and
     * context is the screen that opens it; the pages are built the same either way.
     */
    public RandomGroupAdapter(boolean multiScreen, Context context, ArrayList<Group> groups) {
        super(groups);
    }

    @Override
    String getPageText(Group group) {
        return group.getName();
    }
}
