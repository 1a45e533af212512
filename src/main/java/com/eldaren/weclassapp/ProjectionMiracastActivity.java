/*
 * Shows one teaching item, passed in as a serialized OthersEntity, on the phone and, through
 * Android Presentation windows, on a secondary display. The entity's type picks the layout in
 * onCreate: 10 an image, 40 a chart, 50 a score table, 60 an attendance view with a sign-in QR
 * code, 70 one group's members, and any other value a video that can be moved to the secondary
 * display. Types 60 and 70 keep refreshing from the server with an RxJava interval whose ticks are
 * dropped while mStop is set; onPause sets it and onResume clears it. The display handle, the
 * shared default image presentation, the same-screen flag and the class record entity live in
 * MyApplication and are shared with other screens, so onResume, onStop and onDestroy show, reset
 * or hide them.
 */
package com.eldaren.weclassapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.draw.BitmapDrawFormat;
import com.bin.david.form.data.format.title.TitleImageDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.utils.DensityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Adapter.AttendCardAdapter;
import com.eldaren.weclassapp.Adapter.GroupMemberAdapter;
import com.eldaren.weclassapp.Entities.AttendItemEntity;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.Entities.StudentScore;
import com.eldaren.weclassapp.Entities.SubItem;
import com.eldaren.weclassapp.RemotePresention.RemoteChartPresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteVideoPresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.ChartUtils;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 支持视频同屏与非同屏模式
 */
public class ProjectionMiracastActivity extends AppCompatActivity{

    private static final String TAG = "ProjectionMiracast";
    /**
     * Per-activity presentations created by playSlide and playMedia; onStop hides any that exist
     * and puts the shared MyApplication image presentation back to its default image.
     */
    private RemoteImagePresentation imagePresentation = null;
    private RemoteVideoPresentation videoPresentation = null;
    private RemoteChartPresentation chartPresentation = null;
    private Button play_pause;
    private ToggleButton share_screen;
    private SeekBar seekBar;
    private VideoView videoView;
    /**
     * True while the video plays on the secondary display; play_pause and the seek bar listener
     * then drive videoPresentation instead of the local player.
     */
    private boolean remotePlay = false;
    /**
     * Set true when sharing starts, false when it stops, and to whatever videoPresentation.pause()
     * returns when the button is pressed in remote mode.
     */
    private boolean isPlaying = false;
    /**
     * Stop flag for the progress thread started by updateProgressBar; volatile so that thread sees
     * the write made in onStop on the main thread.
     */
    private volatile boolean exit = false;
    private OthersEntity othersEntity;
    /**
     * Copied from othersEntity.getType() and used to pick the branch in onCreate.
     */
    private int fileType;
    private String actionBarTitle;
    private ImageView imageView;
    /**
     * Avatar bitmaps keyed by the profile string of a score row; Glide fills it asynchronously so
     * that later table redraws can return the bitmap.
     */
    private Map<String, Bitmap> profileMap = new HashMap<>();
    private SmartTable score_table;
    private TextView verifyCode;
    private PieChart pieChart;
    private BarChart barChart;
    private RecyclerView recyclerView;
    private AttendCardAdapter attendCardAdapter;
    private GroupMemberAdapter groupMemberAdapter;
    /**
     * Backing list for AttendCardAdapter; handleAttendInfo clears it and adds a single entry
     * holding the unsigned students.
     */
    private ArrayList<AttendItemEntity> attendStudentsList = new ArrayList<>();
    private TextView stu_count;
    private ACache mCache;
    /**
     * Index into the group list shown for type 70; with any negative value handleGroupInfo returns
     * before it builds the member list.
     */
    private int groupIndex;
    private ClassRecInfoEntity classRecInfoEntity;
    /**
     * Counts last rendered by handleAttendInfo; the sign-status poll compares fresh results
     * against them and redraws only on a change.
     */
    private int curUnsignedStudentCount = 0;
    private int curTotalStudentCount = 0;
    /**
     * Signed plus unsigned students from the latest sign-status reply, written in the map step and
     * read in onNext.
     */
    private int newTotalStudentCount = 0;
    /**
     * Set by onPause and cleared by onResume; both polling chains filter out ticks while it is
     * true, so no requests go out in the background.
     */
    private boolean mStop = false;
    /**
     * Handle of the running interval chain for type 60 or 70, kept so onDestroy can dispose it.
     */
    private Disposable polling;
    /**
     * Groups last shown by handleGroupInfo; each call replaces it with the entity's data or with
     * MyApplication's groups.
     */
    private ArrayList<Group> groups = new ArrayList<>();

