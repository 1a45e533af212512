/*
 * Loads one course and hands the parsed data to CourseStructureFragment, hosted in this activity's
 * single fragment slot. onCreate resolves the course id, from the intent or the cached last id,
 * into a Bundle. It then fetches the course from the network, or, when offline, from the cached
 * response. Both paths run parseChapterResponse, copy its fields plus kclassRecId and scoreConfig
 * into that Bundle, and replace the fragment with a new instance that takes the Bundle as its
 * arguments. A refresh menu item repeats the network fetch and shows a spinner until the fetch
 * ends.
 */
package com.eldaren.weclassapp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.ChapterEntity;
import com.eldaren.weclassapp.Fragments.CourseStructureFragment;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CourseStructureActivity extends AppCompatActivity {
    private String TAG = "CourseStructureActivity";
    /**
     * Holds the intent extras, or a new Bundle when there are none. It is reused as the fragment
     * arguments on every load, so each load overwrites the same keys.
     */
    private Bundle extras;
    private String courseId;
    private ACache mCache;
    private String name;
    private int type;
    private int kclassRecId;
    private String scoreConfig;
    private String direction;
    private String description;
    private String chapterIds;
    /**
     * Handed to the fragment as a parcelable list under the chapterEntities key.
     */
    private ArrayList<ChapterEntity> chapterEntities = new ArrayList<ChapterEntity>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        // Kept so the refresh item's spinner can be shown and later removed; it is null until the
        // menu exists, hence the null checks in fetchCourse.
        refresh = menu.findItem(R.id.refresh);
        return super.onCreateOptionsMenu(menu);
    }

    private MenuItem refresh;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.refresh:
                // The item shows an indeterminate progress view until fetchCourse's callback
                // resets it.
                refresh.setActionView(R.layout.actionbar_indeterminate_progress);
                fetchCourse(courseId);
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
        // Shares the static display and presentation with other screens; it creates them once,
        // reshows the presentation, or warns that no projection display is connected.
        if (MyApplication.remoteDisplay == null) {
            MyApplication.remoteDisplay = Utils.getRemoteDisplay(CourseStructureActivity.this);
        }
        if (MyApplication.remoteDisplay != null) {
            if (MyApplication.imagePresentation == null) {
                MyApplication.imagePresentation = new RemoteImagePresentation(CourseStructureActivity.this, MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            } else {
                MyApplication.imagePresentation.show();
            }
        } else {
            ToastUtils.showLong(CourseStructureActivity.this, "当前没有投影设备连接！");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            ProgressDialogUtils.destoryProgressDialog(CourseStructureActivity.this);
        } catch (Exception e) {
            Log.d(TAG, "Dialog取消，失败！");
        }
        // Unlike CourseChapterActivity, leaving this screen has MyApplication release the shared
        // image presentation.
        MyApplication.releaseImagePresentation(this);
        super.onDestroy();
    }

    /**
     * The hardware Back key is ignored; the toolbar Up item calls the superclass's onBackPressed
     * instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, // 宽度
                ActionBar.LayoutParams.MATCH_PARENT, // 高度
                Gravity.CENTER); // 居中
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar, null);
        TextView actionbarTitle = (TextView) mActionBarView.findViewWithTag("custom_actionbar_title");
        actionbarTitle.setText(R.string.chapter_list);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mCache = ACache.get(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        // Falls back to the last cached course id when the intent has none, and saves a supplied
        // id for later launches.
        courseId = getIntent().getStringExtra("courseId");
        if (courseId != null) {
            mCache.put("courseId", courseId);
        } else {
            courseId = mCache.getAsString("courseId");
        }
        kclassRecId = getIntent().getIntExtra("kclassRecId", 0);
        scoreConfig = getIntent().getStringExtra("scoreConfig");
        // Both branches put the resolved courseId into the bundle before fetching, so the fragment
        // arguments always carry it.
        extras = getIntent().getExtras();
        if (extras != null) {
            extras.putString("courseId", courseId);
            if (NetWorkUtils.isNetworkAvailable(this)) {
                fetchCourse(courseId);
            } else {
                fetchCourseWithCache(courseId);
            }
        } else {
            extras = new Bundle();
            extras.putString("courseId", courseId);
            if (NetWorkUtils.isNetworkAvailable(this)) {
                fetchCourse(courseId);
            } else {
                fetchCourseWithCache(courseId);
            }
        }
    }

    /**
     * Offline path: uses the response that fetchCourse cached under getCourseJsonObject plus the
     * id, or fetches from the network when that key is empty.
     */
    private void fetchCourseWithCache(final String courseId) {
        JSONObject jsonObject = mCache.getAsJSONObject("getCourseJsonObject" + courseId);
        if (jsonObject != null) {
            try {
                parseChapterResponse(jsonObject);
                extras.putParcelableArrayList("chapterEntities", chapterEntities);
                extras.putString("chapterIds", chapterIds);
                extras.putString("name", name);
                extras.putInt("type", type);
                extras.putString("direction", direction);
                extras.putString("description", description);
                extras.putInt("kclassRecId", kclassRecId);
                extras.putString("scoreConfig", scoreConfig);
                // A new fragment replaces any earlier one in R.id.fragment under the class-name
                // tag, so repeated loads leave one fragment showing.
                Fragment f = Fragment.instantiate(CourseStructureActivity.this, CourseStructureFragment.class.getName());
                f.setArguments(extras);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment, f, CourseStructureFragment.class.getName()).commit();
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
        ProgressDialogUtils.showProgressDialog(CourseStructureActivity.this, getString(R.string.loading));
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resultObj) {
                try {
                    // The raw response is cached before parsing, so the next offline launch sees
                    // the latest copy.
                    mCache.put("getCourseJsonObject" + courseId, resultObj);
                    parseChapterResponse(resultObj);
                    extras.putParcelableArrayList("chapterEntities", chapterEntities);
                    extras.putString("chapterIds", chapterIds);
                    extras.putString("name", name);
                    extras.putInt("type", type);
                    extras.putString("direction", direction);
                    extras.putString("description", description);
                    extras.putInt("kclassRecId", kclassRecId);
                    extras.putString("scoreConfig", scoreConfig);
                    Fragment f = Fragment.instantiate(CourseStructureActivity.this, CourseStructureFragment.class.getName());
                    f.setArguments(extras);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment, f, CourseStructureFragment.class.getName()).commit();
                    ProgressDialogUtils.hideProgressDialog(CourseStructureActivity.this);
                    // This is null when the options menu has not been created yet.
                    if (refresh != null) {
                        refresh.setActionView(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                // On failure, hides the dialog, shows the returned message and clears the refresh
                // spinner.
                ProgressDialogUtils.hideProgressDialog(CourseStructureActivity.this);
                ToastUtils.showLong(CourseStructureActivity.this, msg);
                if (refresh != null) {
                    refresh.setActionView(null);
                }
            }
        });
    }

    /**
     * Fills the course fields only when the response has an id. The first missing or mistyped
     * field stops parsing and the error is printed; fields read before it keep their new values,
     * and the rest keep their previous ones.
     */
    private void parseChapterResponse(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("id")) {
            try {
                jsonObject.getString("id");
                name = jsonObject.getString("name");
                type = jsonObject.getInt("type");
                direction = jsonObject.getString("direction");
                description = jsonObject.getString("description");
                chapterIds = jsonObject.getString("chapterIds");
                // parsed only to validate the chapter tree
                new JSONArray(chapterIds);
                // If chapterIds is not a JSON array, parsing stops before this point and
                // chapterEntities keeps its previous contents.
                JSONObject chapMeta = jsonObject.getJSONObject("chapMeta");
                chapterEntities.clear(); // a refresh lists each chapter once
                // Each chapMeta key is a chapter id; its object gives title, status and num as
                // strings.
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
}
