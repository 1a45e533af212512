/*
 * Shows a chapter's slides as two linked lists and mirrors the current slide to a second display
 * through presentations kept in MyApplication. onCreate loads the chapter from ACache or the
 * server. parseChapterResponse fills slideEntities, and initAction downloads any slide file not
 * yet in bunchDir as one parallel okdownload batch with a progress dialog; after that,
 * initRemoteDisplay builds the slide presentation. currentIndex is the shared slide position: the
 * arrow buttons move it and send it to the projector, and actionPlaySlide passes it to the lists,
 * the open pager fragment, the page label and MyApplication. A drawer of classroom tools runs
 * through slideToolAction and takeAction, which build each tool once inside content_container;
 * onDrawerClosed hides or removes those panels again.
 */
package com.eldaren.weclassapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.eldaren.weclassapp.Adapter.ShowSlideAdapter;
import com.eldaren.weclassapp.Adapter.ShowSlideDescAdapter;
import com.eldaren.weclassapp.Adapter.SlideToolsAdapter;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.Entities.ToolItemEntity;
import com.eldaren.weclassapp.Fragments.ClassShareFragment;
import com.eldaren.weclassapp.Fragments.ClassTestFragment;
import com.eldaren.weclassapp.Fragments.HomeworkFragment;
import com.eldaren.weclassapp.Fragments.LocalPagerFragment;
import com.eldaren.weclassapp.Fragments.ScoreFragment;
import com.eldaren.weclassapp.RemotePresention.RemoteBlackPresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteRandomGroupPresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteRandomPresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteVideoPresentation;
import com.eldaren.weclassapp.Tools.AddScore;
import com.eldaren.weclassapp.Tools.AssActivity;
import com.eldaren.weclassapp.Tools.Attend;
import com.eldaren.weclassapp.Tools.DivideGroup;
import com.eldaren.weclassapp.Tools.MusicPlay;
import com.eldaren.weclassapp.Tools.RandomSelection;
import com.eldaren.weclassapp.Tools.SlideSettings;
import com.eldaren.weclassapp.Tools.TimeCountSimple;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.eldaren.weclassapp.helper.DialogHelper;
import com.eldaren.weclassapp.helper.PopupOverFlowHelper;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.yinghe.whiteboardlib.fragment.WhiteBoardFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The slide position lives in currentIndex and is copied into MyApplication, so a later instance
 * of this screen starts at the same slide. The remote display, the shared image presentation and
 * the slide presentation are MyApplication statics that outlive this activity. The black,
 * random-draw and group-draw presentations are fields of this instance.
 */
public class PreviewMiracastActivity extends AppCompatActivity {
    private final String TAG = PreviewMiracastActivity.class.getSimpleName();

    // 下载任务的tag键
    private static final int INDEX_TAG = 1;
    /**
     * Tag keys carried by each DownloadTask. INDEX_TAG above is the task's position in the batch
     * and is shown in its dialog row. This key stores the byte offset seen at the previous
     * progress callback, so calcSpeed can work out the increase. SLIDE_TAG is the slideEntities
     * index that the finished file belongs to.
     */
    private static final int CURRENT_PROGRESS = 2;
    private static final int SLIDE_TAG = 3;

    // blackBoard
    private boolean blackScreen = false;
    /**
     * A new presentation is created each time black screen is switched on and is dismissed when it
     * is switched off. blackScreen above records which state holds. Both tool 14 in the drawer and
     * a tap on the black-screen toolbar label toggle it.
     */
    private RemoteBlackPresentation blackPresentation = null;

    // slides
    private RemoteImagePresentation imagePresentation = null;
    /**
     * Never added to any layout. parseChapterResponse creates it once and passes it to initAction
     * only so its view tag can mark whether a download batch is running.
     */
    private Button downloadButton;
    private RemoteVideoPresentation videoPresentation = null;
    private RemoteRandomPresentation randomPresentation = null;
    private RemoteRandomGroupPresentation randomGroupPresentation = null;
    /**
     * True while the whiteboard fills this screen. onResume then leaves the projector alone, and
     * runnableUI sets the flag back to false when the whiteboard is quit.
     */
    private boolean sameScreen = false;

    private ClassRecInfoEntity classRecInfoEntity;

    /**
     * Created on the main thread at the end of onCreate. The whiteboard's quit callback posts
     * runnableUI through it, so the restore work runs on that thread.
     */
    private Handler mainHandler = null;

    /**
     * Set in onCreateOptionsMenu. The fetch callbacks clear its action view when a load ends and
     * skip that step while the field is still null.
     */
    private MenuItem refresh;

    private WhiteBoardFragment.QuitBtnCallback callback;
    private WhiteBoardFragment.UploadCallback uploadCallback;

    /**
     * Taken from the intent, or 0 when the extra is absent, and replaced by MyApplication's value
     * when that value is positive. It is sent with whiteboard uploads, passed to every tool, and
     * used for class record updates.
     */
    private int kclassRecId;
    private String chapterId;

    /**
     * This same list object is handed to both list adapters, so changes show only after
     * notifyDataSetChanged. fetchChapter empties it, parseChapterResponse appends to it, and
     * finished downloads write local file paths into its entries.
     */
    private ArrayList<SlideEntity> slideEntities = new ArrayList<SlideEntity>();
    private int currentIndex = 0; //当前幻灯片位置索引

    private FragmentManager fManager;
    private String actionBarTitle;

    private LinearLayout list_container;
    private LinearLayout fixed_content;
    private FrameLayout content_container;
    private LinearLayout detail_container;
    private ListView masterChapter;
    private ListView detailChapter;
    private TextView toolbar_info;
    private TextView toolbar_info_music;
    private TextView toolbar_info_black;
    private TextView toolbar_page;
    private Toolbar toolbar;
    private TextView toolbar_title;
    private RecyclerView class_view;
    private RecyclerView teach_view;
    private RecyclerView tools_view;

    private FloatingActionMenu fab_menu;
    private FloatingActionButton go_top;
    private FloatingActionButton action_refresh;
    private FloatingActionButton action_zoom_in;
    private FloatingActionButton action_zoom_out;
    private FloatingActionButton action_font_up;
    private FloatingActionButton action_font_down;
    private FloatingActionButton btnNextSlide;
    private FloatingActionButton btnPreSlide;

    ShowSlideAdapter showSlideAdapter;
    ShowSlideDescAdapter showSlideDescAdapter;

    /**
     * Non-null while the local slide pager sits over the lists. actionPlaySlide forwards each
     * index change to it.
     */
    Fragment pagerFragment = null;
    private boolean PagerFragmentSwitch = false;
    /**
     * Description text sizes in ascending order. The order is required because the font buttons
     * find the current size with Arrays.binarySearch, which only works on a sorted array.
     */
    private float[] zoomOrder = {8f, 10f, 14f, 20f, 28f};

    // 下载通用
    private AlertDialog.Builder builderDownload = null;
    private View contentView;
    private AlertDialog alertDownload = null;
    private DownloadContext downloadContext;
    private DownloadListener listener;
    /**
     * Finished files and total files of the running batch. initAction resets both, taskEnd raises
     * currentCount, and together they set the overall bar's progress and maximum.
     */
    private int currentCount;
    private int totalCount;
    private SpeedCalculator speedCalculator;
    private TextView bunchInfoTv;
    private ProgressBar bunchProgressBar;
    /**
     * The five per-task rows of the download dialog. A row whose id is 0 is free; otherwise it
     * shows the task with that id.
     */
    private TaskViews[] taskViewsArray;

    private DrawerLayout drawer;

    private SlideToolsAdapter slideToolsAdapter;
    private SlideToolsAdapter slideTeachAdapter;
    private SlideToolsAdapter slideClassAdapter;

    /**
     * The tool last chosen in the drawer. onCreate resets it to null, so updateToolUI does nothing
     * until a tool is tapped. onDrawerClosed reads it to decide which tool fragment to remove.
     */
    private ToolType currentToolType = ToolType.RANDOM_SELECTION;

    private MusicPlay musicPlay; // 音乐小工具类
    private AddScore addScore; // 加减分小工具类

    private Attend attend; // 考勤小工具类
    private AssActivity assActivity; // 评级小工具类
    private TimeCountSimple timeCountSimple; // 计时器精简版小工具类
    private SlideSettings slideSettings; // 幻灯片设置
    private RandomSelection randomSelection; // 随机点名点组大工具类
    private DivideGroup divideGroup; // 分组小工具类
    private PopupOverFlowHelper popupMenu;  // 弹出菜单
    private WhiteBoardFragment whiteBoardFragment;  // 画图小工具类
    private ACache mCache;

    private Fragment classShareFragment;  // 班级分享小工具类
    private Fragment classTestFragment;  // 课堂测试小工具类
    private Fragment homeworkFragment;  // 课后作业小工具类
    private Fragment scoreFragment;  // 得分统计小工具类
    /**
     * Set when a slide row is opened: FRAG_IMAGE for slide type "10" and FRAG_MEDIA for any other
     * type.
     */
    public CurrentPage currentPage = CurrentPage.MAIN_ACTIVITY_PAGE;
    /**
     * Width step of the description list. The zoom buttons move it one step at a time.
     */
    public WidthRange currentLayoutWidth = WidthRange.WIDTH_NORMAL;

