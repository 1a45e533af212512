/*
 * Shows one course's name, category and direction, its HTML description, and a tree of its
 * chapters. The tree is built from the chapterIds JSON: a root holds a single expanded course
 * node, and the chapters parsed recursively hang beneath it. Each chapter node is matched by id to
 * an entry in the chapterEntities argument. Tapping a chapter node with no children updates the
 * app-wide current chapter and opens the preview screen for a result. The tree's expansion state
 * is saved under tState and restored when the view is created again.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.eldaren.weclassapp.Entities.ChapterEntity;
import com.eldaren.weclassapp.Holder.IconTreeItemHolder;
import com.eldaren.weclassapp.Holder.ProfileHolder;
import com.eldaren.weclassapp.Holder.SocialViewHolder;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.PreviewMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.KClassUtils;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseStructureFragment extends Fragment {

    private static final String TAG = "CustomViewHolderFrag";
    private FragmentManager fManager;

    /**
     * Put in front of the description HTML so its paragraph text gets this colour.
     */
    public static final String CSS_STYLE = "<style>* p{color:#404559;}</style>";
    private TextView Txt_name, Txt_type, Txt_direction;
    private WebView Web_description;

    private int kclassRecId;
    private String scoreConfig;

    private AndroidTreeView tView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        String courseId = arguments.getString("courseId");
        String chapterIds = arguments.getString("chapterIds");
        String name = arguments.getString("name");
        int type = arguments.getInt("type");
        String direction = arguments.getString("direction");
        String description = arguments.getString("description");
        // Kept in fields so the node click listener can forward them to the preview screen.
        kclassRecId = arguments.getInt("kclassRecId");
        scoreConfig = arguments.getString("scoreConfig");

        // KClassUtils maps the numeric type to the category label shown in Txt_type.
        String categoryById = KClassUtils.getCategoryById(type);

        // This list must be present, because every chapter lookup in searchChapterEntities
        // iterates over it.
        ArrayList<ChapterEntity> chapterEntities = getArguments().getParcelableArrayList("chapterEntities");

        fManager = getFragmentManager();

        View rootView = inflater.inflate(R.layout.frag_course_structure, null, false);

        Txt_name = (TextView) rootView.findViewById(R.id.course_name_text);
        Txt_type = (TextView) rootView.findViewById(R.id.course_type_text);
        Txt_direction = (TextView) rootView.findViewById(R.id.course_direction_text);

        Txt_name.setText(name);
        Txt_type.setText(categoryById);
        Txt_direction.setText(direction);

        // The font_14 dimension is read in pixels and converted to sp. It is then used as both the
        // default and the minimum WebView font size, so the description text stays at that size.
        float pxValue = getResources().getDimension(R.dimen.font_14);
        int textSize = ConvertUtils.px2sp(pxValue);
        Web_description = (WebView) rootView.findViewById(R.id.course_desc_web);
        Web_description.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = Web_description.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setDefaultFontSize(textSize);
        webSettings.setMinimumFontSize(textSize);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setStandardFontFamily("fonts/PingFangSC-Regular.ttf");
        // Loaded with a null base URL; the style block is placed before the description markup.
        Web_description.loadDataWithBaseURL(null, CSS_STYLE + description, "text/html", "utf-8", null);

        ViewGroup containerView = (ViewGroup) rootView.findViewById(R.id.container);

        TreeNode root = TreeNode.root();

        // The course node uses ProfileHolder, which is how the click listener tells it apart from
        // chapter nodes.
        TreeNode courseNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, "授课列表"))
                .setViewHolder(new ProfileHolder(getActivity()));

        try {
            // A JSONException ends the parse early: chapters added before the failure stay in the
            // tree and it is still shown.
            addCourseData(courseNode, chapterEntities, chapterIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Expanded so the top-level chapters are visible without a tap.
        courseNode.setExpanded(true);

        root.addChild(courseNode);

        tView = new AndroidTreeView(getActivity(), root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);
        containerView.addView(tView.getView());

        // State is restored only after the whole tree is built, since the saved state refers to
        // its nodes.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                tView.restoreState(state);
            }
        }

        tView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                // Only chapter nodes without children open a preview; the course node, whose
                // holder is a ProfileHolder, opens nothing.
                if(node.getChildren().size()==0 && !(node.getViewHolder() instanceof ProfileHolder)){
                    // Every node made by parseNode holds a SocialViewHolder, so this cast relies
                    // on the node not being the course node.
                    SocialViewHolder socialViewHolder = (SocialViewHolder)node.getViewHolder();
                    String passChapterId = socialViewHolder.getmChapterEntity().getId();
                    Intent intent = new Intent(getActivity(), PreviewMiracastActivity.class);
                    intent.putExtra("chapterId",passChapterId);
                    intent.putExtra("actionBarTitle", socialViewHolder.getmChapterEntity().getTitle());
                    intent.putExtra("kclassRecId", kclassRecId);
                    intent.putExtra("scoreConfig", scoreConfig);
                    // The stored index resets to 0 only when a different chapter is opened;
                    // reopening the same chapter keeps it.
                    if (!MyApplication.getCurrentChapterId().equals(passChapterId)) {
                        MyApplication.setCurrentIndex(0);
                    }

                    MyApplication.setCurrentChapterId(passChapterId);
                    MyApplication.setCurrentClassTitle(socialViewHolder.getmChapterEntity().getTitle());
                    intent.putExtra("courseId", courseId);
                    // Started with request code 3, so any result comes back to this fragment.
                    startActivityForResult(intent, 3);

                }
            }
        });

        return rootView;
    }


    private void addCourseData(TreeNode courseNode, ArrayList<ChapterEntity> chapterEntities, String chapterIds) throws JSONException {
        // chapterIds must be a JSON array of objects; each top-level object is parsed under the
        // course node, in array order.
        JSONArray chapterArr = new JSONArray(chapterIds);
        for (int index = 0; index < chapterArr.length(); index++) {
            JSONObject chapterObj = (JSONObject) chapterArr.get(index);

            parseNode(chapterObj, chapterEntities, courseNode);
        }

    }

    /**
     * Walks one JSON object depth-first. An object with attr becomes a node under treeNode, and
     * each entry in its children is parsed the same way beneath that new node, so the array order
     * is kept.
     */
    private void parseNode(JSONObject obj, ArrayList<ChapterEntity> chapterEntities, TreeNode treeNode) throws JSONException {

        if (null != obj) {
            TreeNode attrNode = null;
            if (obj.has("attr")) {
                String chapterId = obj.getJSONObject("attr").getString("id");
                ChapterEntity chapterEntity = searchChapterEntities(chapterId, chapterEntities);

                // A parent at level 1 or deeper gives the outline bookmark icon, and a lower level
                // gives the book icon; the parent's level is also passed to the holder.
                if (treeNode.getLevel() >= 1) {

                    attrNode = new TreeNode(new SocialViewHolder.SocialItem(R.string.ic_bookmark_outline))
                            .setViewHolder(new SocialViewHolder(getActivity(), chapterEntity, treeNode.getLevel()));
                } else {
                    attrNode = new TreeNode(new SocialViewHolder.SocialItem(R.string.ic_book))
                            .setViewHolder(new SocialViewHolder(getActivity(), chapterEntity, treeNode.getLevel()));
                }

                treeNode.addChild(attrNode);
            }

            // Children are attached to the node made from attr, so an object that has children
            // must also carry attr, or they are parsed under a null parent.
            if (obj.has("children")) {
                JSONArray chapterChildItemArr = obj.getJSONArray("children");
                for (int i = 0; i < chapterChildItemArr.length(); i++) {
                    parseNode((JSONObject) chapterChildItemArr.get(i), chapterEntities, attrNode);
                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the expansion state under tState, which onCreateView reads back.
        outState.putString("tState", tView.getSaveState());
    }

    /**
     * A linear scan that returns the first entry with a matching id, or null when none matches;
     * that null is then handed to SocialViewHolder.
     */
    private ChapterEntity searchChapterEntities(String chapterId, ArrayList<ChapterEntity> chapterEntities) {
        ChapterEntity result = null;

        for (ChapterEntity chapterEntity : chapterEntities) {
            if (chapterId.equals(chapterEntity.getId())) {
                result = chapterEntity;
                break;
            }
        }

        return result;
    }

}
