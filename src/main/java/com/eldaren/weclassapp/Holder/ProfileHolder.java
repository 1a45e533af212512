/*
 * Inflates holder_tree_node for a node valued by an IconTreeItem, setting the item's icon resource
 * into node_icon and its text into node_text.
 */
package com.eldaren.weclassapp.Holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldaren.weclassapp.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * The course tree's top node ("授课列表"): its icon glyph and title in bold.
 */
public class ProfileHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    public ProfileHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemHolder.IconTreeItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_tree_node, null, false);
        TextView icon = (TextView) view.findViewById(R.id.node_icon);
        // The icon text is a font glyph, so it only shows as an icon under this asset font, which
        // is loaded again for each node view built.
        icon.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/material-icon-font.ttf"));
        icon.setText(value.icon);
        TextView text = (TextView) view.findViewById(R.id.node_text);
        text.setText(value.text);
        text.setTypeface(null, Typeface.BOLD);
        return view;
    }
}
