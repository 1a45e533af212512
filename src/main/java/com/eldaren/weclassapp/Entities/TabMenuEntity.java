package com.eldaren.weclassapp.Entities;

/**
 * One tab of the lesson screen's vertical tab bar: its selected and normal icon resources and its
 * title.
 */
public class TabMenuEntity {
    public int mSelectIcon;
    public int mNormalIcon;
    public String mTitle;

    public TabMenuEntity(int selectIcon, int normalIcon, String title) {
        this.mSelectIcon = selectIcon;
        this.mNormalIcon = normalIcon;
        this.mTitle = title;
    }
}
