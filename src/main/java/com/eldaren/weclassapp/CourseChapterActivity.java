/*
 * Shows one course: its HTML description in a WebView built at runtime, and its chapters as an
 * expandable tree; tapping a chapter opens PreviewMiracastActivity. onCreate sets up the views,
 * then loads the course from the network, or from the cached copy when offline. Both paths run
 * parseChapterResponse, which fills type, description, chapterIds and chapterEntities, and then
 * updateUI, which renders them. The tree is built recursively from the chapterIds JSON, and each
 * node is matched by id to a parsed entity. The course id is shared with CourseStructureActivity
 * through ACache, and the remote display and presentation through static MyApplication fields.
 */
package com.eldaren.weclassapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.eldaren.weclassapp.Entities.ChapterEntity;
import com.eldaren.weclassapp.Holder.IconTreeItemHolder;
import com.eldaren.weclassapp.Holder.ProfileHolder;
import com.eldaren.weclassapp.Holder.SocialViewHolder;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.KClassUtils;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CourseChapterActivity extends AppCompatActivity {
    private String TAG = "CourseChapterActivity";
    /**
     * Prepended to the description HTML so the paragraphs inside it render in one fixed dark
     * color.
     */
    public static final String CSS_STYLE = "<style>* p{color:#404559;}</style>";
    private ViewGroup containerView;
    private AndroidTreeView tView;
    private ACache mCache;
    private String courseId;
    private int kclassRecId;
    private String scoreConfig;
    /**
     * Holds one entry per key of the response's chapMeta object; parseNode looks entries up here
     * by id when it builds tree nodes.
     */
    private ArrayList<ChapterEntity> chapterEntities = new ArrayList<ChapterEntity>();
    private int type;
    private String description;
    /**
     * JSON array text that describes the nested chapter tree; it stays null until a response with
     * an id has been parsed, and addCourseData then treats it as having no chapters.
     */
    private String chapterIds;
    private LinearLayout web_container;
    /**
     * Created in code with the application context rather than declared in the layout; onDestroy
     * tears it down and sets this field to null.
     */
    private WebView Web_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_chapter);
        // The custom title view fills the whole action bar; its text comes from the actionBarTitle
        // extra.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, // 宽度
                ActionBar.LayoutParams.MATCH_PARENT, // 高度
                Gravity.CENTER); // 居中
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar, null);
        TextView actionbarTitle = (TextView) mActionBarView.findViewWithTag("custom_actionbar_title");
        String actionBarTitle = getIntent().getStringExtra("actionBarTitle");
        actionbarTitle.setText(actionBarTitle);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mCache = ACache.get(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        // The last course id seen is kept in the cache, so a launch without the extra reuses it; a
        // supplied id replaces the cached one.
        courseId = getIntent().getStringExtra("courseId");
        if (courseId != null) {
            mCache.put("courseId", courseId);
        } else {
            courseId = mCache.getAsString("courseId");
        }

        // This is 0 when the caller supplies no kclassRecId; here it is only forwarded, with
        // scoreConfig, to the chapter preview.
        kclassRecId = getIntent().getIntExtra("kclassRecId", 0);
        scoreConfig = getIntent().getStringExtra("scoreConfig");
        // The dimension resource comes back in pixels and is converted to sp. That one value is
        // used as both the default and the minimum WebView font size.
        float fontSize = getResources().getDimension(R.dimen.font_14);
        int int_fontSize = ConvertUtils.px2sp(fontSize);

        // Horizontal margin in pixels, applied to the left and right of the WebView.
        float margin = getResources().getDimension(R.dimen.spacing_14);

        web_container = (LinearLayout) findViewById(R.id.web_container);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param.setMargins((int) margin, 0, (int) margin, 0);
        Web_description = new WebView(getApplicationContext());
        Web_description.setLayoutParams(param);
        web_container.addView(Web_description);
        // Transparent so the activity background shows behind the description text.
        Web_description.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = Web_description.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认编码
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setDefaultFontSize(int_fontSize);
        webSettings.setMinimumFontSize(int_fontSize);//设置 WebView 支持的最小字体大小
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setStandardFontFamily("fonts/PingFangSC-Regular.ttf");
        containerView = (ViewGroup) findViewById(R.id.container);
        // With no network the cached response is tried first; fetchCourseWithCache falls back to
        // fetchCourse when nothing is cached for this id.
        if (NetWorkUtils.isNetworkAvailable(this)) {
            fetchCourse(courseId);
        } else {
            fetchCourseWithCache(courseId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow goes back through the superclass, because this class's own
        // onBackPressed ignores the Back key.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The display and the presentation live in static MyApplication fields, so one
        // presentation is created and then reused across screens. Each resume shows it again, or
        // warns that no projection display is connected.
        if (MyApplication.remoteDisplay == null) {
            MyApplication.remoteDisplay = Utils.getRemoteDisplay(CourseChapterActivity.this);
        }
        if (MyApplication.remoteDisplay != null) {
            if (MyApplication.imagePresentation == null) {
                MyApplication.imagePresentation = new RemoteImagePresentation(CourseChapterActivity.this, MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            } else {
                MyApplication.imagePresentation.show();
            }
        } else {
            ToastUtils.showLong(CourseChapterActivity.this, "当前没有投影设备连接！");
        }
    }

    @Override
    protected void onDestroy() {
        // A failure while closing the progress dialog is only logged, so the WebView cleanup below
        // still runs.
        try {
            ProgressDialogUtils.destoryProgressDialog(CourseChapterActivity.this);
        } catch (Exception e) {
            Log.d(TAG, "Dialog取消，失败！");
        }
        if (Web_description != null) {
            // Loads a blank page and clears the history, then detaches the view from its
            // container; destroy is called only after the view has left the hierarchy.
            Web_description.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            Web_description.clearHistory();
            web_container.removeView(Web_description);
            Web_description.destroy();
            Web_description = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While this screen is hidden, a connected display is switched back to its default image.
        if (MyApplication.remoteDisplay != null) {
            MyApplication.imagePresentation.showDefaultImage();
        }
    }

    /**
     * Left empty, so the hardware Back key does nothing; only the toolbar Up arrow leaves this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets Calligraphy apply custom fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Offline path: reuses the response that fetchCourse stored under getCourseJsonObject plus the
     * course id, for example getCourseJsonObject42 for course 42.
     */
    private void fetchCourseWithCache(final String courseId) {
        JSONObject jsonObject = mCache.getAsJSONObject("getCourseJsonObject" + courseId);
        if (jsonObject != null) {
            try {
                parseChapterResponse(jsonObject);
                updateUI();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fetchCourse(courseId);
        }
    }

    /**
     * 授课请求
     *
     * @param courseId
     */
    private void fetchCourse(final String courseId) {
        String url = MyApplication.appBaseUrl + "REST/getCourse?courseId=" + courseId;
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        ProgressDialogUtils.showProgressDialog(CourseChapterActivity.this, getString(R.string.loading));
        // The progress dialog is shown before the request and hidden on failure or after
        // rendering. The raw response is cached before parsing, so the offline path can reuse it.
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resultObj) {
                try {
                    mCache.put("getCourseJsonObject" + courseId, resultObj);
                    parseChapterResponse(resultObj);
                    updateUI();
                    ProgressDialogUtils.hideProgressDialog(CourseChapterActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(CourseChapterActivity.this);
                ToastUtils.showLong(CourseChapterActivity.this, msg);
            }
        });
    }

    /**
     * Reads the course fields only when the response has an id. The first missing or mistyped
     * field stops parsing, and the error is printed. Fields read before it keep their new values,
     * and later fields keep their old ones.
     */
    private void parseChapterResponse(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("id")) {
            try {
                type = jsonObject.getInt("type");
                description = jsonObject.getString("description");
                chapterIds = jsonObject.getString("chapterIds");
                JSONObject chapMeta = jsonObject.getJSONObject("chapMeta");
                // Each key of chapMeta is a chapter id; its object supplies title, status and num,
                // all read as strings.
                Iterator<String> iter = chapMeta.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject value = chapMeta.getJSONObject(key);
                    ChapterEntity chapterEntity = new ChapterEntity();
                    chapterEntity.setId(key);
                    chapterEntity.setTitle(value.getString("title"));
                    chapterEntity.setStatus(value.getString("status"));
                    chapterEntity.setNum(value.getString("num"));
                    chapterEntities.add(chapterEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after parseChapterResponse. It writes the styled description into the WebView, then
     * builds a tree whose single top node is the course list, and attaches the tree view to
     * containerView.
     */
    private void updateUI() {
        KClassUtils.getCategoryById(type);
        try {
            Web_description.loadDataWithBaseURL(null, CSS_STYLE + description, "text/html", "utf-8", null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        TreeNode root = TreeNode.root();
        final TreeNode courseNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, "授课列表")).setViewHolder(new ProfileHolder(CourseChapterActivity.this));
        try {
            addCourseData(courseNode, chapterEntities, chapterIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list node starts expanded so its chapters show without a tap.
        courseNode.setExpanded(true);
        root.addChild(courseNode);

        tView = new AndroidTreeView(CourseChapterActivity.this, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);
        containerView.addView(tView.getView());

        tView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                // Only leaves open a chapter. The list node uses ProfileHolder, so it is skipped
                // even when it has no children; every other leaf is assumed to carry a
                // SocialViewHolder.
                if (node.getChildren().size() == 0) {
                    if (!(node.getViewHolder() instanceof ProfileHolder)) {
                        final SocialViewHolder socialViewHolder = (SocialViewHolder) node.getViewHolder();
                        final String passChapterId = socialViewHolder.getmChapterEntity().getId();
                        Intent intent = new Intent(CourseChapterActivity.this, PreviewMiracastActivity.class);
                        intent.putExtra("chapterId", passChapterId);
                        intent.putExtra("actionBarTitle", socialViewHolder.getmChapterEntity().getTitle());
                        intent.putExtra("kclassRecId", kclassRecId);
                        intent.putExtra("scoreConfig", scoreConfig);
                        // Switching to a different chapter resets the shared index to 0; tapping
                        // the chapter that is already current keeps the index it had.
                        if (!MyApplication.getCurrentChapterId().equals(passChapterId)) {
                            MyApplication.setCurrentIndex(0);
                        }
                        MyApplication.setCurrentChapterId(passChapterId);
                        MyApplication.setCurrentClassTitle(socialViewHolder.getmChapterEntity().getTitle());
                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Parses chapterIds as a JSON array and adds each top-level element under the list node. Text
     * that is not a JSON array throws JSONException, which updateUI catches, and the list node
     * then stays empty.
     */
    private void addCourseData(TreeNode node, ArrayList<ChapterEntity> chapterEntities, String chapterIds) throws JSONException {
        if (chapterIds == null) { // a response without id, or one that failed before chapterIds
            return;
        }
        JSONArray data = new JSONArray(chapterIds);
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = (JSONObject) data.get(i);
            parseNode(obj, chapterEntities, node);
        }
    }

    /**
     * Works depth-first. An element with attr becomes a tree node whose holder gets the matching
     * ChapterEntity, and its children are added beneath that new node. An id with no match in
     * chapMeta passes a null entity to the holder.
     */
    private void parseNode(JSONObject object, ArrayList<ChapterEntity> chapterEntities, TreeNode treeNode) throws JSONException {
        if (object != null) {
            TreeNode chapterNode = null;
            if (object.has("attr")) {
                JSONObject attrJsonObject = object.getJSONObject("attr");
                String id = attrJsonObject.getString("id");
                ChapterEntity chapterEntity = searchChapterEntities(id, chapterEntities);
                // The icon depends on the parent's level: level 1 or deeper gets the bookmark
                // icon, and a lower level gets the book icon. The list node is added to the root
                // only after addCourseData returns, so during this call it reports the level it
                // has without a parent.
                if (treeNode.getLevel() >= 1) {
                    chapterNode = new TreeNode(new SocialViewHolder.SocialItem(R.string.ic_bookmark_outline)).setViewHolder(new SocialViewHolder(CourseChapterActivity.this, chapterEntity, treeNode.getLevel()));
                } else {
                    chapterNode = new TreeNode(new SocialViewHolder.SocialItem(R.string.ic_book)).setViewHolder(new SocialViewHolder(CourseChapterActivity.this, chapterEntity, treeNode.getLevel()));
                }
                treeNode.addChild(chapterNode);
            }
            if (object.has("children")) {
                JSONArray children = object.getJSONArray("children");
                for (int ii = 0; ii < children.length(); ii++) {
                    JSONObject obj = (JSONObject) children.get(ii);
                    parseNode(obj, chapterEntities, chapterNode);
                }
            }
        }
    }

    /**
     * A linear scan that returns the first entity whose id equals the given id, or null when none
     * does.
     */
    private ChapterEntity searchChapterEntities(String id, ArrayList<ChapterEntity> entities) {
        ChapterEntity entity = null;
        for (final ChapterEntity chapterEntity : entities) {
            if (id.equals(chapterEntity.getId())) {
                entity = chapterEntity;
                break;
            }
        }
        return entity;
    }
}
