package com.eldaren.weclassapp.Holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.ChapterEntity;
import com.eldaren.weclassapp.R;
import com.unnamed.b.atv.model.TreeNode;

/**
 * A chapter node of the course tree: its icon glyph and the chapter's title, in bold for the
 * chapters right under the top node (parent level 0). The chapter may be null when the tree names
 * an id the course's chapter list lacks; the node then shows no title.
 */
public class SocialViewHolder extends TreeNode.BaseNodeViewHolder<SocialViewHolder.SocialItem> {

    private ChapterEntity mChapterEntity;
    private int mLevel;

    public SocialViewHolder(Context context, ChapterEntity chapterEntity, int level) {
        super(context);
        this.mChapterEntity = chapterEntity;
        this.mLevel = level;
    }

    public ChapterEntity getmChapterEntity() {
        return mChapterEntity;
    }

    @Override
    public View createNodeView(TreeNode node, SocialItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_tree_node, null, false);
        TextView icon = (TextView) view.findViewById(R.id.node_icon);
        icon.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/material-icon-font.ttf"));
        icon.setText(value.icon);
        TextView text = (TextView) view.findViewById(R.id.node_text);
        text.setText(mChapterEntity != null ? mChapterEntity.getTitle() : "");
        if (mLevel == 0) {
            text.setTypeface(null, Typeface.BOLD);
        }
        return view;
    }

    public static class SocialItem {
        /** A string resource: an icon glyph of fonts/material-icon-font.ttf. */
        public int icon;

        public SocialItem(int icon) {
            this.icon = icon;
        }
    }
}
