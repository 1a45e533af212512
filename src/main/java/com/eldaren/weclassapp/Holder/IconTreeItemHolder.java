package com.eldaren.weclassapp.Holder;

/**
 * Holds the value of the course tree's top node, which ProfileHolder draws.
 */
public class IconTreeItemHolder {

    public static class IconTreeItem {
        /** A string resource: an icon glyph of fonts/material-icon-font.ttf. */
        public int icon;
        public String text;

        public IconTreeItem(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }
}
