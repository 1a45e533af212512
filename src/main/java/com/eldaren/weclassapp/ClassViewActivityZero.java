/*
 * An activity that shows one class: its student count, name, teacher, course cards, lesson plan
 * list and a button that projects the class QR code. The class id comes from the launching intent,
 * and saved state replaces it after recreation. On every resume it tries to show a presentation on
 * a remote display, then loads the class JSON. With a network it loads from the server and caches
 * the response under "class-" plus the id; offline it reads that cache and falls back to the
 * server on a miss. parseClassResponse fills the header views and refills, in place, the lists the
 * adapters were built over, and the adapters are then notified.
 */
package com.eldaren.weclassapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eldaren.weclassapp.Adapter.ClassPlanAdapter;
import com.eldaren.weclassapp.Adapter.CourseCardAdapter;
import com.eldaren.weclassapp.Entities.AuthorProfile;
import com.eldaren.weclassapp.Entities.CourseEntity;
import com.eldaren.weclassapp.Entities.LessonEntity;
import com.eldaren.weclassapp.Entities.LessonInfoEntity;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.QuizsEntity;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClassViewActivityZero extends AppCompatActivity {

    /**
     * Used only by the log call in onDestroy.
     */
    private String TAG = "ClassViewActivityZero";

    private CircleImageView headImageView;
    private TextView teacher_name;
    private TextView course_name;
    private ImageButton classQrCode;
    private TextView student_count;
    private ScrollView zero_container;
    private RecyclerView recyclerView;
    private CourseCardAdapter courseCardAdapter;
    private ACache mCache;
    private String kclassId;

    /**
     * Set only by parseClassResponse, so a QR tap before the first successful load sends a null
     * thumbnail URL.
     */
    private String qrImgUrl;
    private MenuItem refresh;

    /**
     * This list and avaiClassRecs are handed to their adapters in onCreate, so parsing must clear
     * and refill them rather than assign new lists, or the adapters would keep showing the old
     * ones.
     */
    private ArrayList<CourseEntity> courseEntities = new ArrayList<CourseEntity>();

    /**
     * Refilled from each parsed response together with quizIds.
     */
    private ArrayList<QuizsEntity> quizsEntities = new ArrayList<QuizsEntity>();

    private ArrayList<LessonEntity> avaiClassRecs = new ArrayList<LessonEntity>();

    private String quizIds;
    private LessonInfoEntity lessonInfoEntity;

    private ListView mClassPlanListView;
    private ClassPlanAdapter classPlanAdapter;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores kclassId so that a recreated activity loads the same class.
        super.onSaveInstanceState(outState);
        // 系统要回收（横竖屏切换）或者用户点击了Home键离开，就会被执行
        // 其他情况，比如切换到其它Activity（非kill），便不会执行了（参考Activity的生命周期）
        // 当我们点击源程序的Activity时，又会重新执行onCreate
        outState.putString("kclassId", kclassId);
        Log.i("INFO", "ClassViewActivityZero: onSaveInstanceState, key1[value1]");

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Log.i("INFO", "ClassViewActivityZero: onCreate, currentIndex[" + savedInstanceState.getInt("currentIndex") + "]");
            // This runs after onCreate and before onResume, so the fetch in onResume uses the
            // restored id.
            kclassId = savedInstanceState.getString("kclassId");
        } else {
            Log.i("INFO", "ClassViewActivityZero: onCreate");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to every view
        // inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The empty body makes Back do nothing; the home-up menu item, which calls finish, is the way
     * out.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class_zero);

        // Layout params that make the custom action bar view fill the bar with its content
        // centered.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);

        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar,null);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // ZeroPage fetch all information from server
        mCache = ACache.get(this);
        // The intent extra is the default; a saved bundle below takes precedence.
        kclassId = getIntent().getStringExtra("kclassId");

        if (savedInstanceState != null) {
            Log.i("INFO", "ClassViewActivityZero: onCreate, currentIndex[" + savedInstanceState.getString("kclassId") + "]");
            kclassId = savedInstanceState.getString("kclassId");
        } else {
            Log.i("INFO", "ClassViewActivityZero: onCreate");
        }

        student_count = (TextView) findViewById(R.id.student_count);
        course_name = (TextView) findViewById(R.id.course_name);
        teacher_name = (TextView) findViewById(R.id.teacher_name);
        headImageView = (CircleImageView) findViewById(R.id.headImageView);

        mClassPlanListView = (ListView) findViewById(R.id.class_plan_list);
        // The adapter takes kclassId at this point, after any restore from savedInstanceState.
        classPlanAdapter = new ClassPlanAdapter(avaiClassRecs,  this, kclassId);
        mClassPlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row layout is expected to contain btn_prepare_class; its current label is
                // shown as a toast before navigating.
                Button btn_prepare_class = (Button) view.findViewById(R.id.btn_prepare_class);
                ToastUtils.showLong(ClassViewActivityZero.this, btn_prepare_class.getText());

                // position indexes avaiClassRecs, the same list the adapter renders, so the lesson
                // id passed on matches the tapped row.
                LessonEntity lessonEntity = avaiClassRecs.get(position);
                Intent intent = new Intent(ClassViewActivityZero.this, ClassViewActivityOne.class);
                intent.putExtra("kclassRecId", lessonEntity.getId());
                intent.putExtra("kclassId", kclassId);
                startActivity(intent);
            }
        });
        mClassPlanListView.setAdapter(classPlanAdapter);


        recyclerView = (RecyclerView) findViewById(R.id.class_recycler_view_zero);
        courseCardAdapter = new CourseCardAdapter(ClassViewActivityZero.this, courseEntities);
        courseCardAdapter.setItemClickListener(new CourseCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Course card taps only show a hint pointing to the class plan.
                ToastUtils.showShort(ClassViewActivityZero.this, "请在课程计划中查看课件");
            }
        });
        // A span count of 1 lays the course cards out in a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(ClassViewActivityZero.this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(courseCardAdapter);

        classQrCode = (ImageButton) findViewById(R.id.class_qr_code);
        classQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersEntity othersEntity = new OthersEntity();
                // The entity is flagged as a QR code and carries the last parsed qrImgUrl for the
                // projection screen.
                othersEntity.setType(10);
                othersEntity.setQrCode(true);
                othersEntity.setThumbnailUrl(qrImgUrl);
                Intent intentClass = new Intent(ClassViewActivityZero.this, ProjectionMiracastActivity.class);
                intentClass.putExtra("othersEntity", othersEntity);
                intentClass.putExtra("actionBarTitle", "课堂登记二维码");
                startActivity(intentClass);
            }
        });

        zero_container = (ScrollView) findViewById(R.id.zero_container);
        // Starts the page scrolled to the top.
        zero_container.smoothScrollTo(0,0);

    }

    @Override
    protected void onDestroy() {
        try{
            // Dialog teardown is guarded so a failure there cannot skip releasing the presentation
            // or calling super.
            ProgressDialogUtils.destoryProgressDialog(ClassViewActivityZero.this);
        }catch (Exception e){
            Log.d(TAG, "Dialog取消，失败！");
        }
        MyApplication.releaseImagePresentation(this);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Projection starts from here
         */
        if (MyApplication.remoteDisplay == null) {
            // The display is looked up only while none is stored in MyApplication, so every resume
            // retries until one is found.
            MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
        }
        if (MyApplication.remoteDisplay != null) {
            // The presentation is created once, kept in MyApplication and shown again on each
            // resume.
            if (MyApplication.imagePresentation == null) {
                MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            } else {
                MyApplication.imagePresentation.show();
            }
        } else {
            ToastUtils.showLong(ClassViewActivityZero.this, "当前没有投影设备连接！");
        }
        /**ended*/


        /**
         * 更新所有课堂信息
         */
        if (NetWorkUtils.isNetworkAvailable(ClassViewActivityZero.this)) {
            // Fetching on every resume means that returning from ClassViewActivityOne reloads the
            // class.
            fetchClass(kclassId);
        } else {
            fetchClassWithCache(kclassId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_class_view_zero_menu, menu);

        refresh = menu.findItem(R.id.refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // A spinner replaces the refresh icon until one of fetchClass's callbacks clears
                // it.
                refresh.setActionView(R.layout.actionbar_indeterminate_progress);
                fetchClass(kclassId);
                result = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                // Home closes the activity and returns false, because result stays false here.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * 跟新所有课堂信息
     */

    private void fetchClassWithCache(String kclassId) {
        // 先从缓存中获取课堂信息
        JSONObject classJsonObject = mCache.getAsJSONObject("class-" + kclassId);
        // On a cache hit the data is parsed with no request and no progress dialog.
        if (classJsonObject != null) {
            try {
                parseClassResponse(classJsonObject);
                courseCardAdapter.notifyDataSetChanged();
                classPlanAdapter.notifyDataSetChanged();
                Utils.setListViewHeight(mClassPlanListView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 如果在缓存中无法获取，则从服务器下载
            fetchClass(kclassId);
        }
    }

    private void fetchClass(final String kclassId) {
        // Builds, for example, appBaseUrl + "REST/getClass?qrImgSize=200&kclassId=42"; Uri.Builder
        // encodes the query values.
        String url = MyApplication.appBaseUrl + "REST/getClass";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("qrImgSize", "200");
        builder.appendQueryParameter("kclassId", kclassId);

        // The dialog is shown before the request and hidden in onFail or at the end of the success
        // path.
        ProgressDialogUtils.showProgressDialog(this, getString(R.string.loading));

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The raw response is cached before parsing, so a later offline resume can
                    // rebuild the page from it.
                    mCache.put("class-" + kclassId, response); // 把所有返回结果都存放到缓存中
                    parseClassResponse(response);
                    courseCardAdapter.notifyDataSetChanged();
                    classPlanAdapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged so it works from the refilled avaiClassRecs.
                    Utils.setListViewHeight(mClassPlanListView);

                    // refresh is null until onCreateOptionsMenu has run.
                    if (refresh != null) {
                        refresh.setActionView(null);
                    }
                    ProgressDialogUtils.hideProgressDialog(ClassViewActivityZero.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ClassViewActivityZero.this);
                ToastUtils.showLong(ClassViewActivityZero.this, msg);

                if (refresh != null) {
                    refresh.setActionView(null);
                }
            }
        });

    }


    /**
     * The declared JSONException never leaves this method, because the catch below takes every
     * exception, so the callers' catch blocks are not reached from here.
     */
    private void parseClassResponse(JSONObject response) throws JSONException {
        try {
            // Each key is optional; a missing key leaves the view's previous text, and a
            // three-element "students" array shows "3".
            if (response.has("students")) {
                JSONArray stuArr = response.getJSONArray("students");
                if (student_count != null) {
                    student_count.setText(String.valueOf(stuArr.length()));
                }
            }
            if (response.has("name")) {
                course_name.setText(response.getString("name"));
            }
            if (response.has("teacherName")) {
                teacher_name.setText(response.getString("teacherName"));
            }
            if (response.has("qrImgUrl")) {
                qrImgUrl = response.getString("qrImgUrl");
            }

            // The portrait comes from the stored author profile, not from the response; an empty
            // path shows the bundled image, otherwise fileBaseUrl plus the path is loaded with
            // Glide.
            AuthorProfile authorProfile = MyApplication.getAuthorProfile(this);
            if (StringUtils.isEmpty(authorProfile.getPortrait())) {
                headImageView.setImageResource(R.drawable.people);
            }
            else {
                Glide.with(this).
                        load(MyApplication.fileBaseUrl + authorProfile.getPortrait()).
                        into(headImageView);
            }

            Gson gs = new Gson();
            // Gson maps the whole response again into a LessonInfoEntity, which supplies the lists
            // below.
            lessonInfoEntity = gs.fromJson(response.toString(), LessonInfoEntity.class);

            // Each list is cleared and refilled in place; if a getter fails midway, the lists
            // already refilled keep their new data and the rest keep their previous content or are
            // left empty.
            courseEntities.clear();
            courseEntities.addAll(lessonInfoEntity.getCourses());

            avaiClassRecs.clear();
            avaiClassRecs.addAll(lessonInfoEntity.getAvaiClassRecs());

            quizsEntities.clear();
            quizsEntities.addAll(lessonInfoEntity.getQuizs());
            quizIds = lessonInfoEntity.getQuizIds();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
