/*
 * Shows the signed-in user's classes as a five-column card grid. A navigation drawer shows the
 * user's profile in its header, and its items check for updates, clear caches, show release notes
 * and log out. Class lists and profiles come from REST calls through HttpUtil and are stored in
 * ACache under per-token or per-user keys; the *WithCache methods read those entries when offline
 * and fall back to the network on a miss. The toolbar's scan action opens a QR capture screen, and
 * its result becomes a scan-login request. Updates flow through fetchAppVersion, checkVersion,
 * showDialogUpdate, a storage-permission request, a background download and installApk, which
 * launches the installer only when the package name and signatures match.
 */
package com.eldaren.weclassapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eldaren.weclassapp.Adapter.ClassCardAdapter;
import com.eldaren.weclassapp.Entities.AuthorProfile;
import com.eldaren.weclassapp.Entities.ClassEntity;
import com.eldaren.weclassapp.Entities.UserInfo;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.eldaren.weclassapp.helper.DialogHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the drawer's item listener, so onNavigationItemSelected receives every
 * drawer menu click.
 */
public class ClassViewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Handed to ClassCardAdapter at creation. parseClassResponse refills this list in place and
     * each refill is followed by notifyDataSetChanged. Item clicks read their positions from it.
     */
    private ArrayList<ClassEntity> classEntities = new ArrayList<>();
    private static final String TAG = "ClassViewActivity";
    private RecyclerView recyclerView;
    private ClassCardAdapter classCardAdapter;
    private NavigationView navigationView;
    private CircleImageView headImage;
    private TextView loginUserName;
    private TextView loginUserEmail;
    private TextView loginUserDesc;
    private ACache mCache;
    /**
     * Latest versionCode reported by the server in fetchAppVersion. checkVersion compares it with
     * the installed code, and its parity decides whether the update dialog can be cancelled.
     */
    private int serviceVersionCode;
    /**
     * Starts as the release note passed in the launching intent, so it is null when that extra is
     * absent. Each successful version check replaces it with the server's note.
     */
    private String androidReleaseNote;
    private AlertDialog.Builder releaseNoteBuilder;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Built lazily by showReleaseNotesDialog and reused afterwards. fetchAppVersion sets it back
     * to null so the next showing is rebuilt with the new note.
     */
    private AlertDialog releaseNoteDialog = null;

    /**
     * Request code used when asking for REQUEST_INSTALL_PACKAGES inside installApk.
     */
    private int INSTALL_PACKAGES_REQUESTCODE = 3333;

    /**
     * Request code for the QR capture screen; onActivityResult ignores replies carrying any other
     * code.
     */
    private int REQUEST_CODE = 9823;


    /**
     * Consumes the back key without calling super, so pressing back does not finish this activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        // Per-context cache that holds the raw class-list and profile JSON, which is read back
        // when there is no network.
        mCache=ACache.get(this);
        releaseNoteBuilder = new AlertDialog.Builder(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.toolbar_title);


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        // iconTint属性，导航菜单图标的颜色可以通过这个属性控制，设置为null可以显示图标原本的颜色
        ColorStateList colorStateList = getResources().getColorStateList(R.color.navigation_menu_item_color);
        navigationView.setItemTextColor(colorStateList);


        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        headImage = headerLayout.findViewById(R.id.headImageView);
        loginUserName = headerLayout.findViewById(R.id.loginUserName);
        loginUserEmail = headerLayout.findViewById(R.id.loginUserEmail);
        loginUserDesc = headerLayout.findViewById(R.id.loginUserDesc);



        // Release note passed by the launching screen. The release-notes menu item shows it until
        // a version check replaces it.
        androidReleaseNote = getIntent().getStringExtra("androidReleaseNote");

        // Online, the profile is fetched and cached. Offline, the cached copy is used, and
        // fetchAuthorProfileWithCache itself falls back to the network when nothing is cached.
        if (NetWorkUtils.isNetworkAvailable(ClassViewActivity.this)) {
            fetchAuthorProfile();
        }else{
            fetchAuthorProfileWithCache();
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,  drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.i("ClassViewActivity","关闭");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                 // 当侧滑菜单被打开
            }
        };

        // Registering and syncing the toggle ties the toolbar's navigation icon to the drawer
        // state. setNavigationIcon afterwards swaps in the custom drawable.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_menu_nav);


        // The local variable shadows the field but finds the same view, so the listener is
        // attached to the drawer's menu.
        NavigationView  navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        recyclerView = (RecyclerView) findViewById(R.id.class_recycler_view);
        classCardAdapter =new ClassCardAdapter(ClassViewActivity.this, classEntities);
        // Five cells per row, one ClassEntity per cell.
        GridLayoutManager layoutManager = new GridLayoutManager(this,5);
        recyclerView.setLayoutManager(layoutManager); //设置布局管理器
        recyclerView.setAdapter(classCardAdapter);

        // Opens ClassDetailActivity for the tapped card, passing that entity's id as the kclassId
        // extra.
        classCardAdapter.setItemClickListener(new ClassCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClassEntity classEntity = classEntities.get(position);
                Intent intent  = new Intent(ClassViewActivity.this, ClassDetailActivity.class);
                intent.putExtra("kclassId",classEntity.getId());
                startActivity(intent);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // A pull-to-refresh reloads both the class list and the drawer profile. fetchMyClasses
        // ends the refresh animation in its callbacks.
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                fetchMyClasses();
                fetchAuthorProfile();
            }

        });
        // The listener is set before autoRefresh, which fires it and so starts the first network
        // load. Offline, the cached class list is shown instead and no refresh animation starts.
        if (NetWorkUtils.isNetworkAvailable(ClassViewActivity.this)) {
            swipeRefreshLayout.autoRefresh();
        }else{
            fetchMyClassesWithCache();
        }
        // Sets up permissions request.
        initPermission();

    }

    /**
     * Requests whichever permissions CheckPermissionUtils returns, using request code 100. An
     * empty array means nothing is requested.
     */
    private void initPermission() {
        String[] PERMISSIONS = CheckPermissionUtils.checkPermission(this);
        if (PERMISSIONS.length != 0) {
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS,
                    100);
        }
    }


    @Override
    protected void onDestroy() {
        // Wrapped so that an error while dismissing the dialog cannot stop the shared presentation
        // from being released or super.onDestroy from running.
        try {
            ProgressDialogUtils.destoryProgressDialog(this);
        }catch (Exception ex){
            Log.d("ClassViewActivity","Dialog取消，失败！");
        }
        // Counterpart of onResume, which may have created the shared presentation.
        MyApplication.releaseImagePresentation(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get a display object to use.
        // Check if the application is currently connected to an external display.

        if (MyApplication.remoteDisplay == null) {
            // The external display is looked up only while none is stored in MyApplication; later
            // resumes reuse the stored one.
            MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
        }
        // The presentation is created once, kept in MyApplication and shown again on each resume.
        // Without a display, a long toast reports that none is connected.
        if (MyApplication.remoteDisplay != null){
            // create and show the remote image presentation
            if(MyApplication.imagePresentation == null) {
                MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            }else {
                MyApplication.imagePresentation.show();
            }
        }else{
            ToastUtils.showLong(this,"当前没有投影设备连接！");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each known item runs one action. Whatever the id, even an unknown one, the drawer is
        // closed and true is returned.
        if (id ==  R.id.check_update) {
            fetchAppVersion();
        } else if (id ==  R.id.clear_cache) {
            clearCache();
        } else if (id ==  R.id.release_note) {
            showReleaseNotesDialog();
        } else if (id ==  R.id.log_out) {
            logout();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scan_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.scan_qrcode:
                // REQUEST_CODE links the capture screen's reply to the check in onActivityResult.
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果
        if (requestCode == REQUEST_CODE && data != null) {

            // result_type 1 carries the decoded text in result_string. Type 2 only shows a toast
            // saying the QR code could not be parsed, and any other value is ignored.
            Bundle bundle = data.getExtras();
            if (bundle != null){
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    System.out.println(result);
                    String[] arr = result.split(":");
                    if (arr.length > 2) {
                        String serverUrl = "https:" + "//" + arr[0] + ":" + arr[1] + "REST/doScanQR";
                        String qrData = arr[2];
                        UserInfo userInfo = MyApplication.getUserInfo(ClassViewActivity.this);
                        // The current user's id goes along as loginUserId next to the QR payload.
                        scanLogin(serverUrl, qrData, userInfo.getId());
                    }

                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(ClassViewActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the QR payload and user id as query parameters to the address taken from the QR code.
     * A progress dialog stays up until either callback hides it. A true status gives a success
     * toast, and false gives a retry toast.
     */
    private void scanLogin(String serverUrl,String qrData,int userId) {

        Log.d("ClassViewActivity",serverUrl);
        Log.d("ClassViewActivity",qrData);
        Log.d("ClassViewActivity",""+userId);

        ProgressDialogUtils.showProgressDialog(this, "Loading...");

        final Uri.Builder builder = Uri.parse(serverUrl).buildUpon();
        builder.appendQueryParameter("qrData",""+qrData);
        builder.appendQueryParameter("loginUserId",""+userId);

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ProgressDialogUtils.hideProgressDialog(ClassViewActivity.this);
                System.out.println(response);
                try {
                    if (response.getBoolean("status")) {
                        ToastUtils.showShort(ClassViewActivity.this, "扫码登录成功！");
                    } else {
                        ToastUtils.showShort(ClassViewActivity.this, "扫码登录失败！请重新尝试");
                    }
                }catch(JSONException e){
                    // A response without a boolean status field only has its stack trace printed;
                    // the dialog was already hidden above.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ClassViewActivity.this);
                ToastUtils.showLong(ClassViewActivity.this,msg);
            }
        });

    }

    /**
     * Shows classes from the cache entry keyed by the saved token, so lists from different logins
     * do not mix. On a cache miss it loads from the network instead.
     */
    private void fetchMyClassesWithCache() {

        JSONObject classJsonObject = mCache.getAsJSONObject("myClasses"+MyApplication.getSavedToken(ClassViewActivity.this));
        if (classJsonObject!=null){
            try {
                parseClassResponse(classJsonObject);
                classCardAdapter.notifyDataSetChanged();
                showNoClassDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            fetchMyClasses();
        }
    }

    /**
     * Runs after every load from cache or network, so each empty result shows the information
     * dialog again.
     */
    private void showNoClassDialog() {
        if (classEntities.isEmpty()){
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getString(R.string.info))
                    .setContentText(getString(R.string.no_class))
                    .show();
        }
    }

    /**
     * Builds the release-notes dialog on first use and only re-shows it on later calls. The close
     * button dismisses it without destroying it, so the same instance can come back.
     */
    private void showReleaseNotesDialog(){

        if (releaseNoteDialog == null) {

            releaseNoteDialog = releaseNoteBuilder.setPositiveButton("关闭",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (releaseNoteDialog != null) {
                                releaseNoteDialog.dismiss();
                            }
                        }
                    }
            ).create();

            View view = View.inflate(this,R.layout.dialog_release_note,null);

            releaseNoteDialog.setView(view,0,0,0,0);

            releaseNoteDialog.setTitle(R.string.releaseNote);
            // Keeps the soft keyboard hidden while the dialog is on screen.
            ClassViewActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            TextView releaseText = view.findViewById(R.id.releaseText);
            // A null note is rendered as empty text. Any HTML markup in the note is shown as
            // styled text.
            releaseText.setText(Html.fromHtml(androidReleaseNote == null ? "" : androidReleaseNote));



            view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            releaseNoteDialog.show();
        } else {
            releaseNoteDialog.show();
        }

    }

    /**
     * Asks the server for its app version, with a progress dialog. A response with androidVer
     * stores the code and note, drops the cached release-notes dialog and runs checkVersion. A
     * response without androidVer only hides the dialog.
     */
    private void fetchAppVersion() {

        String url = MyApplication.appBaseUrl + "REST/getAppVersion";
        final Uri.Builder builder = Uri.parse(url).buildUpon();

        ProgressDialogUtils.showProgressDialog(this,getString(R.string.checking));
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    if (response.has("androidVer")) {
                        serviceVersionCode = response.getInt("androidVer");
                        // If androidReleaseNote is absent, getString throws JSONException, which
                        // is only printed, so checkVersion does not run.
                        androidReleaseNote = response.getString("androidReleaseNote");
                        releaseNoteDialog = null;
                        checkVersion();
                    }
                    ProgressDialogUtils.hideProgressDialog(ClassViewActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ClassViewActivity.this);
                ToastUtils.showLong(ClassViewActivity.this,msg);
            }
        });
    }

    /**
     * Loads the class list and caches the raw response under myClasses plus the saved token before
     * parsing. The offline path therefore reads back exactly what the server sent.
     */
    private void fetchMyClasses() {
        String url = MyApplication.appBaseUrl + "REST/getMyClasses";
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    mCache.put("myClasses"+MyApplication.getSavedToken(ClassViewActivity.this),response);
                    parseClassResponse(response);
                    classCardAdapter.notifyDataSetChanged();
                    showNoClassDialog();
                    swipeRefreshLayout.finishRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(ClassViewActivity.this,msg);
                // A failure still ends the refresh animation, so the layout leaves its loading
                // state.
                swipeRefreshLayout.finishRefresh();
            }
        });



    }

    /**
     * Replaces the list only when allRows is present; otherwise the earlier contents stay. Each
     * row is mapped to a ClassEntity with Gson. An exception partway through stops the loop but
     * keeps the rows already added; for example, a malformed third row leaves two entries.
     */
    private void parseClassResponse(JSONObject response) throws JSONException {
        if (response.has("allRows")) {
            classEntities.clear();
            try {
                JSONArray jsonArray = response.getJSONArray("allRows");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject classObj = (JSONObject) jsonArray.get(i);
                    // Create Gson object
                    Gson gs = new Gson();
                    ClassEntity classEntity = gs.fromJson(classObj.toString(), ClassEntity.class);

                    classEntities.add(classEntity);

                }
            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }

    /**
     * Reads the profile cached under AuthorProfile plus the user id. On a miss it calls
     * fetchAuthorProfile, which fills the cache for next time.
     */
    private void fetchAuthorProfileWithCache() {
        UserInfo userInfo = MyApplication.getUserInfo(ClassViewActivity.this);
        JSONObject AuthorProfileJsonObject = mCache.getAsJSONObject("AuthorProfile"+userInfo.getId());
        if (AuthorProfileJsonObject!=null){
            try {
                parseAuthorProfile(AuthorProfileJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            fetchAuthorProfile();
        }

    }

    /**
     * Requests the current user's profile with loadCourses=false, caches the raw JSON per user id,
     * then fills the drawer header.
     */
    private void fetchAuthorProfile() {
        final UserInfo userInfo = MyApplication.getUserInfo(ClassViewActivity.this);
        String url = MyApplication.appBaseUrl + "REST/getAuthorProfile";
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("authorId",""+userInfo.getId());
        builder.appendQueryParameter("loadCourses","false");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    mCache.put("AuthorProfile"+userInfo.getId(),response);
                    parseAuthorProfile(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(ClassViewActivity.this,msg);
            }
        });
    }

    /**
     * Maps the JSON to AuthorProfile, stores it through MyApplication and fills the drawer header,
     * using placeholder text or image where values are blank.
     */
    private void parseAuthorProfile(JSONObject response) throws JSONException {
        UserInfo userInfo = MyApplication.getUserInfo(ClassViewActivity.this);
        Gson gs = new Gson();
        AuthorProfile authorProfile = gs.fromJson(response.toString(), AuthorProfile.class);
        MyApplication.saveAuthorProfile(ClassViewActivity.this,authorProfile);
        loginUserName.setText(authorProfile.getName());
        loginUserEmail.setText(authorProfile.getEmail());

        String department = null,jobTitle = null;

        // The department comes from the logged-in user's client, not from the profile. An empty
        // client name shows a placeholder label.
        if (StringUtils.isEmpty(userInfo.getClient().getName())){
            department = "工作单位";
        }else{
            department = userInfo.getClient().getName();
        }

        if (StringUtils.isEmpty(authorProfile.getTitle())){
            jobTitle = "职称/职位";
        }else{
            jobTitle = authorProfile.getTitle();
        }
        // Department and title are joined with a fixed five-space gap.
        loginUserDesc.setText(department + "     " + jobTitle);
        // Without a portrait the bundled people drawable is shown. Otherwise Glide loads the
        // portrait path appended to fileBaseUrl.
        if (StringUtils.isEmpty(authorProfile.getPortrait())){
            headImage.setImageResource(R.drawable.people);
        }else{
            Glide
                    .with(ClassViewActivity.this)
                    .load(MyApplication.fileBaseUrl + authorProfile.getPortrait())
                    .into(headImage);
        }
    }


    /**
     * Refuses with a toast when there is no network. Otherwise it asks for confirmation before
     * clearing anything.
     */
    private void clearCache() {

        if (!NetWorkUtils.isNetworkAvailable(MyApplication.getApplication())) {
            ToastUtils.showLong(ClassViewActivity.this, "没有网络连接， 不能清除缓存！");
        } else {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.warning))
                    .setContentText(getString(R.string.clear_cache_warning_info))
                    .showCancelButton(true)
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.confirm))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Clears every ACache entry, including cached class lists and
                            // profiles, then deletes the two download directories.
                            mCache.clear();
                            deleteBunchDirFiles();
                            deletePdfDirFiles();
                            ToastUtils.showShort(ClassViewActivity.this, "正在清除缓存...");
                            sDialog.dismissWithAnimation();
                        }

                    }).show();
        }
    }


    /**
     * Asks for confirmation. On confirm, this activity finishes, LoginActivity starts and the
     * dialog is dismissed.
     */
    private void logout() {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.info))
                .setContentText(getString(R.string.logout_info))
                .showCancelButton(true)
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        ClassViewActivity.this.finish();
                        Intent intent = new Intent(ClassViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();

    }





    /**
     * Deletes the direct children of bunchDir, then the directory itself. File.delete only removes
     * files and empty directories, so a subdirectory with content stays and the final delete then
     * fails. Each failure is logged, never thrown. list returns null when the path is not a
     * readable directory, and then only the directory delete is tried.
     */
    private void deleteBunchDirFiles() {
        String[] children = MyApplication.bunchDir.list();
        if (children != null) {
            for (String child : children) {
                if (!new File(MyApplication.bunchDir, child).delete()) {
                    Log.w(TAG, "delete " + child + " failed!");
                }
            }
        }
        if (!MyApplication.bunchDir.delete()) {
            Log.w(TAG, "delete " + MyApplication.bunchDir + " failed!");
        }
    }

    /**
     * Same steps as deleteBunchDirFiles, applied to pdfDir.
     */
    private void deletePdfDirFiles() {
        String[] children = MyApplication.pdfDir.list();
        if (children != null) {
            for (String child : children) {
                if (!new File(MyApplication.pdfDir, child).delete()) {
                    Log.w(TAG, "delete " + child + " failed!");
                }
            }
        }
        if (!MyApplication.pdfDir.delete()) {
            Log.w(TAG, "delete " + MyApplication.pdfDir + " failed!");
        }
    }

    /**
     * Reads this package's versionName. Flag 0 asks PackageManager for no extra data, and the
     * lookup throws if the package is not found.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

        Log.e(TAG, "版本号" + packInfo.versionCode);
        Log.e(TAG, "版本名" + packInfo.versionName);

        return packInfo.versionName;
    }

    /**
     * Same lookup, returning the versionCode that the server's androidVer is compared with.
     */
    private int getVersionCode() throws Exception {
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

        Log.e(TAG, "版本号" + packInfo.versionCode);
        Log.e(TAG, "版本名" + packInfo.versionName);

        return packInfo.versionCode;
    }

    /**
     * An update is offered only when the installed code is lower than the server's; equal or
     * higher gives a toast. An even server code makes the dialog non-cancelable: 12 forces it,
     * while 13 can be dismissed. Lookup errors are printed and nothing is shown.
     */
    public void  checkVersion(){
        try {
            getVersionCode();
            if (getVersionCode() < serviceVersionCode) {
                // 服务器versionCode大于本地versionCode
                showDialogUpdate(serviceVersionCode % 2 == 0);
            }else{
                ToastUtils.showLong(this,"当前已经是最新的版本");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void showDialogUpdate(final boolean forceUpdate) {
        // Keeps only the first release-notes section. 13 is the length of "Release notes", so the
        // second search starts right after the first heading. For "Release notes A … Release notes
        // B …" only the text before the second heading is shown.
        int first_release_notes_pos = androidReleaseNote.indexOf("Release notes");
        int second_release_notes_pos = androidReleaseNote.indexOf("Release notes", first_release_notes_pos + 13);
        // 只有一段更新说明时显示全部
        String newRelease = second_release_notes_pos < 0 ? androidReleaseNote : androidReleaseNote.substring(0, second_release_notes_pos);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming first requests storage permission. The download starts only after it is
        // granted, and a permanent denial opens the dialog that leads to the app settings.
        builder.setTitle("版本升级").setIcon(R.drawable.app_logo).setMessage("发现新版本！将下载更新并按安装\n\n" + Html.fromHtml(newRelease)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 下载apk，并提示安装
                PermissionUtils.permission(PermissionConstants.getPermissions(PermissionConstants.STORAGE))
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                DialogHelper.showRationaleDialog(shouldRequest);
                            }
                        })
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                loadNewVersionProgress();
                                LogUtils.d(permissionsGranted);
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever,
                                                 List<String> permissionsDenied) {
                                if (!permissionsDeniedForever.isEmpty()) {
                                    DialogHelper.showOpenAppSettingDialog();
                                }
                                LogUtils.d(permissionsDeniedForever, permissionsDenied);
                            }
                        })
                        .theme(new PermissionUtils.ThemeCallback() {
                            @Override
                            public void onActivityCreate(Activity activity) {
                                ScreenUtils.setFullScreen(activity);
                            }
                        })
                        .request();

            }

        });
        AlertDialog alertDialog =  builder.create();
        // setCancelable(false) blocks the back key and outside taps, so the confirm button is the
        // only way out.
        if (forceUpdate) {
            alertDialog.setCancelable(false);
        }
        alertDialog.show();

    }

    /**
     * download new version for progress
     */

    private void loadNewVersionProgress() {
        // The download runs on its own thread because blocking network I/O is not allowed on the
        // main thread. Progress updates are made from that thread.
        final String uri = MyApplication.apkUrl;

        final ProgressDialog pd;    //进度条对话框
        pd = new  ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();

        new Thread(){
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(uri, pd);
                    // Waits three seconds after the download finishes before handing the file to
                    // installApk.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                    // Toasts must be shown from the UI thread, so the failure message goes through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong(ClassViewActivity.this, "下载更新失败");
                        }
                    });
                }
            }}.start();
    }

    /**
     * Streams the APK in 1024-byte chunks into external storage and sets the progress bar to the
     * running total. Returns null when external storage is not mounted.
     */
    public static File getFileFromServer(String uri, ProgressDialog pd) throws Exception{
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            URL url = new URL(uri);
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            long time =             System.currentTimeMillis();//因为每次这个毫秒都是在变化的.所以解决了缓存的问题.
            // A millisecond timestamp prefix, such as <millis>kclass.apk, gives each download its
            // own file name, so an earlier file is not reused.
            File file = new File(Environment.getExternalStorageDirectory(), time + "kclass.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            // Progress is the cumulative byte count: reads of 1024, 1024 and 500 bytes set it to
            // 1024, 2048, then 2548.
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len;
                //获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        else{
            return null;
        }
    }

    /**
     * install new version apk
     */
    protected void installApk(File file) {
        // Passes the APK to the system installer only when matchesInstalledPackage accepts it. A
        // rejected file is deleted and nothing is launched.
        Log.i(TAG,"开始执行安装: " + file.toString());
        if (!matchesInstalledPackage(file)) {
            Log.w(TAG, "apk package or signature mismatch: " + file.toString());
            if (!file.delete()) {
                Log.w(TAG, "delete " + file + " failed!");
            }
            return;
        }
        //通过intent 执行安装apk文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android O the app needs permission to install unknown apps. When that is missing,
        // the permission is requested and the installer is still started with the same content
        // URI. The packageName.fileprovider authority must match the FileProvider declared for
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.w(TAG,"版本大于 N ，开始使用 fileProvider 进行安装");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//增加读权限
            if (getPackageManager().canRequestPackageInstalls()) {
                //参数1 上下文, 参数2 在AndroidManifest中的android:authorities值, 参数3  共享的文件
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on, a file:// uri handed to another app throws FileUriExposedException.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        } else {
            Log.w(TAG,"正常进行安装");
            // Below Android N the installer accepts a plain file URI.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Accepts the file only if it parses as a package with signatures, has this app's package name
     * and has the same signer set as the installed app. Signers are compared as HashSets, so order
     * does not matter. A parse failure, another package name or a failed lookup returns false.
     */
    private boolean matchesInstalledPackage(File file) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }





}
