/*
 * Loads one class record from the REST service, or from ACache when there is no network, and keeps
 * it in classRecInfoEntity. It lays the record out as a vertical tab bar whose fragments all
 * receive the record's fields through one shared Bundle. onResume drives each load: fetchClassRec
 * caches the JSON, parseClassResponse fills the action bar title and time range, and initTab
 * rebuilds the fragments and tabs from the record's status. Status 0 drops the leading sign-in
 * tab, which moves every later tab index down by one. Two tabs are backed by framework fragments
 * that showFrameworkTab lays over blank support fragments. The activity also shows an image
 * presentation on a remote display held in MyApplication, and it can start the class through a
 * second REST call.
 */
package com.eldaren.weclassapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.CourseEntity;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.TabMenuEntity;
import com.eldaren.weclassapp.Fragments.ActivityFragment;
import com.eldaren.weclassapp.Fragments.AttendFragment;
import com.eldaren.weclassapp.Fragments.CoursewareFragment;
import com.eldaren.weclassapp.Fragments.GroupFragment;
import com.eldaren.weclassapp.Fragments.HomeworkFragment;
import com.eldaren.weclassapp.Fragments.OthersFragment;
import com.eldaren.weclassapp.Fragments.PapervoteFragment;
import com.eldaren.weclassapp.Fragments.ScoreFragment;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.verticaltablayout.VerticalTabLayout;
import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.ITabView;
import q.rorbin.verticaltablayout.widget.TabView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClassViewActivityOne extends AppCompatActivity {

    private String TAG = "ClassViewActivityOne";
    private AttendFragment fgAttend;
    private CoursewareFragment fgCourseware;
    private PapervoteFragment fgPapervote;
    private HomeworkFragment fgHomework;
    private ActivityFragment fgActivity;
    private GroupFragment fgGroup;
    private OthersFragment fgOthers;
    private ScoreFragment fgScore;
    /**
     * The framework fragment (fgHomework or fgScore) currently added to tab_content over a blank
     * tab. It is null while any other tab is showing, and showFrameworkTab keeps it in step with
     * the selected position.
     */
    private android.app.Fragment fgShown;

    /**
     * Read from the intent in onCreate, with 0 when the extra is absent. It is the query parameter
     * of both REST calls and the suffix of the cache key "classRec-<id>".
     */
    private int kclassRecId;
    private String kclassId;

    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so the network callbacks and
     * parseClassResponse check them for null before use.
     */
    private MenuItem refresh;
    private MenuItem class_begin;
    private ACache mCache;
    private VerticalTabLayout tablayout;
    private boolean refreshClick = false;

    /**
     * Position of the tab the user last selected, set by the listener in initTab. Refresh and
     * onResume reload with it, so the same tab is selected again after the tabs are rebuilt.
     */
    private int tabIndex = 0;
    /**
     * Null until the first successful parse. getFragments, showFrameworkTab, refreshVoteList and
     * the tab adapter's badge code dereference it, so they rely on a load having completed.
     */
    private ClassRecInfoEntity classRecInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_one);
        // Layout params that stretch the custom action bar view to the whole bar and center it.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        // parseClassResponse later looks inside this inflated view for the title, by tag, and for
        // the subtitle, by id.
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_one, null);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mCache = ACache.get(this);
        kclassRecId = getIntent().getIntExtra("kclassRecId", 0);
        kclassId = getIntent().getStringExtra("kclassId");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get that
        // library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the presentation is not on the same screen, and both the display and the
        // presentation exist, is the shared presentation hidden and set back to its default image.
        // It is not released here; onDestroy does that.
        if (!MyApplication.isSameScreen() && null != MyApplication.imagePresentation && null != MyApplication.remoteDisplay) {
            MyApplication.imagePresentation.hide();
            MyApplication.imagePresentation.showDefaultImage();
        }
    }

    private void initTab(int status) {
        // Runs after every successful parse and rebuilds all fragments and tabs from the current
        // classRecInfoEntity, so a refresh replaces everything the previous load built.
        tablayout = (VerticalTabLayout) findViewById(R.id.tablayout);

        List<Fragment> fragments = getFragments(status);
        // The fragment list and the adapter are built from the same status, so both have 8 entries
        // when status is non-zero and 7 when it is 0, and tab positions line up with fragment
        // positions.
        tablayout.setupWithFragment(getSupportFragmentManager(), R.id.tab_content, fragments, new MyTabAdapter(status));
        tablayout.setTabSelected(0);
        tablayout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabView tab, int position) {
                tabIndex = position;
                // The homework and score tabs need their framework fragment put in place by hand
                // on each selection; every other position removes any such fragment.
                showFrameworkTab(position);
                Log.e(TAG, "onTabSelected" + position);
            }

            @Override
            public void onTabReselected(TabView tab, int position) {
                Log.e(TAG, "onTabReselected" + position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // The dialog teardown is wrapped so that a failure there cannot skip releasing the
            // presentation or the call to super.onDestroy.
            ProgressDialogUtils.destoryProgressDialog(ClassViewActivityOne.this);
        } catch (Exception e) {
            Log.d(TAG, "Dialog取消，失败！");
        }
        MyApplication.releaseImagePresentation(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_class_view_one_menu, menu);
        refresh = menu.findItem(R.id.refresh);
        class_begin = menu.findItem(R.id.class_begin);
        // The menu may be created before or after the record arrives. This handles the record
        // already being parsed, and parseClassResponse hides the item when the menu came first.
        // Status 1 or 2 hides the begin item.
        if (classRecInfoEntity != null) {
            if (classRecInfoEntity.getStatus() == 2) {
                class_begin.setVisible(false);
            } else if (classRecInfoEntity.getStatus() == 1) {
                class_begin.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is the only way this activity finishes itself, since onBackPressed is
            // overridden to do nothing.
            case android.R.id.home:
                ClassViewActivityOne.this.finish();
                return false;
            case R.id.class_begin:
                beginClass(kclassRecId);
                return true;
            case R.id.class_return:
                // The preview activity is started only when MyApplication holds a current chapter
                // id; otherwise a short toast reports that there is no class.
                if (StringUtils.isEmpty(MyApplication.getCurrentChapterId())) {
                    ToastUtils.showShort(this, R.string.noClass);
                } else {
                    Intent intent = new Intent(this, PreviewMiracastActivity.class);
                    intent.putExtra("chapterId", MyApplication.getCurrentChapterId());
                    startActivityForResult(intent, 3);
                }
                return true;
            case R.id.refresh: {
                // Swaps the refresh item for a progress view. Both callbacks of fetchClassRec
                // clear it again, on success or failure.
                refresh.setActionView(R.layout.actionbar_indeterminate_progress);
                fetchClassRec(kclassRecId, tabIndex);
                refreshClick = true;
                // Falls out of the switch so that the superclass also sees the refresh selection.
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The empty override without a super call means the system back key does not close this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The remote display and the presentation live on MyApplication, so they are shared across
        // activities. They are looked up or created when missing and then reused.
        if (MyApplication.remoteDisplay == null) {
            MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
        }
        if (null != MyApplication.remoteDisplay) {
            if (null == MyApplication.imagePresentation) {
                MyApplication.imagePresentation = new RemoteImagePresentation(ClassViewActivityOne.this, MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            } else {
                MyApplication.imagePresentation.show();
            }
        } else {
            ToastUtils.showLong(this, "当前没有投影设备连接！");
        }
        // Reloads on every resume, not only on first start, so coming back from another activity
        // shows fresh data whenever the network is available.
        if (NetWorkUtils.isNetworkAvailable(ClassViewActivityOne.this)) {
            fetchClassRec(kclassRecId, tabIndex);
        } else {
            fetchClassRecWithCache(kclassRecId);
        }

    }

    /****
     * 当前无网络，使用缓存数据
     */
    private void fetchClassRecWithCache(int kclassRecId) {
        // Reads the key that fetchClassRec writes on each successful response, so the cache holds
        // the last record fetched online for this id.
        JSONObject classJsonObject = mCache.getAsJSONObject("classRec-" + kclassRecId);
        if (classJsonObject != null) {
            try {
                parseClassResponse(classJsonObject);
                initTab(classRecInfoEntity.getStatus());
                tablayout.setTabSelected(tabIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no cached copy there is nothing to show offline, so it still attempts the
            // network request and lets its onFail report the error.
            fetchClassRec(kclassRecId, tabIndex);
        }
    }

    /**
     * Reloads and selects the 当堂测验 tab: index 1 when status is 0, with no sign-in tab, and index 2
     * otherwise.
     */
    public void refreshVoteList(int kclassRecId) {
        fetchClassRec(kclassRecId, classRecInfoEntity.getStatus() == 0 ? 1 : 2);
    }

    public void refreshVoteList(int kclassRecId, boolean isFromHomework) {
        int i = classRecInfoEntity.getStatus() == 0 ? 1 : 2;
        // Adding 1 targets 课后作业: with status 0 the tab is 1 + 1 = 2, and with status 2 it is 2 + 1
        // = 3.
        fetchClassRec(kclassRecId, isFromHomework ? i + 1 : i);
    }

    public void refreshVoteList(int kclassRecId, boolean isFromHomework, boolean isOther) {
        int i = classRecInfoEntity.getStatus() == 0 ? 1 : 2;

        if (isFromHomework) {
            i += 1;
        }
        // Adding 4 moves from the vote tab to 其他资料. For status 1 with isFromHomework false, i is 2
        // and the tab is 2 + 4 = 6. With isFromHomework true as well, status 0 gives 2 + 4 = 6,
        // which is the 记分统计 tab.
        fetchClassRec(kclassRecId, isOther ? i + 4 : i);
    }

    /**
     * Every argument is read from classRecInfoEntity except kclassRecId, which comes from the
     * intent. The list order must match the titles in MyTabAdapter(int).
     */
    private List<Fragment> getFragments(int status) {
        List<Fragment> fragments = new ArrayList<>();
        Bundle args = new Bundle();
        ArrayList<CourseEntity> courses = classRecInfoEntity.getCourses();
        args.putParcelableArrayList("courses", courses);
        args.putParcelableArrayList("quizs", classRecInfoEntity.getQuizs());
        args.putParcelableArrayList("afterQuizs", classRecInfoEntity.getAfterQuizs());
        args.putInt("kclassRecId", kclassRecId);
        args.putString("quizIds", classRecInfoEntity.getQuizIds());
        args.putString("afterQuizIds", classRecInfoEntity.getAfterQuizIds());
        args.putString("others", classRecInfoEntity.getOthers());
        args.putString("scores", classRecInfoEntity.getScores());
        args.putInt("status", classRecInfoEntity.getStatus());
        args.putInt("kclassId", classRecInfoEntity.getKclassId());
        args.putString("scoreConfig", classRecInfoEntity.getScoreConfig());
        args.putParcelableArrayList("signedStudents", classRecInfoEntity.getSignedStudents());
        args.putParcelableArrayList("unSignedStudents", classRecInfoEntity.getUnSignedStudents());
        args.putParcelableArrayList("groups", classRecInfoEntity.getGroups());
        args.putParcelableArrayList("activities", classRecInfoEntity.getActs());

        // The attend fragment is built for any status but 0, as its tab is, and it is always added
        // first. Every fragment gets the same Bundle instance.
        if (status != 0) {
            fgAttend = new AttendFragment();
            fgAttend.setArguments(args);
            fragments.add(fgAttend);
        }
        fgCourseware = new CoursewareFragment();
        fgCourseware.setArguments(args);
        fgPapervote = new PapervoteFragment();
        fgPapervote.setArguments(args);
        fgHomework = new HomeworkFragment();
        fgHomework.setArguments(args);
        fgActivity = new ActivityFragment();
        fgActivity.setArguments(args);
        fgGroup = new GroupFragment();
        fgGroup.setArguments(args);
        fgOthers = new OthersFragment();
        fgOthers.setArguments(args);
        fgScore = new ScoreFragment();
        fgScore.setArguments(args);
        fragments.add(fgCourseware);
        fragments.add(fgPapervote);
        fragments.add(new Fragment()); // 课后作业: showFrameworkTab puts fgHomework over it
        fragments.add(fgActivity);
        fragments.add(fgGroup);
        fragments.add(fgOthers);
        fragments.add(new Fragment()); // 记分统计: likewise fgScore
        return fragments;
    }

    /**
     * HomeworkFragment and ScoreFragment are framework fragments, which the tabs' support fragment
     * manager cannot hold: their tabs show a blank support fragment, and this puts the framework
     * one into tab_content over it (taking out the one shown before).
     */
    private void showFrameworkTab(int position) {
        // Homework sits at 2 when status is 0 (7 tabs) and at 3 otherwise (8 tabs), and score is
        // four further on. For example, with status 1, position 3 gives fgHomework, 7 gives
        // fgScore, and 5 gives null.
        int homework = classRecInfoEntity.getStatus() == 0 ? 2 : 3;
        android.app.Fragment fragment = position == homework ? fgHomework : position == homework + 4 ? fgScore : null;
        // Returns early when the target is already shown, which includes moving between two
        // ordinary tabs where both are null, so no empty transaction is committed and no fragment
        // is added twice.
        if (fragment == fgShown) {
            return;
        }
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (fgShown != null) {
            transaction.remove(fgShown);
        }
        if (fragment != null) {
            transaction.add(R.id.tab_content, fragment);
        }
        // commit schedules the transaction rather than running it at once, but fgShown is updated
        // now, so the next call compares against the new target.
        transaction.commit();
        fgShown = fragment;
    }

    private void fetchClassRec(int kclassRecId, final int tabIndex) {
        String url = MyApplication.appBaseUrl + "/REST/getClassRec";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);

        // Each fetch shows the dialog, and both callbacks hide it. beginClass relies on this
        // reload to take down the dialog it opened.
        ProgressDialogUtils.showProgressDialog(this, getString(R.string.loading));
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The raw response is cached before parsing, so an offline resume can rebuild
                    // the screen from the last record fetched.
                    mCache.put("classRec-" + kclassRecId, response);
                    parseClassResponse(response);
                    initTab(classRecInfoEntity.getStatus());
                    if (null != refresh) {
                        refresh.setActionView(null);
                    }
                    // Selects the tabIndex passed in, not the field. beginClass and
                    // refreshVoteList pass a fixed tab, while refresh and resume pass the last one
                    // the user chose.
                    tablayout.setTabSelected(tabIndex, true);

                    ProgressDialogUtils.hideProgressDialog(ClassViewActivityOne.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ClassViewActivityOne.this);
                ToastUtils.showLong(ClassViewActivityOne.this, msg);
                if (null != refresh) {
                    refresh.setActionView(null);
                }
            }

        });
    }


    /**
     * Any exception inside, whether in Gson or in the view lookups, is caught and printed. A
     * response that fails in fromJson therefore leaves classRecInfoEntity as it was before the
     * call.
     */
    private void parseClassResponse(JSONObject response) throws JSONException {
        try {
            Gson gs = new Gson();
            classRecInfoEntity = gs.fromJson(response.toString(), ClassRecInfoEntity.class);
            // The custom action bar view inflated in onCreate is searched by tag here, while the
            // subtitle below is found by id.
            TextView actionbarTitle = (TextView) getSupportActionBar().getCustomView().findViewWithTag("custom_actionbar_title");
            actionbarTitle.setText(classRecInfoEntity.getName());

            //去掉时间末尾三个字符
            String start;
            if (StringUtils.isEmpty(classRecInfoEntity.getStartTime())) {
                start = "";
            } else {
                // Keeps all but the last three characters. A 19-character value becomes its first
                // 16. A value shorter than three characters makes substring throw, and the outer
                // catch absorbs it, so the subtitle is not set.
                start = classRecInfoEntity.getStartTime().substring(0, classRecInfoEntity.getStartTime().length() - 3);
            }
            String end;
            if (StringUtils.isEmpty(classRecInfoEntity.getEndTime())) {
                end = "";
            } else {
                end = classRecInfoEntity.getEndTime().substring(0, classRecInfoEntity.getEndTime().length() - 3);
            }
            TextView subTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.subTitle);
            subTitle.setText(start + " ~ " + end);

            // Statuses 1 and 2 both hide the begin item. Status 0 leaves it as the menu inflated
            // it.
            if (classRecInfoEntity.getStatus() == 2) {
                if (null != class_begin) {
                    class_begin.setVisible(false);
                }
            } else if (classRecInfoEntity.getStatus() == 1) {
                if (null != class_begin) {
                    class_begin.setVisible(false);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********
     * 开始本课程
     */
    private void beginClass(final int kclassRecId) {
        // Calls startClass for this record. Success needs a response whose "success" field is
        // true; a missing field, a false value and onFail all end with the dialog hidden and a
        // toast.
        String url = MyApplication.appBaseUrl + "/REST/startClass";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        ProgressDialogUtils.showProgressDialog(this, getString(R.string.loading));
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.has("success")) {
                    try {
                        boolean success = response.getBoolean("success");
                        if (success) {
                            // On success the begin item is hidden at once, and the record is
                            // reloaded with tab 1 selected. The dialog stays up until that
                            // reload's own callback hides it.
                            setBeginClassBtnStyle();
                            fetchClassRec(kclassRecId, 1);
                        } else {
                            ProgressDialogUtils.hideProgressDialog(ClassViewActivityOne.this);
                            ToastUtils.showLong(ClassViewActivityOne.this, "开始本课失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ProgressDialogUtils.hideProgressDialog(ClassViewActivityOne.this);
                    ToastUtils.showLong(ClassViewActivityOne.this, "开始本课失败");
                }

            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ClassViewActivityOne.this);
                ToastUtils.showLong(ClassViewActivityOne.this, msg);
                if (null != refresh) {
                    refresh.setActionView(null);
                }
            }
        });


    }

    private void setBeginClassBtnStyle() {
        if (null != class_begin) {
            class_begin.setVisible(false);
        }
    }


    /**
     * Supplies the icon, title, badge and background of each vertical tab from a list of
     * TabMenuEntity items indexed by tab position.
     */
    private class MyTabAdapter implements TabAdapter {

        List<TabMenuEntity> menus = new ArrayList<>();

        public MyTabAdapter() {
            Collections.addAll(menus,
                    new TabMenuEntity(R.drawable.ic_sign_in_24_pressed,
                            R.drawable.ic_sign_in_24,
                            "签到详情"),
                    new TabMenuEntity(R.drawable.ic_course_24_pressed,
                            R.drawable.ic_course_24,
                            "课件         "),
                    new TabMenuEntity(R.drawable.ic_vote,
                            R.drawable.ic_vote_pressed,
                            "当堂测验"),
                    new TabMenuEntity(R.drawable.ic_others_24_pressed,
                            R.drawable.ic_others_24,
                            "其他资料")
            );
        }


        /**
         * Builds 8 entries for a non-zero status and 7 for status 0, the same split getFragments
         * uses, so titles match fragments position by position.
         */
        public MyTabAdapter(int status) {
            if (status != 0) {
                Collections.addAll(menus,
                        new TabMenuEntity(R.drawable.sign_pressed,
                                R.drawable.sign,
                                "签到详情")
                );
            }
            Collections.addAll(menus,
                    new TabMenuEntity(R.drawable.course_pressed,
                            R.drawable.course,
                            "课件         "),
                    new TabMenuEntity(R.drawable.ic_vote_pressed,
                            R.drawable.ic_vote,
                            "当堂测验"),
                    new TabMenuEntity(R.drawable.paper_pressed,
                            R.drawable.paper,
                            "课后作业"),
                    new TabMenuEntity(R.drawable.ic_assessment_pressed,
                            R.drawable.ic_assessment,
                            "测评         "),
                    new TabMenuEntity(R.drawable.ic_group_24_pressed,
                            R.drawable.ic_group_24,
                            "分组         "),
                    new TabMenuEntity(R.drawable.other_pressed,
                            R.drawable.other,
                            "其他资料"),
                    new TabMenuEntity(R.drawable.ic_score_24_pressed,
                            R.drawable.ic_score_24,
                            "记分统计")
            );
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public ITabView.TabBadge getBadge(int position) {
            int number = 0;
            // Positions follow the tab order. With 8 tabs the sign-in count is at 0, and the 7-tab
            // switch is the same mapping moved down by one. The last tab, 记分统计, has no case and
            // keeps 0.
            if (getCount() == 8) {
                switch (position) {
                    case 0:
                        number = classRecInfoEntity.getSignedStudents().size();
                        break;
                    case 1:
                        number = classRecInfoEntity.getCourses().size();
                        break;
                    case 2:
                        number = classRecInfoEntity.getQuizs().size();
                        break;
                    case 3:
                        number = classRecInfoEntity.getAfterQuizs().size();
                        break;
                    case 4:
                        number = classRecInfoEntity.getActs().size();
                        break;
                    case 5:
                        number = classRecInfoEntity.getGroups().size();
                        break;
                    case 6:
                        Gson gs = new Gson();
                        // The others field holds a JSON array as a string, which is parsed here.
                        // Gson returns null for a null string, and that case leaves the number at
                        // 0.
                        ArrayList<OthersEntity> othersEntities = gs.fromJson(classRecInfoEntity.getOthers(), new TypeToken<List<OthersEntity>>() {
                        }.getType());
                        if (othersEntities == null) {
                            break;
                        }
                        number = othersEntities.size();
                        break;
                }
            } else if (getCount() == 7) {
                switch (position) {
                    case 0:
                        number = classRecInfoEntity.getCourses().size();
                        break;
                    case 1:
                        number = classRecInfoEntity.getQuizs().size();
                        break;
                    case 2:
                        number = classRecInfoEntity.getAfterQuizs().size();
                        break;
                    case 3:
                        number = classRecInfoEntity.getActs().size();
                        break;
                    case 4:
                        number = classRecInfoEntity.getGroups().size();
                        break;
                    case 5:
                        Gson gs = new Gson();
                        ArrayList<OthersEntity> othersEntities = gs.fromJson(classRecInfoEntity.getOthers(), new TypeToken<List<OthersEntity>>() {
                        }.getType());
                        if (othersEntities == null) {
                            break;
                        }
                        number = othersEntities.size();
                        break;
                }
            }
            float offsetX = ClassViewActivityOne.this.getResources().getDimension(R.dimen.spacing_132);
            ConvertUtils.px2dp(offsetX);
            float offsetY = ClassViewActivityOne.this.getResources().getDimension(R.dimen.spacing_22);
            ConvertUtils.px2dp(offsetY);
            float badgeTextSize = ConvertUtils.px2sp(ClassViewActivityOne.this.getResources().getDimension(R.dimen.font_8));
            // 目前不显示角标
            return null;
        }

        @Override
        public ITabView.TabIcon getIcon(int position) {
            // The dimension is already in pixels; dp2px then px2dp is a round trip back to about
            // that pixel count. For example, 40 px at density 2 gives dp2px 80, then px2dp 40.
            int margin_icon = ConvertUtils.px2dp(ConvertUtils.dp2px(ClassViewActivityOne.this.getResources().getDimension(R.dimen.spacing_20)));
            int icon_size = ConvertUtils.px2dp(ConvertUtils.dp2px(ClassViewActivityOne.this.getResources().getDimension(R.dimen.spacing_16)));
            TabMenuEntity menu = menus.get(position);
            return new ITabView.TabIcon.Builder()
                    .setIcon(menu.mSelectIcon, menu.mNormalIcon)
                    .setIconGravity(Gravity.START)
                    .setIconMargin(margin_icon)
                    .setIconSize(icon_size, icon_size)
                    .build();
        }

        @Override
        public ITabView.TabTitle getTitle(int position) {
            // Converts the pixel dimension to sp with the scaled density. For example, 32 px at a
            // scaled density of 2 gives 16.
            int title_text_size = (int) ConvertUtils.px2sp(ClassViewActivityOne.this.getResources().getDimension(R.dimen.font_16));
            TabMenuEntity menu = menus.get(position);
            return new ITabView.TabTitle.Builder()
                    .setContent(menu.mTitle)
                    .setTextColor(0xffffffff, 0xff404559)
                    .setTextSize(title_text_size)
                    .build();
        }

        @Override
        public int getBackground(int position) {
            // Every tab gets the same opaque white background, whatever its position.
            return 0xffffffff;
        }

    }
}
