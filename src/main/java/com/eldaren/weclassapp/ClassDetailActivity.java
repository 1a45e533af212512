/*
 * Shows one class for teaching. It loads the class from a REST call or from its cached copy, fills
 * the lesson spinner and the student list, and loads a lesson's record to show its course cards
 * and start switch whenever a lesson is picked. fetchClass and fetchClassWithCache feed
 * parseClassResponse, which refills avaiClassRecs in place for the spinner adapter. The spinner
 * sets curLessonEntity and requests that lesson's record, which parseClassRecResponse turns into
 * courses and the switch state. Turning the switch on calls beginClass, which marks the current
 * lesson started. Responses are cached in ACache under "class-" plus the class id and "classRec-"
 * plus the lesson id, and onResume shows a presentation on a remote display kept in MyApplication.
 */
package com.eldaren.weclassapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Adapter.ClassScheduleAdapter;
import com.eldaren.weclassapp.Adapter.CourseCardAdapter;
import com.eldaren.weclassapp.Adapter.StudentListAdapter;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.CourseEntity;
import com.eldaren.weclassapp.Entities.LessonEntity;
import com.eldaren.weclassapp.Entities.LessonInfoEntity;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.QuizsEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClassDetailActivity extends AppCompatActivity{

    private String TAG = "ClassDetailActivity";

    /**
     * Backs courseCardAdapter; parseClassRecResponse clears and refills this same list, so the
     * adapter always reads the current lesson's courses.
     */
    private ArrayList<CourseEntity> courseEntities = new ArrayList<>();
    /**
     * Refilled from the class response's quiz list on each parseClassResponse.
     */
    private ArrayList<QuizsEntity> quizsEntities = new ArrayList<>();
    /**
     * Backs the spinner's ClassScheduleAdapter, and spinner positions index into it. It is only
     * cleared and refilled, never replaced, so the adapter keeps pointing at it.
     */
    private ArrayList<LessonEntity> avaiClassRecs = new ArrayList<>();
    /**
     * Unlike the other lists, parseClassResponse swaps this reference for a new Gson-built list,
     * which is why it also builds a new StudentListAdapter.
     */
    private ArrayList<Student> students = new ArrayList<>();

    private CourseCardAdapter courseCardAdapter;
    private ClassScheduleAdapter classScheduleAdapter = null;
    private RecyclerView recyclerView;
    private Spinner bar_spinner;

    private TextView msg_loading;
    private ScrollView zero_container;
    private TextView student_count;
    private LessonInfoEntity lessonInfoEntity;
    /**
     * The lesson picked in the spinner, null until the first selection; the course click handler
     * and the switch listener both read its id and status.
     */
    private LessonEntity curLessonEntity;
    private ClassRecInfoEntity classRecInfoEntity;
    private ListView stu_list;
    private StudentListAdapter studentListAdapter;
    private Switch class_switch;
    private ImageButton classQrCode;
    private ACache mCache;
    private String kclassId;
    /**
     * Set when the QR screen is opened, so that the next onResume reloads the class from the
     * network; onResume then clears it.
     */
    private boolean reg_class = false;
    private TextView class_status;
    private Drawable dwCheck;
    private Drawable dwWarning;
    /**
     * QR image URL from the class response; stays null until a response containing "qrImgUrl" has
     * been parsed.
     */
    private String qrImgUrl;


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the class id so a recreated activity reloads the same class; onCreate prefers this
        // value over the intent extra.
        outState.putString("kclassId", kclassId);
        Log.i("INFO", "ClassViewActivityZero: onSaveInstanceState, key1[value1]");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null)
        {
            Log.i("INFO", "ClassViewActivityZero: onCreate, currentIndex[" + savedInstanceState.getInt("currentIndex") + "]");
            kclassId = savedInstanceState.getString("kclassId");
        }
        else
        {
            Log.i("INFO", "ClassViewActivityZero: onCreate");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Back key is intentionally ignored
    @Override
    public void onBackPressed() {
    }

    /**
     * Made for each lesson selection; it caches the record under the lesson it was asked for, and
     * parses it only while that lesson is still the one selected.
     */
    private HttpCallBack<JSONObject> classRecCallBack(final int lessonId) {
        return new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Caching comes before the selection check, so a late reply for a lesson the user
                // already left is still available offline.
                mCache.put("classRec-" + lessonId, response);
                // A reply for an earlier selection must not overwrite the courses and switch of
                // the lesson now shown.
                if (lessonId != curLessonEntity.getId()) {
                    return;
                }
                try {
                    parseClassRecResponse(response);
                    msg_loading.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(ClassDetailActivity.this, msg);
                msg_loading.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class_detail);
        // Full-width and full-height params make the custom view fill the whole action bar.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,                   //宽度
                ActionBar.LayoutParams.MATCH_PARENT,                  //高度
                Gravity.CENTER);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);

        // The custom bar holds the lesson spinner and a title view that parseClassResponse later
        // finds by its tag.
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_detail_actionbar, null);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true); // enable custom action bar view
        bar_spinner = (Spinner) mActionBarView.findViewById(R.id.bar_spinner);

        mCache = ACache.get(this);


        Intent intent = getIntent();
        kclassId  = intent.getStringExtra("kclassId");
        msg_loading = (TextView)findViewById(R.id.msg_loading);

        if(savedInstanceState!=null)
        {
            Log.i(TAG, "ClassDetailActivity: onCreate, currentIndex[" + savedInstanceState.getString("kclassId") + "]");
            kclassId = savedInstanceState.getString("kclassId");
        }
        else
        {
            Log.i(TAG, "ClassDetailActivity: onCreate");
        }

        student_count = (TextView)findViewById(R.id.student_count);
        // The adapter gets the still-empty avaiClassRecs; it shows lessons once a class response
        // has been parsed and notifyDataSetChanged is called.
        classScheduleAdapter = new ClassScheduleAdapter(avaiClassRecs, this, kclassId);
        class_switch = (Switch)findViewById(R.id.class_switch);
        class_status = (TextView)findViewById(R.id.class_status);

        // Only a change to checked starts the class. The programmatic setChecked(false) in
        // parseClassRecResponse also fires this listener, but with false, so it has no effect.
        class_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    beginClass(curLessonEntity.getId());
                }
            }
        });

        bar_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    curLessonEntity = avaiClassRecs.get(position);
                    // The not-started hint shows only for status 0; any other status hides it.
                    class_status.setVisibility(curLessonEntity.getStatus()==0?View.VISIBLE:View.INVISIBLE);
                    if (NetWorkUtils.isNetworkAvailable(ClassDetailActivity.this)) {
                        msg_loading.setVisibility(View.VISIBLE);
                        // The callback is bound to the id at request time so it can tell whether
                        // its reply still matches the selection.
                        KClassRest.fetchClassRec(curLessonEntity.getId(), classRecCallBack(curLessonEntity.getId()));
                    } else {
                        // Offline, the lesson record comes only from the cache key that
                        // classRecCallBack wrote.
                        fetchClassRecWithCache(curLessonEntity.getId());
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bar_spinner.setAdapter(classScheduleAdapter);

        recyclerView = (RecyclerView) findViewById(R.id.class_recycler_view_zero);
        courseCardAdapter = new CourseCardAdapter(ClassDetailActivity.this, courseEntities);
        courseCardAdapter.setItemClickListener(new CourseCardAdapter.MyItemClickListener() {

            @Override
            public void onItemClick(View view, int postion) {

                // Course chapters open only for a started lesson (status 1); otherwise a toast
                // asks the user to start the class first.
                if (curLessonEntity.getStatus()==1) {

                    CourseEntity courseEntity = courseEntities.get(postion);

                    Intent intent = new Intent(ClassDetailActivity.this, CourseChapterActivity.class);
                    intent.putExtra("courseId", courseEntity.getId());
                    intent.putExtra("actionBarTitle", courseEntity.getName());
                    intent.putExtra("kclassRecId", curLessonEntity.getId());
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(ClassDetailActivity.this,"尚未开课, 请先开课！");
                }
            }
        });

        // Course cards are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(ClassDetailActivity.this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(courseCardAdapter);

        classQrCode = (ImageButton)findViewById(R.id.class_qr_code);
        classQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from the QR screen will trigger a network reload in onResume, so the
                // class data is fetched again.
                reg_class = true;
                OthersEntity othersEntity = new OthersEntity();
                othersEntity.setType(10);
                othersEntity.setQrCode(true);
                // The projection screen gets the class QR image URL as the entity's thumbnail.
                othersEntity.setThumbnailUrl(qrImgUrl);

                Intent intentClass = new Intent(ClassDetailActivity.this, ProjectionMiracastActivity.class);
                intentClass.putExtra("othersEntity", othersEntity);
                intentClass.putExtra("actionBarTitle", "课堂登记二维码");
                startActivity(intentClass);
            }
        });
        stu_list = (ListView)findViewById(R.id.stu_list);
        studentListAdapter = new StudentListAdapter(students, this);
        stu_list.setAdapter(studentListAdapter);
        zero_container = (ScrollView)findViewById(R.id.zero_container);
        zero_container.smoothScrollTo(0,0);
        // Online, the class is fetched from the server; offline, it is read from the cache, and a
        // cache miss still falls back to a network request.
        if(NetWorkUtils.isNetworkAvailable(this)) {
            fetchClass(this.kclassId);
        } else {
            fetchClassWithCache(this.kclassId);
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so both icons get
        // their minimum size as bounds here.
        dwCheck = getResources().getDrawable(R.drawable.ic_check_small);
        dwCheck.setBounds(0, 0, dwCheck.getMinimumWidth(), dwCheck.getMinimumHeight());

        dwWarning = getResources().getDrawable(R.drawable.ic_warning_small);
        dwWarning.setBounds(0, 0, dwWarning.getMinimumWidth(), dwWarning.getMinimumHeight());

    }

    @Override
    protected void onDestroy() {

        try {
            // Any exception while dismissing the progress dialog is logged and ignored so
            // destruction continues.
            ProgressDialogUtils.destoryProgressDialog(this);
        } catch (Exception e) {
            Log.d(TAG, "Dialog取消，失败！");
        }
        // Lets MyApplication release the shared presentation tied to this activity.
        MyApplication.releaseImagePresentation(this);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The display and presentation live in MyApplication, so they are shared across
        // activities; the presentation is created when none is left and only re-shown afterwards.
        if (MyApplication.remoteDisplay == null )
        {
            MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
        }

        if (MyApplication.remoteDisplay != null)
        {
            if(MyApplication.imagePresentation == null) {
                MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            } else {
                MyApplication.imagePresentation.show();
            }
        } else {
            // The toast is shown on every resume while no remote display is found.
            ToastUtils.showLong(ClassDetailActivity.this, "当前没有投影设备连接！");
        }

        //判断网络
        if (NetWorkUtils.isNetworkAvailable(ClassDetailActivity.this) && reg_class) {
            fetchClass(this.kclassId);
        } else if (!NetWorkUtils.isNetworkAvailable(ClassDetailActivity.this)) {
            fetchClassWithCache(this.kclassId);
        }

        reg_class = false;
    }

    private void showNoPlanDialog() {

        // The dialog appears only when the parsed class has no lessons.
        if(avaiClassRecs.isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText(getString(R.string.info)).setContentText(getString(R.string.no_plan)).show();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                // The up arrow just finishes the activity, while the back key is ignored.
                return false;
        }
        return super.onOptionsItemSelected(item);
    }



    private void fetchClassWithCache(String kclassId) {
        // Reads the copy cached by fetchClass. On a hit it parses it and refreshes the grid and
        // spinner; on a miss it tries the network anyway, and a failure there surfaces through
        // onFail's toast.
        JSONObject classJsonObject = mCache.getAsJSONObject("class-" + kclassId);
        if(classJsonObject != null) {
            try {
                parseClassResponse(classJsonObject);
                Utils.runLayoutAnimation(recyclerView);
                classScheduleAdapter.notifyDataSetChanged();
                showNoPlanDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            fetchClass(kclassId);
        }
    }

    private void fetchClass(final String kclassId) {
        // Uri.Builder encodes the parameters; for class id "42" the URL ends in
        // "REST/getClass?qrImgSize=200&kclassId=42".
        String url = MyApplication.appBaseUrl + "REST/getClass";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("qrImgSize", "200");
        builder.appendQueryParameter("kclassId", kclassId);
        // Each outcome hides the dialog again: onSuccess after parsing, onFail before the toast.
        ProgressDialogUtils.showProgressDialog(this, getString(R.string.loading));
        HttpUtil.getInstance().request(builder.toString(),new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // The raw response is cached before parsing, so the offline path in
                    // fetchClassWithCache can replay it through the same parser.
                    mCache.put("class-" + kclassId, response);
                    parseClassResponse(response);
                    classScheduleAdapter.notifyDataSetChanged();
                    studentListAdapter.notifyDataSetChanged();
                    showNoPlanDialog();
                    ProgressDialogUtils.hideProgressDialog(ClassDetailActivity.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ClassDetailActivity.this);
                ToastUtils.showLong(ClassDetailActivity.this, msg);
            }
        });

    }



    private void parseClassResponse(JSONObject response) throws JSONException {


        try {
            Gson gs = new Gson();
            // Each part is applied only if its key is present, so a partial response leaves the
            // other parts of the screen as they were.
            if(response.has("students")) {
                JSONArray stuArr = response.getJSONArray("students");
                if (student_count != null) {
                    // The count comes from the raw array length; for an array of 30 students it
                    // shows "30".
                    student_count.setText(String.valueOf(stuArr.length()));
                }
                students.clear();
                // Gson builds a new list, so the old adapter would keep showing the stale list; a
                // new adapter is built and set right below.
                students = (ArrayList<Student>)gs.fromJson(stuArr.toString(), new TypeToken<List<Student>>() {
                }.getType());
                studentListAdapter = new StudentListAdapter(students, this);
                stu_list.setAdapter(studentListAdapter);
            }

            if (response.has("name")) {
                // The title view is found by tag in the custom action bar view inflated in
                // onCreate.
                TextView actionbarTitle = (TextView) getSupportActionBar().getCustomView().findViewWithTag("custom_actionbar_title");
                actionbarTitle.setText(response.getString("name"));
            }

            if (response.has("qrImgUrl")) {
                qrImgUrl = response.getString("qrImgUrl");
            }
            // Gson maps the whole response onto LessonInfoEntity, which supplies the lesson and
            // quiz lists used below.
            lessonInfoEntity = gs.fromJson(response.toString(), LessonInfoEntity.class);

            // Cleared and refilled in place because the spinner adapter holds this list; the
            // caller then calls notifyDataSetChanged.
            avaiClassRecs.clear();
            avaiClassRecs.addAll(lessonInfoEntity.getAvaiClassRecs());
            // The chosen lesson moves to its refilled entry, so beginClass marks the lesson that the
            // spinner and the course check read.
            for (LessonEntity lessonEntity : avaiClassRecs) {
                if (curLessonEntity != null && lessonEntity.getId() == curLessonEntity.getId()) {
                    curLessonEntity = lessonEntity;
                }
            }
            quizsEntities.clear();
            quizsEntities.addAll(lessonInfoEntity.getQuizs());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fetchClassRecWithCache(int classRecId) {
        // Uses the same key format that classRecCallBack writes.
        JSONObject response = mCache.getAsJSONObject("classRec-" + classRecId);
        try {
            parseClassRecResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parseClassRecResponse(JSONObject response) throws JSONException {

        try {

            Gson gs = new Gson();
            // The record is mapped by Gson and published through MyApplication so other screens
            // can read the current lesson record.
            classRecInfoEntity = gs.fromJson(response.toString(), ClassRecInfoEntity.class);
            MyApplication.setClassRecInfoEntity(classRecInfoEntity);
            courseEntities.clear();
            courseEntities.addAll(classRecInfoEntity.getCourses());
            // An empty course list still clears the grid, and a toast explains there is nothing to
            // show.
            if (courseEntities.isEmpty()) {
                ToastUtils.showLong(ClassDetailActivity.this, "当前课程计划下没有课件！请在管理后台添加");
            }

            Utils.runLayoutAnimation(recyclerView);

            // Status 1 means the lesson is started, so the switch is hidden and disabled. Any
            // other status resets it to an enabled, unchecked switch with the warning icon and
            // hint text.
            if (classRecInfoEntity.getStatus() == 1) { //不再显示
                class_switch.setVisibility(View.INVISIBLE);
                class_switch.setEnabled(false);
            } else {
                class_status.setText("滑动开课");
                class_switch.setVisibility(View.VISIBLE);
                class_status.setCompoundDrawables(dwWarning, null, null, null);
                class_switch.setEnabled(true);
                class_switch.setChecked(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void beginClass(int kclassRecId) {

        String url = MyApplication.appBaseUrl + "/REST/startClass";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // The numeric id goes into the query string as text, for example kclassRecId=17.
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        ProgressDialogUtils.showProgressDialog(this, getString(R.string.loading));

        HttpUtil.getInstance().request(builder.toString(),new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                // The class counts as started only when the reply has a "success" key whose value
                // is true; a missing key or false gives the same failure toast.
                if(response.has("success")) {
                    boolean success;
                    try {
                        success = response.getBoolean("success");
                        if (success) {
                            class_status.setText("已开课");
                            class_status.setCompoundDrawables(dwCheck, null, null, null);
                            class_status.setVisibility(View.INVISIBLE);
                            class_switch.setEnabled(false);
                            class_switch.setVisibility(View.INVISIBLE);
                            // curLessonEntity is the refilled entry in avaiClassRecs, so this
                            // update lets course clicks open chapters and the spinner redraw the
                            // new status.
                            curLessonEntity.setStatus(1);
                            classScheduleAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showLong(ClassDetailActivity.this,"开课失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showLong(ClassDetailActivity.this,"开课失败");
                }
                // The dialog is hidden after every branch, including a JSONException from reading
                // "success".
                ProgressDialogUtils.hideProgressDialog(ClassDetailActivity.this);
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ClassDetailActivity.this);
                ToastUtils.showLong(ClassDetailActivity.this, msg);
            }
        });

    }





}