    /**
     * Reads the entity, title and group index from the intent, installs a custom action bar title,
     * resolves the secondary display if MyApplication has none yet, then builds the layout for the
     * entity type. After the switch, type 50 hides the shared presentation and every other type
     * goes through action_play. The intent must carry an OthersEntity, since its type is read with
     * no null check.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ACache keeps generated video thumbnails between launches, keyed by file id.
        mCache = ACache.get(this);

        othersEntity = (OthersEntity) getIntent().getSerializableExtra("othersEntity");
        actionBarTitle = getIntent().getStringExtra("actionBarTitle");
        // Falls back to 0, the first group, when the extra is missing.
        groupIndex = getIntent().getIntExtra("groupIndex", 0);


        //使自定义标题栏布局伸缩到两端
        @SuppressLint("InflateParams") ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        //设置返回箭头及标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//用于显示返回键
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);  //设置主页显示左上角的icon
        //设置自定义标题栏布局
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar, null);
        // The title view is found by tag in the inflated layout and filled with the intent's title
        // before the view is attached to the action bar.
        TextView actionbarTitle = mActionBarView.findViewWithTag("custom_actionbar_title");
        actionbarTitle.setText(actionBarTitle);
        getSupportActionBar().setCustomView(mActionBarView, lp);//设置使用自定义标题
        getSupportActionBar().setDisplayShowCustomEnabled(true);//显示自定义标题栏
        fileType = othersEntity.getType();
        // 得到辅屏设备
        if (MyApplication.remoteDisplay == null) {
            // Resolved once and stored in MyApplication, so later screens and lifecycle calls
            // reuse the same display.
            MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Java matches case labels wherever default sits, so default takes only types other than
        // 10, 40, 50, 60 and 70; its own break keeps it from running into case 40.
        switch (fileType){
            case 10:
                MyApplication.isSameScreen();
                setContentView(R.layout.image_item);

                imageView = (ImageView)findViewById(R.id.vv_image);
                // With no local file the image comes from the server: the thumbnail URL's 200x200
                // size parameters are swapped for 400x400 and a progress dialog covers the load.
                // replaceAll takes a regex, but this pattern has no special characters, so it
                // matches literally.
                if(StringUtils.isEmpty(othersEntity.getLocalFileId())){
                    ProgressDialogUtils.showProgressDialog(this,"loading...");
                    Glide.with(this)
                            .load(MyApplication.appBaseUrl+othersEntity.getThumbnailUrl().replaceAll("width=200&height=200", "width=400&height=400"))
                            .listener(new RequestListener<String, GlideDrawable>() {
                                // Both callbacks hide the dialog; returning false lets Glide carry
                                // on with its normal handling, which sets the image on success.
                                @Override
                                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                    ProgressDialogUtils.hideProgressDialog(ProjectionMiracastActivity.this);
                                    ToastUtils.showLong(ProjectionMiracastActivity.this,"数据加载失败");
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                    ProgressDialogUtils.hideProgressDialog(ProjectionMiracastActivity.this);
                                    return false;
                                }
                            })
                            .skipMemoryCache( false )
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView) ;
                }else{
                    // A local file is decoded straight from its path, with no dialog.
                    imageView.setImageBitmap(BitmapFactory.decodeFile(othersEntity.getLocalFileId()));
                }
                break;
            default:
                setContentView(R.layout.video_item);
                // Video types always play the local file path; the server URL is not used here.
                final String video_url = othersEntity.getLocalFileId();
                final JZVideoPlayerStandard jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
                final ImageView local_screen= (ImageView) findViewById(R.id.local_screen);

                jzVideoPlayerStandard.setUp(video_url
                        , JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, othersEntity.getName());
                // The thumbnail is made from the video once and cached under "videoThumbnail" plus
                // the file id, so later opens of the same file skip decoding frames.
                Bitmap videoBitmap = mCache.getAsBitmap("videoThumbnail"+othersEntity.getFileId());
                if(videoBitmap==null){
                    videoBitmap = Utils.createVideoThumbnail(video_url);
                    mCache.put("videoThumbnail"+othersEntity.getFileId(), videoBitmap);
                }

                jzVideoPlayerStandard.thumbImageView.setImageBitmap(videoBitmap);

                //视频播放默认横屏
                JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                // Both static orientations are set to landscape, so the JZ player stays landscape
                // in normal and full-screen mode; being static, they apply to every JZ player in
                // the app.
                JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                play_pause = (Button) findViewById(R.id.play_pause);
                share_screen = (ToggleButton) findViewById(R.id.share_screen);
                seekBar = (SeekBar) findViewById(R.id.seekBar);
                // Tints only the thumb and leaves the track colors as they are.
                seekBar.getThumb().setColorFilter(getResources().getColor(R.color.primary_green_dark), PorterDuff.Mode.SRC_ATOP);
                seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
                play_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remote mode routes the button to the presentation; local mode reuses the
                        // JZ player's own start button, so the player decides between starting and
                        // pausing from its current state.
                        if(remotePlay){
                            isPlaying = videoPresentation.pause();
                        }else{
                            //本地播放
                            jzVideoPlayerStandard.startButton.performClick();

                        }
                    }
                });

                share_screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Sharing on: the local player is reset and released and swapped for the
                        // local_screen placeholder, so the video is not playing in two places.
                        if(isChecked){
                            jzVideoPlayerStandard.resetProgressAndTime();
                            jzVideoPlayerStandard.release();
                            jzVideoPlayerStandard.setVisibility(View.GONE);
                            local_screen.setVisibility(View.VISIBLE);

                            // Remote playback starts only when a secondary display is known;
                            // otherwise the toggle stays checked with nothing playing and the seek
                            // bar hidden.
                            if (MyApplication.remoteDisplay != null) {
                                isPlaying = true;
                                remotePlay = true;
                                seekBar.setVisibility(View.VISIBLE);
                                //远程播放
                                playMedia(video_url);
                                // The seek bar's range is set to the presentation's duration, so
                                // progress, getCurrentPosition and seekTo all share one unit.
                                seekBar.setMax(videoPresentation.getDuration());
                                // Starts the thread that moves the seek bar every 500 ms until
                                // onStop sets exit.
                                updateProgressBar();

                            }
                        }else{
                            // Sharing off: the local player and placeholder swap back and the
                            // remote video window is dismissed rather than just hidden.
                            remotePlay = false;
                            isPlaying=false;

                            jzVideoPlayerStandard.setVisibility(View.VISIBLE);
                            local_screen.setVisibility(View.GONE);
                            seekBar.setVisibility(View.INVISIBLE);

                            if(videoPresentation !=null){
                                videoPresentation.dismiss();
                            }
                        }
                    }
                });

                break;
            case 40:
                Item item = othersEntity.getChild();
                // Question type 10 gives a pie chart, question type 20 or item type 20 a bar
                // chart; any other combination sets no content view.
                if(item.getQuesType() == 10){
                    //课堂反馈饼状图
                    setContentView(R.layout.piechart_item);
                    pieChart = (PieChart) findViewById(R.id.pie_chart);
                    ChartUtils.initPieChartConfig(pieChart, item, this, true);
                }else if(item.getQuesType() == 20 || item.getType() == 20){
                    //随堂练习、 课堂反馈柱状图
                    setContentView(R.layout.barchart_item);
                    barChart = (BarChart) findViewById(R.id.bar_chart);
                    ChartUtils.initBarChartConfig(this,barChart, item, true);
                }
                break;

            case 50:

                setContentView(R.layout.smarttable_item);
                score_table = (SmartTable) findViewById(R.id.score_table);
                // The entity's data is taken as a raw list of score rows; initTable binds columns
                // to its fields by name.
                ArrayList dataList = (ArrayList) othersEntity.getData();
                initTable(score_table, dataList);
                break;
            case 60:
                // Marking same screen makes onResume hide the shared presentation instead of
                // showing it; onStop and onDestroy clear the flag again.
                MyApplication.setSameScreen(true);
                setContentView(R.layout.attend_image_item);
                verifyCode = (TextView) findViewById(R.id.verifyCode);
                pieChart = (PieChart) findViewById(R.id.pie_chart);
                recyclerView = (RecyclerView) findViewById(R.id.class_recycler_view_attend);
                // Draws the first attendance state from the intent's data before any poll and
                // records the counts the poll compares against.
                handleAttendInfo(othersEntity);

                imageView = (ImageView)findViewById(R.id.vv_image);

                // Loads the QR image the entity carries now; the poll later swaps in a fresh URL
                // and verify code.
                handleScreenQrCode();

                // Read once; both requests in the chain below reuse this id for its whole life.
                int kclassRecId  = othersEntity.getKclassRecId();

                // Ticks come 1 s after subscribe and then every 2 s, numbered 0, 1, 2 and so on.
                // Ticks are skipped while paused (mStop) and go on after onResume; onDestroy
                // ends the chain.
                Observable.interval(1, 2, TimeUnit.SECONDS)
                        .filter(new Predicate<Long>() {
                            @Override
                            public boolean test(Long aLong) throws Exception {
                                // Dropped ticks still use up their numbers, so the modulo
                                // schedules below keep their spacing after a pause.
                                return !mStop;
                            }
                        })
                        .doOnNext(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                Log.d(TAG, "第 " + aLong + " 次轮询");

                                // 每三次轮询刷新一次签到状态
                                if (aLong % 3 == 0){

                                    // Ticks 0, 3 and 6 come at 1 s, 7 s and 13 s, so sign status
                                    // is fetched every 6 s while not paused. Each fetch is its own
                                    // Observable run on the io scheduler, whose result comes back
                                    // on the main thread.
                                    Observable.create(new ObservableOnSubscribe<JSONObject>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                                            getClassRecSignStatus(kclassRecId, emitter);
                                        }
                                    })
                                            .map(new Function<JSONObject, ArrayList<Student>>() {
                                                @Override
                                                public ArrayList<Student> apply(JSONObject jsonObject) throws Exception {

                                                // Both arrays must be present; getJSONArray throws
                                                // otherwise and the error reaches onError, which
                                                // only logs.
                                                JSONArray unsignedStudents = jsonObject.getJSONArray("unsignedStudents");
                                                JSONArray signedStudents = jsonObject.getJSONArray("signedStudents");

                                                Gson gson = new Gson();
                                                ArrayList<Student> unsignedStudentsList = gson.fromJson(unsignedStudents.toString(), new TypeToken<List<Student>>(){}.getType());
                                                ArrayList<Student> signedStudentsList = gson.fromJson(signedStudents.toString(), new TypeToken<List<Student>>(){}.getType());

                                                // The total goes onto the entity and into
                                                // newTotalStudentCount for the change check in
                                                // onNext; the two lists also go into MyApplication's
                                                // class record so other screens see the same state.
                                                othersEntity.setStudentCount(unsignedStudentsList.size() + signedStudentsList.size());
                                                newTotalStudentCount = unsignedStudentsList.size() + signedStudentsList.size();

                                                MyApplication.getClassRecInfoEntity().setSignedStudents(signedStudentsList);
                                                MyApplication.getClassRecInfoEntity().setUnSignedStudents(unsignedStudentsList);

                                                // Only the unsigned list travels on to the main
                                                // thread; the signed list is kept in MyApplication.
                                                return unsignedStudentsList;
                                                }
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<ArrayList<Student>>() {
                                                @Override
                                                public void onSubscribe(Disposable disposable) {

                                                }
                                                @Override
                                                public void onNext(ArrayList<Student> unsignedStudentsList) {
                                                    // The data is replaced even when nothing is redrawn,
                                                    // so the next handleAttendInfo call uses the latest
                                                    // list.
                                                    othersEntity.setData(unsignedStudentsList);
                                                    // Redraw only when a count moved. Example: 40
                                                    // students with 10 unsigned on screen; a reply with
                                                    // 9 unsigned and 31 signed gives 9 and 40, 9 differs
                                                    // from 10, so handleAttendInfo rebuilds the chart
                                                    // and list.
                                                    if (curUnsignedStudentCount != unsignedStudentsList.size() || curTotalStudentCount != newTotalStudentCount){
                                                        handleAttendInfo(othersEntity);
                                                    }
                                                }
                                                @Override
                                                public void onError(Throwable throwable) {
                                                    Log.e(TAG, "get first video display Error");

                                                }
                                                @Override
                                                public void onComplete() {
                                                    Log.d(TAG, "get first video display complete");
                                                }
                                            });
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Stored so onDestroy can end the interval; each inner request is
                                // a separate one-shot subscription.
                                polling = d;
                            }

                            @Override
                            public void onNext(Long value) {
                                // 每十二次轮询刷新一次签到二维码
                                if (value % 12 == 0){
                                    // Ticks 0, 12 and 24 come at 1 s, 25 s and 49 s, so a new QR
                                    // code is requested every 24 s, inside the 30 s qrValidSeconds
                                    // asked of the server.
                                    Observable.create(new ObservableOnSubscribe<JSONObject>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                                            getSignStudentsQrCode(kclassRecId, emitter);
                                        }
                                    })
                                            .map(new Function<JSONObject, String>() {
                                                @Override
                                                public String apply(JSONObject jsonObject) throws Exception {
                                                // verifyCode is read for the log before the qrImgUrl
                                                // check, so a reply without it fails with
                                                // JSONException and goes to onError.
                                                Log.d(TAG,jsonObject.getString("verifyCode"));
                                                String thumbnailUrl = null;
                                                if (jsonObject.has("qrImgUrl")){
                                                    thumbnailUrl = jsonObject.getString("qrImgUrl");
                                                    String newVerifyCode = jsonObject.getString("verifyCode");
                                                    // URL and code travel as one string joined by "-",
                                                    // because the chain emits a single String.
                                                    return thumbnailUrl+"-"+newVerifyCode;
                                                }
                                                // Without qrImgUrl the map yields null, which RxJava
                                                // 2 turns into an error; onError is empty, so the
                                                // current QR image stays on screen.
                                                return null;
                                                }
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<String>() {
                                                @Override
                                                public void onSubscribe(Disposable disposable) {

                                                }
                                                @Override
                                                public void onNext(String resultStr) {
                                                    // Index 0 is taken as the image URL and index 1 as
                                                    // the verify code, matching the join in the map
                                                    // step.
                                                    String[] spilitstr = resultStr.split("-");
                                                    othersEntity.setThumbnailUrl(spilitstr[0]);
                                                    othersEntity.setVerifyCode(spilitstr[1]);
                                                    verifyCode.setText(othersEntity.getVerifyCode());
                                                    // Reloads imageView from the new URL through the
                                                    // same 200-to-400 size swap.
                                                    handleScreenQrCode();
                                                }
                                                @Override
                                                public void onError(Throwable throwable) {

                                                }
                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "对Error事件作出响应");
                            }
                            @Override
                            public void onComplete() {
                                Log.d(TAG, "对Complete事件作出响应");
                            }
                        });

                break;

            case 70:
                MyApplication.setSameScreen(true);
                setContentView(R.layout.group_same_screen);
                recyclerView = (RecyclerView) findViewById(R.id.class_recycler_view_group);
                imageView = (ImageView) findViewById(R.id.vv_image);
                stu_count = (TextView) findViewById(R.id.stu_count);
                handleGroupInfo(othersEntity);

                 // Loads the entity's image into vv_image on the group layout the same way as the
                 // attendance view.
                 handleScreenQrCode();

                // Same interval and pause rule as the attendance poll, but every third tick
                // refreshes the groups: ticks 0, 3, 6 at 1 s, 7 s and 13 s, so every 6 s.
                Observable.interval(1, 2, TimeUnit.SECONDS)
                        .filter(new Predicate<Long>() {
                            @Override
                            public boolean test(Long aLong) {
                                return !mStop;
                            }
                        })
                        .doOnNext(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong)  {
                                Log.d(TAG, "第 " + aLong + " 次轮询");
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                polling = d;
                            }

                            @Override
                            public void onNext(Long value) {
                                // 每三次轮询刷新一次分组信息
                                if (value % 3 == 0){
                                    Observable.create(new ObservableOnSubscribe<JSONObject>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<JSONObject> emitter) {
                                            // The id is read from the entity on each tick rather
                                            // than kept from before the chain.
                                            updateClassRec(othersEntity.getKclassRecId(), emitter);
                                        }
                                    })
                                            .map(new Function<JSONObject, ArrayList<Group>>() {
                                                @Override
                                                            public ArrayList<Group> apply(JSONObject jsonObject) throws Exception {

                                                Gson gs= new Gson();
                                                // The whole reply is mapped onto ClassRecInfoEntity,
                                                // but only its groups are used; they also replace
                                                // MyApplication's groups.
                                                classRecInfoEntity = gs.fromJson(jsonObject.toString(), ClassRecInfoEntity.class);
                                                MyApplication.getClassRecInfoEntity().setGroups(classRecInfoEntity.getGroups());

                                                return classRecInfoEntity.getGroups();
                                            }
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<ArrayList<Group>>() {
                                                @Override
                                                public void onSubscribe(Disposable disposable) {

                                                }
                                                @Override
                                                public void onNext(ArrayList<Group> latestGroups) {
                                                    othersEntity.setData(latestGroups);
                                                    // The view is rebuilt on every reply; there is no
                                                    // change check as in the attendance poll.
                                                    handleGroupInfo(othersEntity);
                                                }
                                                @Override
                                                public void onError(Throwable throwable) {

                                                }
                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "对Error事件作出响应");
                            }
                            @Override
                            public void onComplete() {
                                Log.d(TAG, "对Complete事件作出响应");
                            }
                        });
                break;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Score tables stay off the secondary display, so the shared presentation is hidden; all
        // other types go to action_play, which draws only types 10 and 40 remotely.
        if(othersEntity.getType() == 50){
            MyApplication.hidePresentation();
        }else{
            action_play();
        }
    }

    /**
     * When not in same-screen mode, the shared default image presentation is created if missing
     * and shown on the secondary display; with no display a toast says no projection device is
     * connected. In same-screen mode it is hidden instead. Clearing mStop lets the polling ticks
     * through again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!MyApplication.isSameScreen()){
        //显示辅屏默认的图片
        if(MyApplication.remoteDisplay == null){
            // Looked up again because the display may still have been null when onCreate ran.
            MyApplication.remoteDisplay =  Utils.getRemoteDisplay(this);
        }
        if(MyApplication.remoteDisplay !=null){
            if(MyApplication.imagePresentation==null){
                // Created against this activity and stored in MyApplication, so later screens
                // reuse the same window.
                MyApplication.imagePresentation = new RemoteImagePresentation(this,MyApplication.remoteDisplay);
                MyApplication.imagePresentation.show();
            }else{
                MyApplication.imagePresentation.show();
            }
        }else{
            ToastUtils.showLong(this,"当前没有投影设备连接！");
        }
        }else {
            MyApplication.hidePresentation();
        }
        mStop = false;
    }

    /**
     * Each call starts a new thread that reads videoPresentation's position every 500 ms into the
     * seek bar. The loop ends when exit turns true in onStop, or when any exception, such as an
     * interrupt during sleep, is caught and printed.
     */
    private void updateProgressBar() {

        // 在后台线程中更新进度条
        new Thread() {
            @Override
            public void run() {
                try {
                    while (!exit) {
                        int current = videoPresentation.getCurrentPosition();
                        seekBar.setProgress(current);
                        sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Only the end of a drag matters: when the user lets go, the remote video seeks to the bar's
     * position. In local mode the bar is hidden and the release is ignored.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if(remotePlay){
                int progress = seekBar.getProgress();
                videoPresentation.seekTo(progress);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };


    /**
     * Hides each presentation this activity opened and puts the shared image presentation back to
     * its default image, then clears the same-screen flag. These steps run only while a secondary
     * display is known; otherwise a toast is shown. The progress thread is told to stop in both
     * cases.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (MyApplication.remoteDisplay != null) {

            if (imagePresentation != null) {
                imagePresentation.hide();
                MyApplication.imagePresentation.showDefaultImage();
            }
            if (videoPresentation != null) {
                // Pausing first stops playback itself, not only the window showing it.
                videoPresentation.pause();
                videoPresentation.hide();
                MyApplication.imagePresentation.showDefaultImage();
            }
            if (chartPresentation != null) {
                chartPresentation.hide();
                MyApplication.imagePresentation.showDefaultImage();
            }
            // Clearing the flag here means the next screen's onResume shows the shared
            // presentation again.
            if (MyApplication.isSameScreen()){
                MyApplication.setSameScreen(false);
            }
        } else {
            ToastUtils.showLong(this,"当前没有投影设备连接！");
        }

        // Ends the updateProgressBar loop after its current 500 ms sleep.
        exit = true;
    }

    /**
     * Closes any progress dialog, where a failure is only logged, clears the same-screen flag, and
     * disposes the polling chain so no more ticks arrive once the views are gone.
     */
    @Override
    protected void onDestroy() {
        try {
            ProgressDialogUtils.destoryProgressDialog(this);
        } catch (Exception e) {
            Log.d(TAG, "Dialog取消，失败！");
        }
        if (MyApplication.isSameScreen()){
            MyApplication.setSameScreen(false);
        }
        if (polling != null) {
            polling.dispose();
        }

        super.onDestroy();
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Lets the JZ player take the back press first, for example to leave full screen; the activity
     * handles it only when the player does not.
     */
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()){
            return;
        }

        super.onBackPressed();
    }

    /**
     * Releases every JZ player and sets mStop, so the polling chains skip their ticks until
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
        mStop = true;
    }

    /**
     * Menus built by MenuBuilder hide icons in the overflow by default; this calls its
     * setOptionalIconsVisible(true) by reflection so they show. The class is matched by simple
     * name, and any reflection failure only prints a stack trace and leaves the menu as it was.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            if(menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")){
                try{
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(menu, true);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The up arrow ends the activity with RESULT_CANCELED and an empty intent; other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The secondary display gets the local file, unless the entity is a QR code or a result; those
     * use the server thumbnail instead. Only types 10 and 40 are drawn here, and other types leave
     * the secondary display as it is. The shared image presentation is created and shown here
     * when missing, before the content's own presentation.
     */
    private void action_play(){
        //显示辅屏播放图像/图表
        ToastUtils.showShort(this, R.string.actionPlay);
        // The local file path is the default source.
        String url = othersEntity.getLocalFileId();
        if(othersEntity.isQrCode() || othersEntity.isResult()){
            // QR and result entities use the server thumbnail instead, here without the 200-to-400
            // size swap.
            url = MyApplication.appBaseUrl + othersEntity.getThumbnailUrl();
        }
        if(MyApplication.remoteDisplay == null){
            MyApplication.remoteDisplay =  Utils.getRemoteDisplay(this);
        }
        if (MyApplication.remoteDisplay != null) {
            if (MyApplication.imagePresentation==null){
                MyApplication.imagePresentation = new RemoteImagePresentation(this,MyApplication.remoteDisplay);
                // shown now, under the slide shown next; onResume's show() would put it on top
                MyApplication.imagePresentation.show();
            }
            if(othersEntity.getType() == 10 || othersEntity.getType() == 40){
                playSlide(url,othersEntity.getType());
            }
        }else{
            ToastUtils.showLong(this,"当前没有投影设备连接！");
        }
    }
    /**
     * Builds a new presentation for the given type and shows it on MyApplication.remoteDisplay,
     * which must already be set. Types 20 and 30 both play video from position 0; type 40 ignores
     * url and draws othersEntity's child item; any other type resets the shared presentation to
     * its default image.
     */
    public void playSlide(String url,int type){
        switch (type){
            case 10:
                imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay, url);
                imagePresentation.show();
                break;
            case 20:
                videoPresentation = new RemoteVideoPresentation(this, MyApplication.remoteDisplay, url);
                videoPresentation.show();
                videoPresentation.play(0);
                break;
            case 30:
                videoPresentation = new RemoteVideoPresentation(this, MyApplication.remoteDisplay, url);
                videoPresentation.show();
                videoPresentation.play(0);
                break;
            case 40:
                Item item = othersEntity.getChild();
                chartPresentation = new RemoteChartPresentation(this, MyApplication.remoteDisplay, item);
                chartPresentation.show();
                break;
            default:
                MyApplication.imagePresentation.showDefaultImage();
                break;

        }
    }

    /**
     * Same steps as playSlide's video branch; used by the share toggle, so remote playback always
     * starts at position 0.
     */
    private void playMedia(String url){
        videoPresentation = new RemoteVideoPresentation(this, MyApplication.remoteDisplay, url);
        videoPresentation.show();
        videoPresentation.play(0);
    }

    /**
     * Hides each presentation that exists without dismissing it.
     */
    private  void hideAllPresentations(){
        if(imagePresentation!=null){
            imagePresentation.hide();
        }
        if(videoPresentation!=null){
            videoPresentation.hide();
        }
        if(chartPresentation!=null){
            chartPresentation.hide();
        }
    }

    /**
     * Binds the rows' fields to columns by name: stuName, stuNo, profile drawn as an avatar, then
     * score0, score4, score2, score5 and score3 under sign-in, individual, group, quiz and
     * homework headings. Rows get striped backgrounds, tapping a leaf column header flips its
     * sort, and the header icon follows the sort.
     */
    private void initTable(final SmartTable score_table, final ArrayList dataList) {
        final float font20Px = getResources().getDimension(R.dimen.font_20);
        float font20Sp = ConvertUtils.px2sp(font20Px);

        Column<String> column1 = new Column<>("姓名", "stuName");
        Column<String> column2 = new Column<>("学号", "stuNo");
        Column<String> column3 = new Column<>("头像", "profile");
        Column<String> column4 = new Column<>("签到", "score0");
        Column<String> column5 = new Column<>("个人", "score4");
        Column<String> column6 = new Column<>("小组", "score2");
        Column<String> column7 = new Column<>("测验", "score5");
        Column<String> column8 = new Column<>("作业", "score3");

        // The spacing is turned to dp and back to px, so size32Px is the dimension's pixel size
        // give or take rounding, while size32 stays in dp for the title padding below.
        int size32 = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_32));
        int size32Px = DensityUtils.dp2px(this, size32);
        Column<String> column12 = new Column<>("头像", "profile", new BitmapDrawFormat<String>(size32Px,size32Px) {


            // Avatars come from profileMap. On a miss with a non-empty key, Glide loads
            // avatarBaseUrl plus the key and invalidates the table when it arrives; until then the
            // cell gets null. An empty key never starts a load.
            @Override
            protected Bitmap getBitmap(String s , String o, int row) {
                if(profileMap.get(s)==null && !StringUtils.isEmpty(s)){
                    Glide.with(ProjectionMiracastActivity.this).load(MyApplication.avatarBaseUrl+s).asBitmap().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Invalidating forces a redraw, and that redraw finds the bitmap in
                            // the map.
                            profileMap.put(s,resource);
                            score_table.invalidate();
                        }

                    });
                }
                return  profileMap.get(s);
            }
        });
        // The name column stays in place while the table scrolls sideways and gets auto count; the
        // avatar column scrolls with the rest.
        column12.setFixed(false);
        column1.setAutoCount(true);
        column1.setFixed(true);

        // Zoom is turned on here and off again below; the later setZoom(false) is the setting that
        // holds.
        score_table.setZoom(true);
        float size16 = ConvertUtils.px2sp(getResources().getDimension(R.dimen.font_16));
        score_table.getConfig().setTableTitleStyle(new FontStyle(DensityUtils.sp2px(this, size16), getResources().getColor(R.color.text_common)));
        score_table.getConfig().setShowXSequence(false);//是否显示x序号，默认true
        score_table.getConfig().setShowYSequence(false);//是否显示y序号，默认true
        score_table.getConfig().setFixedTitle(true);//标题是否固定，默认false
        // The minimum width is the screen width in pixels, so a table with few columns still fills
        // the screen.
        int screenWith = getWindowManager().getDefaultDisplay().getWidth();
        score_table.getConfig().setMinTableWidth(screenWith);//设置表格最小宽度

        int size36 = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_36));
        score_table.getConfig().setColumnTitleVerticalPadding(size36);//纵向填充
        score_table.getConfig().setColumnTitleHorizontalPadding(size32);//横向填充
        score_table.setZoom(false);//禁用缩放功能

        score_table.getConfig().setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.gray)));
        score_table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                // Even row indexes are white and odd ones control_bg, giving striped rows.
                if (cellInfo.row % 2 == 0) {
                    return ContextCompat.getColor(ProjectionMiracastActivity.this, R.color.white);
                } else {
                    return ContextCompat.getColor(ProjectionMiracastActivity.this, R.color.control_bg);
                }

            }

        });

        // The order of columns here is the on-screen order, with the avatar column third.
        final TableData<StudentScore> tableData = new TableData<>("", dataList, column1, column2, column12, column4, column5, column6, column7, column8);

        score_table.setTableData(tableData);

        int size16Dp = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_16));
        int size10Dp = ConvertUtils.px2dp(getResources().getDimension(R.dimen.spacing_10));

        score_table.setOnColumnClickListener(new OnColumnClickListener() {
            @Override
            public void onClick(ColumnInfo columnInfo) {
                if (!columnInfo.column.isParent()) {
                    // Each tap sends the opposite of the column's current reverse flag, so
                    // repeated taps alternate the sort direction; parent columns are ignored.
                    score_table.setSortColumn(columnInfo.column, !columnInfo.column.isReverseSort());//点击取反排序
                }
            }
        });


        // Header icons are 16 dp square, with the size10Dp spacing passed as the last argument.
        tableData.setTitleDrawFormat(new TitleImageDrawFormat(DensityUtils.dp2px(this, size16Dp), DensityUtils.dp2px(this, size16Dp), 2, size10Dp) {

            @Override
            protected Context getContext() {
                return ProjectionMiracastActivity.this;
            }

            // The sorted column shows sort_up when reversed and sort_down otherwise, with
            // direction 2; the name column shows the name icon and others none, both with
            // direction 0.
            @Override
            protected int getResourceID(Column column) {

                if (!column.isParent()) {
                    if (tableData.getSortColumn() == column) {
                        this.setDirection(2);
                        return column.isReverseSort() ? R.mipmap.sort_up : R.mipmap.sort_down;
                    } else {
                        this.setDirection(0);
                        return column == column1 ? R.mipmap.name : 0;
                    }
                }
                this.setDirection(0);
                return 0;
            }

        });

    }

    /**
     * Rebuilds the attendance view from the entity: the child item's first two sub-items become
     * the unsigned and signed slices of the pie, its name becomes "signed/total", and one card
     * lists the unsigned students. It needs at least two sub-items, data holding the unsigned
     * Student list, and a student count. Example: 40 students with 9 unsigned gives hits 9 and 31,
     * the label "31/40" and the card title "未签到 (9)".
     */
    private void handleAttendInfo(OthersEntity othersEntity){

        attendStudentsList.clear();
        final Item attendItem = othersEntity.getChild();
        final ArrayList<Student> unSignedStudents = (ArrayList<Student>) othersEntity.getData();

        ArrayList<SubItem> subItems = attendItem.getSubItems();
        final SubItem unSignedStu = subItems.get(0);
        final SubItem signedStu = subItems.get(1);

        unSignedStu.setHits(unSignedStudents.size());
        // Signed is derived as total minus unsigned rather than counted from a signed list.
        signedStu.setHits(othersEntity.getStudentCount() - unSignedStudents.size());

        attendItem.setiName((othersEntity.getStudentCount() - unSignedStudents.size())+"/"+(othersEntity.getStudentCount()));

        verifyCode.setText(othersEntity.getVerifyCode());


        final AttendItemEntity attendItemEntity = new AttendItemEntity();
        attendItemEntity.setTitle("未签到 (" + unSignedStudents.size() + ")");
        attendItemEntity.setAttendStudents(unSignedStudents);
        attendStudentsList.add(attendItemEntity);

        ChartUtils.initAttendPieChartConfig(pieChart, attendItem, this,1);
        recyclerView.setNestedScrollingEnabled(false);

        // A new adapter is set on every call, and a one-column grid stacks the cards vertically.
        attendCardAdapter = new AttendCardAdapter(this, attendStudentsList);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(attendCardAdapter);

        // These are the counts the sign-status poll compares against to skip redraws.
        curUnsignedStudentCount = unSignedStudents.size();
        curTotalStudentCount = othersEntity.getStudentCount();
    }


    /**
     * Shows the members and member count of the group at groupIndex. The entity's data is used
     * unless groupIndex is -1 or that list is empty, in which case MyApplication's groups are
     * used; a negative index or an empty list ends the call without touching the view.
     */
    private void handleGroupInfo(OthersEntity othersEntity){
        groups.clear();
        groups = (ArrayList<Group>)othersEntity.getData();

        if (groupIndex == -1 || groups.isEmpty()){
            groups = MyApplication.getClassRecInfoEntity().getGroups();
        }
            if (groupIndex < 0 || groups.isEmpty()) {
                return;
            }
            Group group = groups.get(groupIndex);
            if (group != null){
                recyclerView.setNestedScrollingEnabled(false);
                groupMemberAdapter = new GroupMemberAdapter(this, group);
                final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(groupMemberAdapter);
                if (group.getStuIds() != null){
                    // The count is the size of the group's stuIds, or 0 when that list is null.
                    stu_count.setText(""+group.getStuIds().size());
                }else {
                    stu_count.setText("0");
                }
            }
    }

    /**
     * Loads the entity's image into imageView as for type 10: a local file is decoded from its
     * path, otherwise the server thumbnail is fetched at 400x400 with disk caching. Both Glide
     * callbacks hide any progress dialog, though this method opens none; a failed load shows a
     * toast.
     */
    private void handleScreenQrCode(){

        if(StringUtils.isEmpty(othersEntity.getLocalFileId())){
            Glide.with(this)
                    .load(MyApplication.appBaseUrl+othersEntity.getThumbnailUrl().replaceAll("width=200&height=200", "width=400&height=400"))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            ProgressDialogUtils.hideProgressDialog(ProjectionMiracastActivity.this);
                            ToastUtils.showLong(ProjectionMiracastActivity.this,"数据加载失败");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            ProgressDialogUtils.hideProgressDialog(ProjectionMiracastActivity.this);
                            return false;
                        }
                    })
                    .skipMemoryCache( false )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView) ;
        }else{
            imageView.setImageBitmap(BitmapFactory.decodeFile(othersEntity.getLocalFileId()));
        }
    }

    //更新KclassRec信息
    private void updateClassRec(int kclassRecId, final ObservableEmitter<JSONObject> emitter){

        // Requests the class record for the id and hands the reply to the emitter: success as
        // onNext, failure as onError carrying the message. Only these two are forwarded;
        // onComplete is never called here.
        String url = MyApplication.appBaseUrl + "/REST/getClassRec";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                emitter.onNext(result);
            }

            @Override
            public void onFail(String msg) {
                emitter.onError(new Exception(msg));
            }

        });
    }

    /**
     * Same pattern for the sign status; the caller expects signedStudents and unsignedStudents
     * arrays in the reply.
     */
    private void getClassRecSignStatus(int kclassRecId, final ObservableEmitter<JSONObject> emitter){

        String url = MyApplication.appBaseUrl + "/REST/getClassRecSignStatus";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                emitter.onNext(result);
            }

            @Override
            public void onFail(String msg) {
                emitter.onError(new Exception(msg));
            }

        });
    }

    /**
     * Asks for a 400 px QR image valid for 30 seconds; the caller expects qrImgUrl and verifyCode
     * in the reply, and its 24 s poll renews the code before it lapses.
     */
    private void getSignStudentsQrCode(int kclassRecId, final ObservableEmitter<JSONObject> emitter){

        String url = MyApplication.appBaseUrl + "/REST/signStudents";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("imgSize", "400");
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        builder.appendQueryParameter("qrValidSeconds", "30");

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                emitter.onNext(result);
            }

            @Override
            public void onFail(String msg) {
                emitter.onError(new Exception(msg));
            }

        });
    }


}