    /**
     * List weights for each step, as set by setLayoutWeight (slide list : description list):
     * WIDTH_NORMAL 2:1, WIDTH_HALF 1:1, WIDTH_BIG 1:3.
     */
    public enum WidthRange {
        WIDTH_NORMAL,
        WIDTH_HALF,
        WIDTH_BIG
    }

    public enum CurrentPage {
        MAIN_ACTIVITY_PAGE,
        FRAG_IMAGE,
        FRAG_MEDIA
    }

    /**
     * One value per drawer tool. slideToolAction maps numeric tool ids to these values, and
     * takeAction builds the matching view or fragment.
     */
    private enum ToolType {
        ATTEND_VIEW,
        CLASS_TEST,
        HOMEWORK_DIALOG,
        ASS_ACTIVITY,
        DIVIDE_GROUP,
        CLASS_SHARE,
        RANDOM_SELECTION,
        SCORE_STATISTICS,
        MUSIC_VIEW,
        TIME_COUNT,
        ADD_SCORE,
        BLACK_SCREEN
    }

    /**
     * Shows the menu button again. Its two inner actions are made visible only when the menu is
     * expanded, matching the toggle listener set in onCreate.
     */
    public void setFabVisible() {
        fab_menu.setVisibility(View.VISIBLE);
        if (fab_menu.isOpened()) {
            go_top.setVisibility(View.VISIBLE);
            action_refresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the slide position and the record id are saved. The slides themselves are loaded
        // again, from cache or network, when onCreate runs next.
        outState.putInt("currentIndex", currentIndex);
        outState.putInt("kclassRecId", kclassRecId);
        Log.i("INFO", "Activity1: onSaveInstanceState, key1[value1]");
    }

    /*
     Android横竖屏切换时，系统默认调用onSaveInstanceState()方法
     该方法用来保存Activity的状态。
     当调用时，系统会把这个函数传递给Bundle对象，这样下次Activity重启时就把Bundle再传给
     onRestoreInstanceState(Bundle savedInstanceState)和onCreate(Bundle savedInstanceState)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Log.i("INFO", "PreviewActivity: onCreate, currentIndex[" + savedInstanceState.getInt("currentIndex") + "]");
            // This callback runs after onCreate, so the saved index here overrides the one
            // onCreate may have taken from MyApplication.
            currentIndex = savedInstanceState.getInt("currentIndex");
            kclassRecId = savedInstanceState.getInt("kclassRecId");
        } else {
            Log.i("INFO", "PreviewActivity: onCreate");
        }
    }


    @Override
    public void onBackPressed() {
        // The back key only removes an open slide pager and otherwise does nothing. Leaving the
        // screen goes through the toolbar's home button instead.
        if (pagerFragment != null) {
            fManager.beginTransaction().remove(pagerFragment).commit();
            pagerFragment = null;
        }
    }

    /**
     * The same removal as the back key, exposed as a public method.
     */
    public void removeLocalFragment() {
        if (pagerFragment != null) {
            fManager.beginTransaction().remove(pagerFragment).commit();
            pagerFragment = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to views inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Projector handling is skipped while the whiteboard is shown. Otherwise the remote
        // display is looked up once and cached in MyApplication, and the shared image presentation
        // is created on first use and shown. The slide presentation is then shown again, or built
        // from the loaded slides; with no slides loaded yet it is left alone.
        if (!sameScreen) {
            if (MyApplication.remoteDisplay == null) {
                MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
            }
            if (MyApplication.remoteDisplay != null) {
                if (MyApplication.imagePresentation == null) {
                    MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                    MyApplication.imagePresentation.show();
                } else {
                    MyApplication.imagePresentation.show();
                }
                if (MyApplication.remoteMiracastPresentation != null) {
                    MyApplication.remoteMiracastPresentation.show();
                } else if (!slideEntities.isEmpty()) {
                    initRemoteDisplay();
                }
                // While a display is attached, the page label turns yellow with a cast icon. With
                // no display it returns to the plain colour and the black-screen icon.
                setToolbarPageHighlight(true);
            } else {
                ToastUtils.showLong(this, "当前没有投影设备连接！");
                setToolbarPageHighlight(false);
            }
        }

        // Runs even while the whiteboard is up, so an open attendance, grouping or assessment
        // panel is redrawn from the class record held in MyApplication.
        updateToolUI();
    }

    /**
     * Both branches tint the drawable and give it bounds from its minimum size.
     * setCompoundDrawables draws nothing for a drawable whose bounds were never set.
     */
    private void setToolbarPageHighlight(boolean highlight) {
        if (highlight) {
            if (toolbar_page != null) {
                toolbar_page.setTextColor(getResources().getColor(R.color.rainbow_yellow));
                Drawable dwCheck = getResources().getDrawable(R.drawable.ic_airplay);
                dwCheck.setTint(getResources().getColor(R.color.rainbow_yellow));
                dwCheck.setBounds(0, 0, dwCheck.getMinimumWidth(), dwCheck.getMinimumHeight());
                toolbar_page.setCompoundDrawables(dwCheck, null, null, null);
            }
        } else {
            if (toolbar_page != null) {
                toolbar_page.setTextColor(getResources().getColor(R.color.text_common));
                final Drawable dwCheck = getResources().getDrawable(R.drawable.class_black_screen_small);
                dwCheck.setTint(getResources().getColor(R.color.text_common));
                dwCheck.setBounds(0, 0, dwCheck.getMinimumWidth(), dwCheck.getMinimumHeight());
                toolbar_page.setCompoundDrawables(dwCheck, null, null, null);
            }
        }
    }

    /**
     * Refreshes a tool panel that was left open. It only covers attendance, grouping and
     * assessment; a tool tapped while no class record was loaded has no object and is skipped.
     */
    private void updateToolUI() {
        if (currentToolType != null) {
            switch (currentToolType) {
                case ATTEND_VIEW:
                    if (attend != null) {
                        attend.updateUI(MyApplication.getClassRecInfoEntity());
                    }
                    break;
                case DIVIDE_GROUP:
                    if (divideGroup != null) {
                        divideGroup.updateUI(MyApplication.getClassRecInfoEntity());
                    }
                    break;
                case ASS_ACTIVITY:
                    if (assActivity != null) {
                        assActivity.updateUI(MyApplication.getClassRecInfoEntity());
                    }
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus changes, both lists scroll so the current slide comes into view; at
        // index 0 they stay where they are. The target is one row past the index, so index 4
        // scrolls until row 5 is on screen.
        if (currentIndex > 0) {
            if (null != masterChapter) {
                masterChapter.smoothScrollToPosition(currentIndex + 1);
            }

            if (null != detailChapter) {
                detailChapter.smoothScrollToPosition(currentIndex + 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Setup order matters. The toolbar labels and drawer come first, then the tool grids, then
        // the restored state, then the slide lists. The adapters must exist before
        // fetchChapterWithCache, which may fill slideEntities and start a download at once. The
        // floating buttons and whiteboard callbacks come last.
        contentView = View.inflate(this, R.layout.activity_miracast, null);
        setContentView(contentView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(PreviewMiracastActivity.this, R.style.toolbar_title);

        // The title comes from the caller's intent extra; a missing extra leaves the title empty.
        actionBarTitle = getIntent().getStringExtra("actionBarTitle");
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(actionBarTitle);

        toolbar_info = (TextView) findViewById(R.id.toolbar_info);
        toolbar_info_music = (TextView) findViewById(R.id.toolbar_info_music);
        toolbar_info_black = (TextView) findViewById(R.id.toolbar_info_black);
        toolbar_page = (TextView) findViewById(R.id.toolbar_page);

        // The timer label doubles as a stop button. The click only acts while the label is shown,
        // and the timer listener shows the label when a timer starts and hides it when the timer
        // stops.
        toolbar_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbar_info.getVisibility() == View.VISIBLE) {
                    timeCountSimple.stopTimer();
                    timeCountSimple.stopClockMusic();
                }
            }
        });

        // Same pattern for the music label: onStartMusic shows it, onStopMusic hides it, and a tap
        // while it is shown stops all music.
        toolbar_info_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbar_info_music.getVisibility() == View.VISIBLE) {
                    musicPlay.stopAllMusic();
                }
            }
        });

        // Tapping the black-screen label leaves black screen, just like the second branch of tool
        // 14. With no display attached, only a toast appears and the label stays.
        toolbar_info_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbar_info_black.getVisibility() == View.VISIBLE) {
                    if (MyApplication.remoteDisplay != null) {
                        toolbar_info_black.setVisibility(View.GONE);
                        blackPresentation.dismiss();
                        blackScreen = false;
                        slideToolsAdapter.highlightBlackScreen(false);
                    } else {
                        ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                    }
                }
            }
        });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer cannot be swiped open. Only the more action opens it, and onDrawerClosed
        // locks it again. The random-draw callbacks change this lock mode while a draw runs.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer tears down every tool panel. View tools are hidden but kept
                // for reuse, the random-draw presentations are dismissed from the projector, and
                // only the fragment of the current fragment tool is removed. fixed_content, which
                // view tools hide, is made visible again first.
                super.onDrawerClosed(drawerView);
                Log.i(TAG, "滑动菜单关闭");
                fixed_content.setVisibility(View.VISIBLE);

                if (musicPlay != null) {
                    musicPlay.setMusicViewVisible(View.GONE);
                }
                if (timeCountSimple != null) {
                    timeCountSimple.setTimerViewVisible(View.GONE);
                }
                if (randomSelection != null) {
                    randomSelection.setRandomSelectionViewVisible(View.GONE);
                    if (randomPresentation != null) {
                        randomPresentation.dismiss();
                    }
                    if (randomGroupPresentation != null) {
                        randomGroupPresentation.dismiss();
                    }
                }
                if (attend != null) {
                    attend.setAttendViewVisible(View.GONE);
                }
                if (assActivity != null) {
                    assActivity.setAssessmentViewVisible(View.GONE);
                }
                if (divideGroup != null) {
                    divideGroup.setDivideGroupViewVisible(View.GONE);
                }
                if (addScore != null) {
                    // 更新课堂记录后隐藏加减分页面
                    MyApplication.updateClassRec(kclassRecId);
                    addScore.setAddScoreViewVisible(View.GONE);
                }
                if (slideSettings != null) {
                    slideSettings.setSettingsViewVisible(View.GONE);
                }
                if (classShareFragment != null && currentToolType == ToolType.CLASS_SHARE) {
                    getFragmentManager().beginTransaction().remove(classShareFragment).commit();
                }
                if (homeworkFragment != null && currentToolType == ToolType.HOMEWORK_DIALOG) {
                    getFragmentManager().beginTransaction().remove(homeworkFragment).commit();
                }
                if (classTestFragment != null && currentToolType == ToolType.CLASS_TEST) {
                    getFragmentManager().beginTransaction().remove(classTestFragment).commit();
                }
                if (scoreFragment != null && currentToolType == ToolType.SCORE_STATISTICS) {
                    getFragmentManager().beginTransaction().remove(scoreFragment).commit();
                }
                // Locking closed again undoes the LOCK_MODE_UNDEFINED or LOCK_MODE_LOCKED_OPEN set
                // by the random-draw callbacks.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.i(TAG, "滑动菜单打开");
            }
        };

        drawer.addDrawerListener(toggle);
        // Aligns the toggle's state with the drawer's current open or closed state after the
        // listener is attached.
        toggle.syncState();


        content_container = (FrameLayout) findViewById(R.id.content_container);
        fixed_content = (LinearLayout) findViewById(R.id.fixed_content);

        toolbar.setNavigationIcon(R.drawable.ic_nav_back);

        // All three tool grids use this column count. Each grid's item click looks up the item and
        // passes its id to slideToolAction, so the tool is chosen by item id, not by grid
        // position.
        int spanCount = 3; // 3 columns

        GridLayoutManager classLayoutManager = new GridLayoutManager(this, spanCount);
        class_view = (RecyclerView) findViewById(R.id.class_view);
        slideClassAdapter = new SlideToolsAdapter(this, 0);
        class_view.setLayoutManager(classLayoutManager);
        class_view.setAdapter(slideClassAdapter);
        slideClassAdapter.setItemClickListener(new SlideToolsAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ToolItemEntity toolItem = slideClassAdapter.getItemByPosition(position);
                slideToolAction(toolItem.getId());
            }
        });

        GridLayoutManager teachLayoutManager = new GridLayoutManager(this, spanCount);
        teach_view = (RecyclerView) findViewById(R.id.teach_view);
        slideTeachAdapter = new SlideToolsAdapter(this, 2);
        teach_view.setLayoutManager(teachLayoutManager);
        teach_view.setAdapter(slideTeachAdapter);
        slideTeachAdapter.setItemClickListener(new SlideToolsAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ToolItemEntity toolItem = slideTeachAdapter.getItemByPosition(position);
                slideToolAction(toolItem.getId());
            }
        });

        GridLayoutManager toolLayoutManager = new GridLayoutManager(this, spanCount);
        tools_view = (RecyclerView) findViewById(R.id.tools_view);
        // This is also the adapter whose black-screen item is highlighted or cleared when black
        // screen is toggled.
        slideToolsAdapter = new SlideToolsAdapter(this, 1);
        tools_view.setLayoutManager(toolLayoutManager);
        tools_view.setAdapter(slideToolsAdapter);
        slideToolsAdapter.setItemClickListener(new SlideToolsAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ToolItemEntity toolItem = slideToolsAdapter.getItemByPosition(position);
                slideToolAction(toolItem.getId());
            }
        });

        popupMenu = new PopupOverFlowHelper(this);
        popupMenu.setOnMenuClickListener(menuListener);

        if (bundle != null) {
            Log.i(TAG, "PreviewMiracastActivity: onCreate, currentIndex[" + bundle.getInt("currentIndex") + "]");
            // Index priority: the saved bundle comes first, then any positive index stored in
            // MyApplication wins. A stored 0 therefore never overrides the bundle's value.
            currentIndex = bundle.getInt("currentIndex");
        } else {
            Log.i(TAG, "PreviewMiracastActivity: onCreate");
        }
        kclassRecId = getIntent().getIntExtra("kclassRecId", 0);

        if (MyApplication.getCurrentIndex() > 0) {
            currentIndex = MyApplication.getCurrentIndex();
        }
        if (MyApplication.getCurrentKclassRecId() > 0) {
            kclassRecId = MyApplication.getCurrentKclassRecId();
        }
        // Cleared so that updateToolUI skips every panel until a tool is chosen in the drawer.
        currentToolType = null;

        classRecInfoEntity = MyApplication.getClassRecInfoEntity();

        // 设置Fragment管理器
        fManager = getFragmentManager();

        mCache = ACache.get(this);

        chapterId = getIntent().getStringExtra("chapterId");
        list_container = (LinearLayout) findViewById(R.id.list_container);

        detail_container = (LinearLayout) findViewById(R.id.detail_container);

        showSlideAdapter = new ShowSlideAdapter(slideEntities, this);
        masterChapter = (ListView) findViewById(R.id.master_chapter);
        masterChapter.setAdapter(showSlideAdapter);

        showSlideDescAdapter = new ShowSlideDescAdapter(slideEntities, this);
        detailChapter = (ListView) findViewById(R.id.detail_chapter);
        detailChapter.setAdapter(showSlideDescAdapter);

        // A cached chapter fills slideEntities before the next statement runs. With a network
        // load, the list stays empty until the reply arrives.
        fetchChapterWithCache(chapterId);

        masterChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Opening a row puts LocalPagerFragment over the lists at that position. The type
                // check only chooses currentPage, and invalidateOptionsMenu rebuilds the menu,
                // which also redraws the page label. The floating buttons stay hidden while the
                // pager is up; setFabVisible shows the menu button again.
                if (slideEntities.get(position).getType().equals("10")) {
                    currentPage = CurrentPage.FRAG_IMAGE;
                    invalidateOptionsMenu();
                } else {
                    currentPage = CurrentPage.FRAG_MEDIA;
                    invalidateOptionsMenu();
                }

                fab_menu.setVisibility(View.INVISIBLE);
                go_top.setVisibility(View.INVISIBLE);
                action_refresh.setVisibility(View.INVISIBLE);

                Bundle bd = new Bundle();
                // The pager receives the whole slide list, the file base URL and the tapped
                // position, not just the tapped slide.
                bd.putSerializable("slideEntities", slideEntities);
                bd.putString("baseUrl", MyApplication.fileBaseUrl);
                bd.putInt("position", position);
                FragmentTransaction fTransaction = fManager.beginTransaction();
                // pagerFragment lets actionPlaySlide, onBackPressed and removeLocalFragment reach
                // the pager; PagerFragmentSwitch tells the home button to remove it instead of
                // finishing.
                pagerFragment = Fragment.instantiate(PreviewMiracastActivity.this, LocalPagerFragment.class.getName());
                fManager.beginTransaction().add(R.id.frag_content, pagerFragment, LocalPagerFragment.class.getName()).commit();
                pagerFragment.setArguments(bd);
                fTransaction.addToBackStack("test");
                PagerFragmentSwitch = true;
            }
        });

        masterChapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 详情列表跟随主列表滚动
                if (firstVisibleItem != -1) {
                    detailChapter.setSelection(firstVisibleItem);
                }
            }
        });


        // Reached when the chapter came from cache, so the projector gets the slides without
        // waiting for a network reply.
        if (!slideEntities.isEmpty()) {
            initRemoteDisplay();
        }

        fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        // The expanded menu and the slide arrows share the screen corner. Opening the menu hides
        // the arrows and shows go-top and refresh; closing it does the reverse. The arrow buttons
        // are assigned further down in onCreate, before the user can toggle the menu.
        fab_menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    btnPreSlide.setVisibility(View.INVISIBLE);
                    btnNextSlide.setVisibility(View.INVISIBLE);
                    action_refresh.setVisibility(View.VISIBLE);
                    go_top.setVisibility(View.VISIBLE);
                } else {
                    btnPreSlide.setVisibility(View.VISIBLE);
                    btnNextSlide.setVisibility(View.VISIBLE);
                    action_refresh.setVisibility(View.INVISIBLE);
                    go_top.setVisibility(View.INVISIBLE);
                }
            }
        });

        go_top = (FloatingActionButton) findViewById(R.id.go_top);
        action_refresh = (FloatingActionButton) findViewById(R.id.action_refresh);
        action_zoom_in = (FloatingActionButton) findViewById(R.id.action_zoom_in);
        action_zoom_out = (FloatingActionButton) findViewById(R.id.action_zoom_out);
        action_font_up = (FloatingActionButton) findViewById(R.id.action_font_up);
        action_font_down = (FloatingActionButton) findViewById(R.id.action_font_down);

        go_top.setOnClickListener(fabClickListener);
        action_refresh.setOnClickListener(fabClickListener);
        action_zoom_in.setOnClickListener(fabClickListener);
        action_zoom_out.setOnClickListener(fabClickListener);
        action_font_up.setOnClickListener(fabClickListener);
        action_font_down.setOnClickListener(fabClickListener);

        btnPreSlide = (FloatingActionButton) findViewById(R.id.btn_pre_slide);
        // The projector is asked to play the previous slide, and the page label colour shows
        // whether a slide presentation exists. Then the local index moves. At index 0 it drops to
        // -1, a toast appears and it is put back to 0, so the local side stays inside the list.
        btnPreSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.remoteMiracastPresentation != null) {
                    MyApplication.remoteMiracastPresentation.actionPlayTarget(currentIndex - 1);
                    setToolbarPageHighlight(true);
                } else {
                    setToolbarPageHighlight(false);
                }
                currentIndex--;
                if (currentIndex < 0) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.alreadyFirst);
                    currentIndex++;
                } else {
                    actionPlaySlide();
                }
            }
        });

        btnNextSlide = (FloatingActionButton) findViewById(R.id.btn_next_slide);
        // At the last slide, for example index 9 of 10 slides, the index becomes 10. That exceeds
        // size - 1 = 9, so it is stepped back with a toast. With an empty list, size - 1 is -1, so
        // every press is refused.
        btnNextSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.remoteMiracastPresentation != null) {
                    MyApplication.remoteMiracastPresentation.actionPlayTarget(currentIndex + 1);
                    setToolbarPageHighlight(true);
                } else {
                    setToolbarPageHighlight(false);
                }
                currentIndex++;
                if (currentIndex > slideEntities.size() - 1) {
                    ToastUtils.showShort(PreviewMiracastActivity.this, R.string.alreadyLast);
                    currentIndex--;
                } else {
                    actionPlaySlide();
                }

            }
        });

        initControlPosition();

        // Called when the whiteboard's quit button is pressed. The restore work is posted through
        // mainHandler and runs on the main thread.
        callback = new WhiteBoardFragment.QuitBtnCallback() {
            @Override
            public void onQuitBtnClick() {
                mainHandler.post(runnableUI);
            }
        };

        uploadCallback = new WhiteBoardFragment.UploadCallback() {
            @Override
            public void onUploadImage(Bitmap bitmap, final String fileName) {
                // Two steps. First the bitmap is uploaded. Then the returned uuid and thumbnail
                // link are posted to the class record as a file entry named after the drawing. A
                // success flag of false is only logged, and a failed binding shows a toast.
                HttpUtil.getInstance().uploadBitmap(bitmap, fileName, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                Log.i(TAG, "upload success");
                                Gson gs = new Gson();
                                // The same response is read twice. Gson maps it into HttpPicResult
                                // for the request fields, while imageUrl is only logged.
                                HttpPicResult httpPicResult = gs.fromJson(response.toString(), HttpPicResult.class);
                                String imageUrl = response.getString("newUuid");
                                Log.i(TAG, imageUrl);
                                final Map<String, Object> params = new HashMap<>();
                                params.put("convertCharset", "false");
                                params.put("id", kclassRecId);
                                params.put("fileId", httpPicResult.getNewUuid());
                                params.put("locale", "zh_CN");
                                params.put("name", fileName);
                                params.put("thumbnailUrl", httpPicResult.getThumbnailUrl());
                                params.put("type", 10);
                                HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "REST/createUpdateOther4Rec", params, new HttpCallBack<JSONArray>() {
                                    @Override
                                    public void onSuccess(JSONArray JsonArrayResponse) {
                                        Log.i(TAG, "bind other fragment resource");
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        Log.i(TAG, msg);
                                        ToastUtils.showShort(PreviewMiracastActivity.this, "图片绑定其他资料失败");
                                    }
                                });
                            } else {
                                Log.i(TAG, "Unexpected upload failed");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.showLong(PreviewMiracastActivity.this, msg);
                    }
                });


            }
        };

        mainHandler = new Handler();
    }

    /**
     * Reverses the whiteboard entry made by slideToolAction case 13. The shared presentations are
     * shown again, and the floating controls return in the layout that matches the menu's open
     * state. The action bar and status bar come back, and the whiteboard fragment is hidden but
     * kept for the next use.
     */
    Runnable runnableUI = new Runnable() {
        @Override
        public void run() {
            //更新界面
            MyApplication.showPresentation();
            if (MyApplication.remoteMiracastPresentation != null) {
                MyApplication.remoteMiracastPresentation.show();
            }
            // 已经全屏投影时处理上一页和下一页的显示
            fab_menu.setVisibility(View.VISIBLE);
            if (fab_menu.isOpened()) {
                go_top.setVisibility(View.VISIBLE);
                action_refresh.setVisibility(View.VISIBLE);
            } else {
                btnNextSlide.setVisibility(View.VISIBLE);
                btnPreSlide.setVisibility(View.VISIBLE);
            }
            PreviewMiracastActivity.this.getSupportActionBar().show();
            BarUtils.setStatusBarVisibility(PreviewMiracastActivity.this, true);
            getSupportFragmentManager().beginTransaction().hide(whiteBoardFragment).commit();
            sameScreen = false;
        }
    };

    /**
     * Moves both slide arrows to one side: right when the saved user setting is true, left
     * otherwise. The gravity change only takes effect once the params are written back with
     * setLayoutParams.
     */
    private void initControlPosition() {
        boolean userSettings = MyApplication.getUserSettings(PreviewMiracastActivity.this);
        if (userSettings) {
            FrameLayout.LayoutParams pre_btn = (FrameLayout.LayoutParams) btnPreSlide.getLayoutParams();
            pre_btn.gravity = Gravity.RIGHT;
            btnPreSlide.setLayoutParams(pre_btn);

            FrameLayout.LayoutParams next_btn = (FrameLayout.LayoutParams) btnNextSlide.getLayoutParams();
            next_btn.gravity = Gravity.RIGHT;
            btnNextSlide.setLayoutParams(next_btn);
        } else {
            FrameLayout.LayoutParams pre_btn = (FrameLayout.LayoutParams) btnPreSlide.getLayoutParams();
            pre_btn.gravity = Gravity.LEFT;
            btnPreSlide.setLayoutParams(pre_btn);

            FrameLayout.LayoutParams next_btn = (FrameLayout.LayoutParams) btnNextSlide.getLayoutParams();
            next_btn.gravity = Gravity.LEFT;
            btnNextSlide.setLayoutParams(next_btn);
        }
    }

    /**
     * When a display exists, builds a new shared slide presentation over the current slides and
     * jumps it to currentIndex if that is past the first slide, then returns true. Without a
     * display it changes nothing and returns false.
     */
    public boolean initRemoteDisplay() {
        boolean result = false;
        if (MyApplication.remoteDisplay != null) {
            MyApplication.remoteMiracastPresentation = new RemoteMiracastPresentation(this, MyApplication.remoteDisplay, slideEntities);
            MyApplication.remoteMiracastPresentation.show();

            if (currentIndex > 0) {
                MyApplication.remoteMiracastPresentation.actionPlayTarget(currentIndex);
            }
            MyApplication.remoteMiracastPresentation.show();
            result = true;
        }
        return result;
    }

    /**
     * Keeps the toolbar label and the projector's text field in step with the timer. Each tick
     * writes the time to both and makes the field visible. onStopTimer and onConfirmDialog hide
     * both again.
     */
    TimeCountSimple.TimeCountListener timeCountListener = new TimeCountSimple.TimeCountListener() {
        @Override
        public void onControlTime(String time) {
            toolbar_info.setText(time + "   点击停止");
        }

        @Override
        public void onTick(String hms) {
            toolbar_info.setText(hms + "   点击停止");
            if (MyApplication.remoteMiracastPresentation != null) {
                MyApplication.remoteMiracastPresentation.show();
                MyApplication.remoteMiracastPresentation.setmTextFieldVisible(View.VISIBLE);
                MyApplication.remoteMiracastPresentation.setmTextFieldContent(hms);
            }
        }

        @Override
        public void onFinish() {
            toolbar_info.setText(getResources().getString(R.string.timeEnd));
            if (MyApplication.remoteMiracastPresentation != null) {
                MyApplication.remoteMiracastPresentation.show();
                MyApplication.remoteMiracastPresentation.setmTextFieldContent(getResources().getString(R.string.timeEnd));
            }
            // A finished timer also stops any music that is playing, judged by whether the music
            // label is shown.
            if (toolbar_info_music.getVisibility() == View.VISIBLE) {
                musicPlay.stopAllMusic();
                toolbar_info_music.setVisibility(View.GONE);
            }
        }

        @Override
        public void onConfirmDialog() {
            toolbar_info.setVisibility(View.GONE);
            if (MyApplication.remoteMiracastPresentation != null) {
                MyApplication.remoteMiracastPresentation.setmTextFieldVisible(View.INVISIBLE);
            }
        }

        @Override
        public void onStartTimer() {
            toolbar_info.setVisibility(View.VISIBLE);
            timeCountSimple.setSelectedTimeTag(toolbar_info);
        }

        @Override
        public void onStopTimer() {
            toolbar_info.setVisibility(View.GONE);
            if (MyApplication.remoteMiracastPresentation != null) {
                MyApplication.remoteMiracastPresentation.setmTextFieldVisible(View.INVISIBLE);
            }
        }
    };

    PopupOverFlowHelper.MenuListener menuListener = new PopupOverFlowHelper.MenuListener() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onLabelClick(View v) {
            ToastUtils.showShort(PreviewMiracastActivity.this, "onLabelClick");
        }

        @Override
        public void onMandatoryClick(View v) {

        }

        @Override
        public void onAddStdPostil(View v) {

        }

        @Override
        public void onShareClick(View v) {

        }
    };

    /**
     * The music label is shown with the track name while music plays and is hidden when it stops.
     * Tapping it stops all music.
     */
    MusicPlay.MusicPlayListener musicPlayListener = new MusicPlay.MusicPlayListener() {
        @Override
        public void onStartMusic(String musicName) {
            toolbar_info_music.setVisibility(View.VISIBLE);
            toolbar_info_music.setText(musicName + "   点击停止");
            musicPlay.setSelectedMusicTag(toolbar_info_music);
        }

        @Override
        public void onStopMusic() {
            toolbar_info_music.setVisibility(View.GONE);
        }
    };

    /**
     * Drives the random draw on the projector. Each checked callback refreshes an existing
     * presentation with the current students or groups, or creates one on first use, then starts
     * the animation. Each unchecked callback ends it at the position the tool chose. Without a
     * display, only a toast appears.
     */
    RandomSelection.RandomSelectionListener randomSelectionListener = new RandomSelection.RandomSelectionListener() {
        @Override
        public void onBtnSingleChecked() {
            final ArrayList<Student> signedStudents = randomSelection.getSignedStudents();
            if (MyApplication.remoteDisplay != null) {
                if (randomPresentation != null) {
                    randomPresentation.setmSignedStudents(signedStudents);
                    randomPresentation.initAdapter();
                    randomPresentation.show();
                    randomPresentation.startRandom();
                } else {
                    randomPresentation = new RemoteRandomPresentation(PreviewMiracastActivity.this, MyApplication.remoteDisplay, signedStudents);
                    randomPresentation.show();
                    randomPresentation.startRandom();
                }
            } else {
                ToastUtils.showLong(PreviewMiracastActivity.this, "当前没有投影设备连接！");
            }
            // Locked open while the draw runs, because closing the drawer dismisses the draw
            // presentations. The unchecked callbacks release the lock.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }

        @Override
        public void onBtnSingleUnchecked(int finalPosition) {
            // The projector's draw stops at the same position the tool settled on.
            if (randomPresentation != null) {
                randomPresentation.endRandom();
                randomPresentation.setCurrentPosition(finalPosition);
            }
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        }

        @Override
        public void onBtnGroupChecked() {
            final ArrayList<Group> groups = randomSelection.getGroups();
            if (MyApplication.remoteDisplay != null) {
                if (randomGroupPresentation != null) {
                    randomGroupPresentation.setmGroups(groups);
                    randomGroupPresentation.initAdapter();
                    randomGroupPresentation.show();
                    randomGroupPresentation.startRandom();
                } else {
                    randomGroupPresentation = new RemoteRandomGroupPresentation(PreviewMiracastActivity.this, MyApplication.remoteDisplay, groups);
                    randomGroupPresentation.show();
                    randomGroupPresentation.startRandom();
                }
            } else {
                ToastUtils.showLong(PreviewMiracastActivity.this, "当前没有投影设备连接！");
            }
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }

        @Override
        public void onBtnGroupUnchecked(int finalPosition) {
            if (randomGroupPresentation != null) {
                randomGroupPresentation.endRandom();
                randomGroupPresentation.setCurrentPosition(finalPosition);
            }
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        }

        @Override
        public void onDismissSinglePresentation() {
            if (randomPresentation != null) {
                randomPresentation.dismiss();
            }
        }

        @Override
        public void onDismissGroupPresentation() {
            if (randomGroupPresentation != null) {
                randomGroupPresentation.dismiss();
            }
        }

        // Leaving the tool's main view clears both draw presentations from the projector.
        @Override
        public void onBackMain() {
            if (randomPresentation != null) {
                randomPresentation.dismiss();
            }
            if (randomGroupPresentation != null) {
                randomGroupPresentation.dismiss();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (timeCountSimple != null) {
            timeCountSimple.stopTimer();
        }

        if (MyApplication.remoteDisplay != null && MyApplication.remoteMiracastPresentation != null) {
            MyApplication.remoteMiracastPresentation.hide();
            Log.e(TAG, "remoteMiracastPresentation hide");
        }
        Log.d(TAG, "onStop");
    }

    /**
     * On destroy the slide presentation is dismissed and let go, so the next chapter builds its
     * own, and the shared image presentation falls back to its default image.
     */
    @Override
    protected void onDestroy() {
        ProgressDialogUtils.destoryProgressDialog(this);
        if (MyApplication.remoteDisplay != null) {
            if (MyApplication.remoteMiracastPresentation != null) {
                MyApplication.remoteMiracastPresentation.dismiss();
                MyApplication.remoteMiracastPresentation = null;
                Log.e(TAG, "remoteMiracastPresentation dismiss");
            }
            MyApplication.imagePresentation.showDefaultImage();
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every invalidateOptionsMenu call, which also
        // refreshes the page label. Clearing first keeps items from being added twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.main_menu, menu);
        setPageNum();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        refresh = menu.findItem(R.id.refresh);
        setPageNum();
        return true;
    }

    /**
     * Passes currentIndex to every local view: the open pager if there is one, the slide list
     * selection, the app-wide index that a later onCreate reads back, the page label and the
     * highlighted description. The projector is not touched here; the arrow buttons handle that
     * themselves.
     */
    public void actionPlaySlide() {
        //执行本地的幻灯片
        if (pagerFragment != null) {
            LocalPagerFragment localPagerFragment = (LocalPagerFragment) pagerFragment;
            localPagerFragment.actionPlayLocalSlide(currentIndex);
        }
        masterChapter.setSelection(currentIndex);
        MyApplication.setCurrentIndex(currentIndex);
        setPageNum();
        showSlideDescAdapter.setSelectPosition(currentIndex);
    }

    /**
     * The two containers share the row by weight, so only the ratio matters. For example, (1, 3)
     * gives the description list three quarters of the shared space.
     */
    private void setLayoutWeight(float masterWeight, float detailWeight) {
        LinearLayout.LayoutParams list_params = (LinearLayout.LayoutParams) list_container.getLayoutParams();
        LinearLayout.LayoutParams detail_params = (LinearLayout.LayoutParams) detail_container.getLayoutParams();

        list_params.weight = masterWeight;
        detail_params.weight = detailWeight;

        list_container.setLayoutParams(list_params);
        detail_container.setLayoutParams(detail_params);
    }

    /**
     * Maps a tool item id to its action. Ids 1-5, 9, 10 and 16 always record the tool type but
     * open the tool only when MyApplication holds a class record. Ids 8, 11 and 12 open a view
     * tool inside content_container, building it on first use and hiding fixed_content. Id 13
     * opens the whiteboard after permissions are granted, and id 14 toggles black screen. Id 15
     * opens settings without changing currentToolType, and unknown ids do nothing.
     */
    public void slideToolAction(int actionId) {
        switch (actionId) {
            case 1:
                currentToolType = ToolType.ATTEND_VIEW;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            case 2:
                currentToolType = ToolType.DIVIDE_GROUP;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            case 3:
                currentToolType = ToolType.ASS_ACTIVITY;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            case 4:
                currentToolType = ToolType.CLASS_TEST;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            case 5:
                currentToolType = ToolType.CLASS_SHARE;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            case 8:
                currentToolType = ToolType.ADD_SCORE;
                fixed_content.setVisibility(View.GONE);
                if (addScore == null) {
                    // Built once with whatever record MyApplication holds at that moment, which
                    // may be null. Later taps reuse the same object, and onDrawerClosed updates
                    // the record and hides it.
                    addScore = new AddScore(PreviewMiracastActivity.this, content_container, kclassRecId, MyApplication.getClassRecInfoEntity());
                }
                addScore.setAddScoreViewVisible(View.VISIBLE);
                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
                break;
            case 9:
                currentToolType = ToolType.HOMEWORK_DIALOG;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            case 10:
                currentToolType = ToolType.SCORE_STATISTICS;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            case 11:
                currentToolType = ToolType.MUSIC_VIEW;
                fixed_content.setVisibility(View.GONE);
                if (musicPlay == null) {
                    musicPlay = new MusicPlay(PreviewMiracastActivity.this, content_container);
                }
                musicPlay.setMusicPlayListener(musicPlayListener);
                musicPlay.setMusicViewVisible(View.VISIBLE);
                break;
            case 12:
                currentToolType = ToolType.TIME_COUNT;
                fixed_content.setVisibility(View.GONE);
                if (timeCountSimple == null) {
                    timeCountSimple = new TimeCountSimple(PreviewMiracastActivity.this, content_container);
                }
                timeCountSimple.setTimeCountListener(timeCountListener);
                timeCountSimple.setTimerViewVisible(View.VISIBLE);
                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
                break;
            case 13:
                // The whiteboard opens only once every permission in MyApplication.permissions is
                // granted. On grant, all projector content is hidden, the drawer closes, the bars
                // and floating controls disappear, and sameScreen is set so onResume leaves the
                // projector alone. The fragment is added the first time and only shown after that;
                // runnableUI undoes all of this. A permanent denial offers the app settings
                // dialog.
                PermissionUtils.permission(MyApplication.permissions)
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                DialogHelper.showRationaleDialog(shouldRequest);
                            }
                        })
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                MyApplication.hidePresentation();
                                hideAllPresentations();
                                if (MyApplication.remoteMiracastPresentation != null) {
                                    MyApplication.remoteMiracastPresentation.hide();
                                }

                                drawer.closeDrawer(GravityCompat.END);
                                getSupportActionBar().hide();
                                BarUtils.setStatusBarVisibility(PreviewMiracastActivity.this, false);
                                sameScreen = true;
                                fab_menu.setVisibility(View.INVISIBLE);
                                if (fab_menu.isOpened()) {
                                    go_top.setVisibility(View.INVISIBLE);
                                    action_refresh.setVisibility(View.INVISIBLE);
                                }
                                btnNextSlide.setVisibility(View.INVISIBLE);
                                btnPreSlide.setVisibility(View.INVISIBLE);

                                if (whiteBoardFragment == null) {
                                    whiteBoardFragment = WhiteBoardFragment.newInstance(callback, uploadCallback);
                                    getSupportFragmentManager().beginTransaction()
                                            .add(R.id.frag_content, whiteBoardFragment, "whiteBoard")
                                            .commit();
                                } else {
                                    getSupportFragmentManager().beginTransaction()
                                            .show(whiteBoardFragment)
                                            .commit();
                                }

                                LogUtils.d(permissionsGranted);
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                if (!permissionsDeniedForever.isEmpty()) {
                                    DialogHelper.showOpenAppSettingDialog();
                                }
                                LogUtils.d(permissionsDeniedForever, permissionsDenied);
                            }
                        })
                        .theme(new PermissionUtils.ThemeCallback() {
                            @Override
                            public void onActivityCreate(Activity activity) {
                                ScreenUtils.setFullScreen(activity); // 设置全屏
                            }
                        })
                        .request();
                break;
            case 14:
                // Black screen needs a display. The first tap builds and shows a new black
                // presentation over it, highlights the tool and shows the exit label; the next
                // tap, or a tap on that label, dismisses it. The tool type is recorded only when a
                // display exists.
                if (MyApplication.remoteDisplay != null) {
                    currentToolType = ToolType.BLACK_SCREEN;
                    if (!blackScreen) {
                        blackPresentation = new RemoteBlackPresentation(PreviewMiracastActivity.this,
                                MyApplication.remoteDisplay);
                        blackPresentation.show();
                        blackScreen = true;
                        slideToolsAdapter.highlightBlackScreen(true);
                        toolbar_info_black.setText("黑屏中   点击退出");
                        toolbar_info_black.setVisibility(View.VISIBLE);
                    } else {
                        toolbar_info_black.setVisibility(View.GONE);
                        blackPresentation.dismiss();
                        blackScreen = false;
                        slideToolsAdapter.highlightBlackScreen(false);
                    }
                } else {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
                break;
            case 15:
                // The settings view is given both arrow buttons. Unlike the other tools, it leaves
                // currentToolType as it was.
                fixed_content.setVisibility(View.GONE);
                if (slideSettings == null) {
                    slideSettings = new SlideSettings(PreviewMiracastActivity.this, content_container, btnPreSlide, btnNextSlide);
                }
                slideSettings.setSettingsViewVisible(View.VISIBLE);
                break;
            case 16:
                currentToolType = ToolType.RANDOM_SELECTION;
                if (MyApplication.getClassRecInfoEntity() != null) {
                    takeAction();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides only this activity's own image and video presentations. The caller hides the slide
     * presentation held in MyApplication separately.
     */
    private void hideAllPresentations() {
        if (imagePresentation != null) {
            imagePresentation.hide();
        }

        if (videoPresentation != null) {
            videoPresentation.hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu tap first tries to build the slide presentation if none exists; without a
        // display this does nothing.
        if (MyApplication.remoteMiracastPresentation == null) {
            initRemoteDisplay();
        }
        switch (item.getItemId()) {
            case android.R.id.home: //单击应用图标返回
            {
                // Home first closes the slide pager if one is open. Only otherwise does it finish
                // with RESULT_CANCELED.
                if (PagerFragmentSwitch) {
                    FragmentTransaction fTransaction = fManager.beginTransaction();
                    if (pagerFragment != null) {
                        fTransaction.remove(pagerFragment).commit();
                    }
                    PagerFragmentSwitch = false;
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
            break;
            case R.id.action_more: // 右边更多操作
            {
                // The fixed tool grid is made visible before the drawer opens, because view tools
                // hide it and onDrawerClosed is the only other place that shows it again.
                fixed_content.setVisibility(View.VISIBLE);
                drawer.openDrawer(GravityCompat.END);
            }
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the 1-based page number: index 0 shows 1, index 4 shows 5.
     */
    private void setPageNum() {
        toolbar_page.setText("页" + (currentIndex + 1));
    }

    /**
     * Only a missing cache entry goes to the network. The refresh button calls fetchChapter
     * directly, which bypasses the cache and then overwrites the entry.
     */
    private void fetchChapterWithCache(final String chapterId) {
        JSONObject jsonObject = mCache.getAsJSONObject("getChapterJsonObject" + chapterId);
        if (jsonObject != null) {
            try {
                parseChapterResponse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fetchChapter(chapterId);
        }
    }

    private void fetchChapter(final String chapterId) {
        // The list is emptied before the request, so it stays empty if the request fails. A
        // successful reply is cached raw under the same key that fetchChapterWithCache reads, and
        // is then parsed.
        slideEntities.clear();
        String url;
        url = MyApplication.appBaseUrl + "/REST/getChapter?chapterId=" + chapterId;

        Uri baseUri = Uri.parse(url);
        Uri.Builder builder = baseUri.buildUpon();
        ProgressDialogUtils.showProgressDialog(PreviewMiracastActivity.this, "loading...");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    mCache.put("getChapterJsonObject" + chapterId, response);
                    parseChapterResponse(response);

                    showSlideDescAdapter.notifyDataSetChanged();
                    showSlideAdapter.notifyDataSetChanged();

                    if (refresh != null) {
                        refresh.setActionView(null);
                    }
                    ProgressDialogUtils.hideProgressDialog(PreviewMiracastActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(PreviewMiracastActivity.this, msg);
                ProgressDialogUtils.hideProgressDialog(PreviewMiracastActivity.this);
                // the lists show the emptied slides, as their rows index them
                showSlideDescAdapter.notifyDataSetChanged();
                showSlideAdapter.notifyDataSetChanged();
                if (refresh != null) {
                    refresh.setActionView(null);
                }
            }
        });

    }

    /**
     * Only a response with an id is parsed. slides is read as a string and parsed as a JSON array,
     * and each entry must carry all six fields. A missing field throws, is caught below, keeps the
     * slides appended so far, and skips the download step.
     */
    private void parseChapterResponse(JSONObject response) throws JSONException {
        if (response.has("id")) {
            try {
                JSONArray slidesArr = new JSONArray(response.getString("slides"));
                for (int i = 0; i < slidesArr.length(); i++) {
                    final JSONObject slideItem = (JSONObject) slidesArr.get(i);
                    final SlideEntity model = new SlideEntity();
                    model.setId(slideItem.getString("id"));
                    model.setType(slideItem.getString("type"));
                    model.setFileId(slideItem.getString("fileId"));
                    model.setDescription(slideItem.getString("description"));
                    model.setFileUrl(slideItem.getString("fileUrl"));
                    model.setCategory(slideItem.getInt("category"));
                    slideEntities.add(model);
                }
                // one view for every batch: its tag tells initAction that a batch is running
                if (downloadButton == null) {
                    downloadButton = new Button(PreviewMiracastActivity.this);
                }
                initAction(downloadButton);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One progress row in the download dialog, plus the id of the task it shows; id 0 means the
     * row is free. The Activity constructor searches the activity layout, and the View constructor
     * searches the dialog layout.
     */
    private static class TaskViews {
        int id = 0;
        final ProgressBar progressBar;
        final TextView infoTv;

        TaskViews(Activity activity, @IdRes int infoTvId, @IdRes int progressBarId) {
            this.progressBar = (ProgressBar) activity.findViewById(progressBarId);
            this.infoTv = (TextView) activity.findViewById(infoTvId);
        }

        TaskViews(View view, @IdRes int infoTvId, @IdRes int progressBarId) {
            this.progressBar = (ProgressBar) view.findViewById(progressBarId);
            this.infoTv = (TextView) view.findViewById(infoTvId);
        }
    }

    /**
     * Changes only the field. The views and the app-wide index are not updated by this call.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * The text shows finished/total and the current speed. The bar's maximum is the batch size, so
     * 2 of 5 finished files fill two fifths of it.
     */
    private void updateBunchInfoAndProgress() {
        bunchInfoTv.setText("总进度: " + currentCount + "/" + totalCount + "(" + speedCalculator.speed() + ")");
        bunchProgressBar.setMax(totalCount);
        bunchProgressBar.setProgress(currentCount);
    }

    /**
     * Reads the offset stored at the previous callback before progress() overwrites it. For
     * example, a last offset of 40000 and a current offset of 65000 add 25000 bytes to the
     * calculator. On the first callback there is no tag yet, so the count starts from 0.
     */
    private void calcSpeed(DownloadTask task, long currentOffset) {
        final Object tag = task.getTag(CURRENT_PROGRESS);
        final long lastCurrentOffset = tag == null ? 0 : (long) tag;
        final long downloadIncrease = currentOffset - lastCurrentOffset;

        speedCalculator.downloading(downloadIncrease);
        updateBunchInfoAndProgress();
    }

    /**
     * Returns the row already showing this task id. Failing that, it claims the first free row by
     * writing the id into it. With all five rows busy it returns null, and the callers then skip
     * that update.
     */
    TaskViews findValidTaskViewsWithId(int id) {
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == id) return taskViews;
        }

        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == 0) {
                taskViews.id = id;
                return taskViews;
            }
        }
        return null;
    }

    /**
     * A task seen for the first time also claims a free row here. If no row is free, the text
     * update is dropped.
     */
    private void fillPbInfo(DownloadTask task, String endText) {
        final int index = (int) task.getTag(INDEX_TAG);
        final int id = task.getId();
        final TaskViews taskViews = findValidTaskViewsWithId(id);
        if (taskViews == null) return;
        taskViews.infoTv.setText("任务: " + index + " [" + endText + "]");
    }

    /**
     * Frees every row showing this task so a later task can claim it.
     */
    void releaseTaskViewsWithId(int id) {
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == id) {
                taskViews.id = 0;
            }
        }
    }

    /**
     * Callbacks write into the dialog views held in fields, which displayDownloadDialog sets right
     * after calling this method.
     */
    private void initListener() {
        listener = new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                fillPbInfo(task, "开始");
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                fillPbInfo(task, "重试");
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                fillPbInfo(task, "连接");
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                calcSpeed(task, currentOffset);
                fillPbInfo(task, "下载中");

                final int id = task.getId();
                // Stored after calcSpeed, so the next callback measures its increase from this
                // offset.
                task.addTag(CURRENT_PROGRESS, currentOffset);
                final TaskViews taskViews = findValidTaskViewsWithId(id);
                if (taskViews == null || taskViews.progressBar == null) return;
                ProgressDialogUtils.calcProgressToView(taskViews.progressBar,
                        currentOffset, totalLength);
            }

            // Rows and the overall count only move on when the task left a file behind. The file
            // goes to the slide named by the task's SLIDE_TAG, as tasks end in any order.
            // currentCount counts finished tasks and drives the overall progress bar.
            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                fillPbInfo(task, "结束 " + cause);
                if (task.getFile() != null) {
                    slideEntities.get((int) task.getTag(SLIDE_TAG)).setLocalFileId(task.getFile().getAbsolutePath());
                    currentCount += 1;
                    updateBunchInfoAndProgress();
                    releaseTaskViewsWithId(task.getId());
                }
            }
        };
    }

    /**
     * Splits the slides into cached and missing by checking for a file in bunchDir, and collects
     * the missing URLs together with their slide indexes in matching order. It then either starts
     * one parallel batch or, when nothing is missing, builds the projector presentation at once.
     */
    private void initAction(final View v) {
        final ArrayList<String> toBeDownloadUrlList = new ArrayList<>();
        final ArrayList<Integer> toBeDownloadSlideList = new ArrayList<>();
        String fileId;
        String fileUrl;
        String fileName;
        for (int i = 0; i < slideEntities.size(); i++) {
            fileId = slideEntities.get(i).getFileId();
            fileUrl = slideEntities.get(i).getFileUrl();
            // The file name is the text after the last slash, so a fileUrl ending in /files/p3.png
            // gives p3.png. A URL with no slash gives the whole string.
            int lastSlashIndex = fileUrl.lastIndexOf("/");
            fileName = fileUrl.substring(lastSlashIndex + 1, fileUrl.length());

            if (!StringUtils.isEmpty(fileId)) {
                // With a fileId, the local file is named by that fileId and is fetched from
                // fileBaseUrl + fileId.
                boolean cached = FileUtils.isFileExists(MyApplication.bunchDir.toString() + "/" + slideEntities.get(i).getFileId());
                if (cached) {
                    Log.d(TAG, slideEntities.get(i).getFileId() + "cache exist!");
                } else {
                    toBeDownloadUrlList.add(MyApplication.fileBaseUrl + slideEntities.get(i).getFileId());
                    toBeDownloadSlideList.add(i);
                }
            } else {
                // Cached or new
                boolean cached = FileUtils.isFileExists(MyApplication.bunchDir.toString() + "/" + fileName);
                if (cached) {
                    Log.d(TAG, slideEntities.get(i).getFileId() + "cache exist!");
                } else {
                    toBeDownloadUrlList.add(slideEntities.get(i).getFileUrl());
                    toBeDownloadSlideList.add(i);
                }
                // Without a fileId, the URL's file name is stored as the fileId, so anything
                // reading the slide's fileId later sees the local file name.
                slideEntities.get(i).setFileId(fileName);
            }
        }
        // An empty list means every slide is already cached, so no dialog is shown, no download
        // starts and the projector is given the slides at once.
        final String[] urls = toBeDownloadUrlList.toArray(new String[0]);
        if (urls.length > 0) {
            // The view tag marks a batch in progress. It is set here and cleared in queueEnd. A
            // batch still running is stopped instead, and its queueEnd closes its dialog.
            if (v.getTag() == null) {
                displayDownloadDialog();
                final long startTime = SystemClock.uptimeMillis();
                v.setTag(new Object());

                DownloadContext.QueueSet queueSet = new DownloadContext.QueueSet();

                // The folder is made before the tasks run: parallel tasks each making a missing one fail
                // all but the first.
                MyApplication.bunchDir.mkdirs();
                // Progress callbacks are limited to one per 300 ms for each task, which paces both
                // the dialog rows and the speed figure.
                final DownloadContext.Builder builder = queueSet.setParentPathFile(MyApplication.bunchDir)
                        .setMinIntervalMillisCallbackProcess(300)
                        .commit();

                Log.d(TAG, "before bind bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");

                for (int i = 0; i < urls.length; i++) {
                    // Tags are positions in urls. For example, if slides 0 and 2 are cached and
                    // slides 1 and 3 are queued, the tasks carry tags 0 and 1, and SLIDE_TAG 1 and 3.
                    builder.bind(urls[i]).addTag(INDEX_TAG, i).addTag(SLIDE_TAG, toBeDownloadSlideList.get(i));
                }

                // Set after binding and before start, so the first progress callback already sees
                // the right total.
                totalCount = urls.length;
                currentCount = 0;

                Log.d(TAG, "before build bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");

                // Per-task ends are handled by the task listener, so only the whole-queue end is
                // used here.
                downloadContext = builder.setListener(new DownloadContextListener() {
                    @Override
                    public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {

                    }

                    @Override
                    public void queueEnd(@NonNull DownloadContext context) {
                        // Runs once the batch is over, whether it finished or was stopped. The
                        // batch tag is cleared so the next initAction can start a new batch, and
                        // the lists redraw with the local paths. Then the dialog closes and the
                        // projector presentation is built from the slides.
                        v.setTag(null);
                        showSlideAdapter.notifyDataSetChanged();
                        showSlideDescAdapter.notifyDataSetChanged();
                        masterChapter.setSelection(currentIndex);
                        alertDownload.cancel();
                        initRemoteDisplay();
                    }
                }).build();
                // A fresh calculator for each batch, so speeds do not carry over. It must exist
                // before start, because progress callbacks use it.
                speedCalculator = new SpeedCalculator();
                Log.d(TAG, "before bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
                // false runs the tasks in parallel rather than one after another.
                downloadContext.start(listener, false);

                Log.d(TAG, "start bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
            } else {
                downloadContext.stop();
            }
        } else {
            initRemoteDisplay();
        }
    }

    /**
     * Builds a new non-cancelable dialog for each batch, with five task rows, an overall bar and a
     * fresh listener that writes into them. Within the dialog, only the negative button closes it,
     * by calling this activity's onBackPressed; otherwise queueEnd closes it.
     */
    private void displayDownloadDialog() {
        alertDownload = null;
        builderDownload = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.create_download_dialog, null);
        initListener();
        bunchInfoTv = (TextView) dialogView.findViewById(R.id.bunch_info_tv);
        bunchProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);

        final int N = 5;
        taskViewsArray = new TaskViews[N];
        taskViewsArray[0] = new TaskViews(dialogView, R.id.pb1_info_tv, R.id.progressBar1);
        taskViewsArray[1] = new TaskViews(dialogView, R.id.pb2_info_tv, R.id.progressBar2);
        taskViewsArray[2] = new TaskViews(dialogView, R.id.pb3_info_tv, R.id.progressBar3);
        taskViewsArray[3] = new TaskViews(dialogView, R.id.pb4_info_tv, R.id.progressBar4);
        taskViewsArray[4] = new TaskViews(dialogView, R.id.pb5_info_tv, R.id.progressBar5);

        View viewTitle = inflater.inflate(R.layout.dialog_title, null);
        TextView textView = (TextView) viewTitle.findViewById(R.id.dialog_title);
        textView.setText(R.string.downloadResource);

        alertDownload = builderDownload.setCustomTitle(viewTitle)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreviewMiracastActivity.this.onBackPressed();
                    }
                })
                .setView(dialogView)
                .setCancelable(false)
                .create();

        alertDownload.show();
    }

    private FloatingActionButton.OnClickListener fabClickListener = new FloatingActionButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            int sizeIndex;
            switch (v.getId()) {
                case R.id.go_top:
                    if (masterChapter != null) {
                        masterChapter.smoothScrollToPosition(0);
                    }
                    if (detailChapter != null) {
                        detailChapter.smoothScrollToPosition(0);
                    }
                    break;
                case R.id.action_refresh:
                    // Refresh always goes to the network, replacing both the slide list and its
                    // cache entry, and also updates the class record.
                    fetchChapter(chapterId);
                    MyApplication.updateClassRec(kclassRecId);
                    break;
                case R.id.action_zoom_out:
                    // Zoom out steps BIG → HALF → NORMAL and stops at NORMAL with a toast. Zoom in
                    // steps the other way and stops at BIG.
                    if (currentLayoutWidth == WidthRange.WIDTH_BIG) {
                        setLayoutWeight(1, 1);
                        currentLayoutWidth = WidthRange.WIDTH_HALF;
                    } else if (currentLayoutWidth == WidthRange.WIDTH_HALF) {
                        setLayoutWeight(2, 1);
                        currentLayoutWidth = WidthRange.WIDTH_NORMAL;
                    } else if (currentLayoutWidth == WidthRange.WIDTH_NORMAL) {
                        ToastUtils.showShort(PreviewMiracastActivity.this, R.string.reachMinWidth);
                    }
                    break;
                case R.id.action_zoom_in:
                    if (currentLayoutWidth == WidthRange.WIDTH_BIG) {
                        ToastUtils.showShort(PreviewMiracastActivity.this, R.string.reachMaxWidth);
                    } else if (currentLayoutWidth == WidthRange.WIDTH_HALF) {
                        setLayoutWeight(1, 3);
                        currentLayoutWidth = WidthRange.WIDTH_BIG;
                    } else if (currentLayoutWidth == WidthRange.WIDTH_NORMAL) {
                        setLayoutWeight(1, 1);
                        currentLayoutWidth = WidthRange.WIDTH_HALF;
                    }
                    break;
                case R.id.action_font_up:
                    // Finds the current size's index and moves one step up. For example, 14 is at
                    // index 2, so up gives 20; 28 is at index 4, the last one, so a toast appears
                    // instead.
                    sizeIndex = Arrays.binarySearch(zoomOrder, showSlideDescAdapter.getDescTextSize());
                    if (sizeIndex < zoomOrder.length - 1) {
                        showSlideDescAdapter.setDescTextSize(zoomOrder[sizeIndex+1]);
                        showSlideDescAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(PreviewMiracastActivity.this, "已经最大字体");
                    }
                    break;
                case R.id.action_font_down:
                    sizeIndex = Arrays.binarySearch(zoomOrder, showSlideDescAdapter.getDescTextSize());
                    // Down mirrors up: 14 at index 2 gives 10, while 8 at index 0 shows the
                    // smallest-size toast.
                    if (sizeIndex > 0) {
                        showSlideDescAdapter.setDescTextSize(zoomOrder[sizeIndex-1]);
                        showSlideDescAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(PreviewMiracastActivity.this, "已经最小字体");
                    }
                    break;
            }
        }
    };

    /**
     * Opens the tool named by currentToolType. View tools (attendance, random selection,
     * assessment, grouping) are built once inside content_container and shown, with fixed_content
     * set to GONE. Fragment tools (test, share, homework, scores) get fresh arguments from the
     * class record and replace content_container's contents, with fixed_content set to INVISIBLE.
     * Any exception is only logged.
     */
    private void takeAction() {
        try {
            // With no record in MyApplication these calls throw, and the catch below ends the
            // action before any view changes.
            final ArrayList<Student> signedStudents = MyApplication.getClassRecInfoEntity().getSignedStudents();
            final ArrayList<Group> groups = MyApplication.getClassRecInfoEntity().getGroups();
            if (currentToolType == ToolType.ATTEND_VIEW) {
                fixed_content.setVisibility(View.GONE);
                if (attend == null) {
                    attend = new Attend(PreviewMiracastActivity.this, content_container,
                            kclassRecId, MyApplication.getClassRecInfoEntity());
                }
                attend.setAttendViewVisible(View.VISIBLE);
            } else if (currentToolType == ToolType.CLASS_TEST) {
                Bundle args = new Bundle();
                args.putParcelableArrayList("quizs", MyApplication.getClassRecInfoEntity().getQuizs());
                args.putInt("kclassRecId", kclassRecId);
                args.putString("quizIds", MyApplication.getClassRecInfoEntity().getQuizIds());
                args.putInt("kclassId", MyApplication.getClassRecInfoEntity().getKclassId());

                fixed_content.setVisibility(View.INVISIBLE);
                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
                if (classTestFragment == null) {
                    classTestFragment = new ClassTestFragment();
                }
                classTestFragment.setArguments(args);
                // replace swaps out whatever fragments content_container holds, and onDrawerClosed
                // removes this fragment again when the drawer closes.
                getFragmentManager().beginTransaction().replace(R.id.content_container, classTestFragment).commit();
            } else if (currentToolType == ToolType.RANDOM_SELECTION) {
                fixed_content.setVisibility(View.GONE);
                if (randomSelection == null) {
                    randomSelection = new RandomSelection(PreviewMiracastActivity.this, content_container, signedStudents
                            , groups, kclassRecId);
                } else {
                    // A reused selection tool gets the current students and groups, so it follows
                    // changes to the record.
                    randomSelection.setGroups(groups);
                    randomSelection.setSignedStudents(signedStudents);
                }
                randomSelection.setRandomSelectionListener(randomSelectionListener);
                randomSelection.setRandomSelectionViewVisible(View.VISIBLE);

                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
            } else if (currentToolType == ToolType.ASS_ACTIVITY) {
                fixed_content.setVisibility(View.GONE);
                if (assActivity == null) {
                    assActivity = new AssActivity(PreviewMiracastActivity.this, content_container,
                            kclassRecId, MyApplication.getClassRecInfoEntity());
                }
                assActivity.setAssessmentViewVisible(View.VISIBLE);
                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
            } else if (currentToolType == ToolType.DIVIDE_GROUP) {
                fixed_content.setVisibility(View.GONE);
                if (divideGroup == null) {
                    divideGroup = new DivideGroup(PreviewMiracastActivity.this, content_container,
                            kclassRecId, MyApplication.getClassRecInfoEntity());
                }
                divideGroup.setDivideGroupViewVisible(View.VISIBLE);
            } else if (currentToolType == ToolType.CLASS_SHARE) {
                Bundle args = new Bundle();
                args.putInt("kclassRecId", kclassRecId);
                args.putInt("kclassId", MyApplication.getClassRecInfoEntity().getKclassId());
                args.putString("others", MyApplication.getClassRecInfoEntity().getOthers());

                fixed_content.setVisibility(View.INVISIBLE);
                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
                if (classShareFragment == null) {
                    classShareFragment = new ClassShareFragment();
                }
                classShareFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_container, classShareFragment).commit();
            } else if (currentToolType == ToolType.HOMEWORK_DIALOG) {
                Bundle args = new Bundle();
                args.putInt("kclassRecId", kclassRecId);
                args.putInt("kclassId", MyApplication.getClassRecInfoEntity().getKclassId());
                args.putParcelableArrayList("afterQuizs", MyApplication.getClassRecInfoEntity().getAfterQuizs());
                args.putString("afterQuizIds", MyApplication.getClassRecInfoEntity().getAfterQuizIds());

                fixed_content.setVisibility(View.INVISIBLE);
                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
                if (homeworkFragment == null) {
                    homeworkFragment = new HomeworkFragment();
                }
                homeworkFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_container, homeworkFragment).commit();
            } else if (currentToolType == ToolType.SCORE_STATISTICS) {
                Bundle args = new Bundle();
                args.putInt("kclassRecId", kclassRecId);
                args.putInt("kclassId", MyApplication.getClassRecInfoEntity().getKclassId());
                args.putString("scores", MyApplication.getClassRecInfoEntity().getScores());
                args.putInt("status", MyApplication.getClassRecInfoEntity().getStatus());
                args.putInt("kclassId", MyApplication.getClassRecInfoEntity().getKclassId());
                args.putString("scoreConfig", MyApplication.getClassRecInfoEntity().getScoreConfig());
                args.putParcelableArrayList("signedStudents", MyApplication.getClassRecInfoEntity().getSignedStudents());
                args.putParcelableArrayList("unSignedStudents", MyApplication.getClassRecInfoEntity().getUnSignedStudents());
                args.putParcelableArrayList("groups", MyApplication.getClassRecInfoEntity().getGroups());

                fixed_content.setVisibility(View.INVISIBLE);
                if (MyApplication.remoteDisplay == null) {
                    ToastUtils.showLong(PreviewMiracastActivity.this, R.string.noDeviceConnected);
                }
                if (scoreFragment == null) {
                    scoreFragment = new ScoreFragment();
                }
                scoreFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_container, scoreFragment).commit();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
