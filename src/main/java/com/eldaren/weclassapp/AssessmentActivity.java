/*
 * Shows the answers to one assessment activity. It fetches the activity's metadata and its answer
 * list over HTTP, turns each answer into an ordered row map and adds a per-field average row, then
 * renders the rows in a SmartTable. Answers flow from searchAssAnswers through
 * parseAssAnswerResponse into assessList, buildTableData fills dataList and propColorMap,
 * calculateAveValue fills aveItem, and updateTable binds dataList and wires the cell clicks.
 * Clicking a cell opens the student's PDF report, downloading it first if it is not stored yet, or
 * shows a line chart against the averages, or asks for confirmation and then requests that the
 * report be sent. The paths share dataList, aveItem, profileMap, curPdfFileName and one reused
 * chart dialog, and a refresh clears dataList before the two queries are sent again.
 */
package com.eldaren.weclassapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.draw.BitmapDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.MapTableData;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.utils.DensityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.Activity;
import com.eldaren.weclassapp.Entities.AssessItem;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ChartUtils;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Reads the intent extras actId, propId, refreshRec and kclassRecId in onCreate, and wraps its
 * base context with Calligraphy so the custom fonts apply to inflated views.
 */
public class AssessmentActivity extends AppCompatActivity {

    private String TAG = AssessmentActivity.class.getSimpleName();
    protected Typeface tfRegular;
    protected Typeface tfLight;
    private ImageButton qr_code;
    private ImageButton ave_chart;
    private AlertDialog.Builder builder;
    private PDFView pdfView;
    private DownloadListener downloadListener;
    private String curPdfFileName;

    private PopupWindow mPopupWindow;
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    private View view;
    /**
     * Answer items parsed into generic maps; these, not assessItems, drive the table rows and the
     * average row.
     */
    private ArrayList<Map<String, Object>> assessList;
    private ArrayList<AssessItem> assessItems;
    private TextView act_status;
    private TextView message;

    /**
     * Bitmap cache shared by the portrait, report, chart and send columns, keyed by the cell value
     * each draw format receives.
     */
    private Map<String, Bitmap> profileMap = new HashMap<>();
    /**
     * Row maps handed to MapTableData; buildTableData appends to it, so it must be cleared before
     * a reload.
     */
    private ArrayList dataList = new ArrayList<>();
    private MenuItem refresh;
    private Activity activity;
    private TextView enroll_num;
    private int actId;
    private TextView prod_name;
    private SmartTable smartTable;
    /**
     * Maps each value field name to its group's colour code (1, 2, ...), which the cell background
     * format reads by column name.
     */
    private LinkedHashMap<String, Object> propColorMap = new LinkedHashMap<>();

    private LineChart chart;
    /**
     * Single chart dialog, created on first use and then shared by the per-student and average
     * chart views.
     */
    private AlertDialog dialog = null;
    /**
     * Average row: the nine fixed keys hold a label, and each value field holds the mean over all
     * answers.
     */
    private LinkedHashMap<String, Object> aveItem = new LinkedHashMap<>();

    /**
     * 表格前部固定列的数量
     */
    private final int fixedColCount = 8;
    private int propId;
    /**
     * When true, onStop asks MyApplication to update the class record kclassRecId.
     */
    private boolean refreshRec = false;
    private int kclassRecId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, makes Calligraphy's font injection cover every view the
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Empty override, so the hardware back key does nothing; the screen closes only through the
     * action bar home item, which calls finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assessment);

        MyApplication.setSameScreen(true);

        // Creates downloadListener up front so it already exists when a report cell is clicked and
        // a download starts.
        initListener();

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);

        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_one, null);
        getSupportActionBar().setCustomView(mActionBarView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // A missing extra falls back to 0, or false for refreshRec, and that value is sent to the
        // server as is.
        actId = getIntent().getIntExtra("actId", 0);
        propId = getIntent().getIntExtra("propId", 0);
        refreshRec = getIntent().getBooleanExtra("refreshRec",false);
        kclassRecId = getIntent().getIntExtra("kclassRecId", 0);

        smartTable = (SmartTable) findViewById(R.id.smart_table);
        prod_name = (TextView) findViewById(R.id.prod_name);
        act_status = (TextView) findViewById(R.id.act_status);
        enroll_num = (TextView) findViewById(R.id.enroll_num);
        qr_code = (ImageButton) findViewById(R.id.qr_code);
        ave_chart = (ImageButton) findViewById(R.id.ave_chart);
        message = (TextView) findViewById(R.id.message);
        builder = new AlertDialog.Builder(this);

        // 判断网路是否可用 不可用时提示
        if (NetWorkUtils.isNetworkAvailable(this)) {
            getActivityInfo(actId);
            searchAssAnswers(actId);
        } else {
            ToastUtils.showShort(this, "网络未连接！");
        }

        qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is assigned only when getActivityInfo succeeds, so a tap before that
                // passes null.
                KClassRest.getAssQR(AssessmentActivity.this, activity);
            }
        });

        ave_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAveLineChartDialog();
            }
        });

        tfRegular = Typeface.createFromAsset(getAssets(), "fonts/material-icon-font.ttf");
        tfLight = Typeface.createFromAsset(getAssets(), "fonts/material-icon-font.ttf");
    }

    @Override
    protected void onDestroy() {
        try {
            // Destroying the progress dialog can throw during teardown; the exception is logged so
            // onDestroy still releases the presentation and calls super.
            ProgressDialogUtils.destoryProgressDialog(this);
        } catch (Exception e) {
            Log.d(TAG, "Dialog取消，失败！");
        }
        MyApplication.releaseImagePresentation(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setSameScreen(true);
        if (!MyApplication.isSameScreen()) {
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
            } else {
                ToastUtils.showLong(this, "当前没有投影设备连接！");
            }
        } else {
            MyApplication.hidePresentation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplication.isSameScreen()) {
            MyApplication.setSameScreen(false);
        }
        // onStop runs each time the activity leaves the foreground, so updateClassRec can run more
        // than once per visit.
        if(refreshRec){
            MyApplication.updateClassRec(kclassRecId);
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
        switch (item.getItemId()) {
            case R.id.refresh:
                // 开始动画
                refresh.setActionView(R.layout.actionbar_indeterminate_progress);
                // buildTableData appends rows, so without this clear every refresh would duplicate
                // all the rows.
                dataList.clear();

                getActivityInfo(actId);
                searchAssAnswers(actId);
                break;
            case android.R.id.home:
                finish();
                // Returns false right after finish, so the home selection never reaches the super
                // implementation.
                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * desc：得到此次活动的相关信息
     * method name：getActivityInfo
     * params：@param actId
     * return type：void
     */
    private void getActivityInfo(int actId) {
        String url = MyApplication.appBaseUrl + "REST/getRawBizObject";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("objectId", actId + "");
        builder.appendQueryParameter("classId", "2014");
        ProgressDialogUtils.showProgressDialog(AssessmentActivity.this, getString(R.string.loading));
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gs = new Gson();
                activity = gs.fromJson(response.toString(), Activity.class);

                // Set Title
                TextView actionbarTitle = (TextView) getSupportActionBar().getCustomView().findViewWithTag("custom_actionbar_title");
                actionbarTitle.setText(activity.getName());

                // For a value in the yyyy-MM-dd HH:mm:ss form that setActStatus parses (19
                // characters), dropping the last 9 characters (the space plus HH:mm:ss) keeps only
                // the 10-character date; an empty value becomes "".
                String start = StringUtils.isEmpty(activity.getStartDate()) ? "" : activity.getStartDate().substring(0, activity.getStartDate().length() - 9);
                String end = StringUtils.isEmpty(activity.getDeadline()) ? "" : activity.getDeadline().substring(0, activity.getDeadline().length() - 9);

                // Set SubTitle
                TextView subTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.subTitle);
                // With no description the subtitle is only "start ~ end"; otherwise the
                // description comes first, followed by a run of spaces.
                subTitle.setText(null == activity.getDescription() ? start + " ~ " + end : activity.getDescription() + "         " + start + " ~ " + end);

                prod_name.setText(activity.getProdName());
                // Runs after activity is assigned, because setActStatus reads its start date and
                // deadline.
                setActStatus();
                if (refresh != null) {
                    refresh.setActionView(null);
                }
                ProgressDialogUtils.hideProgressDialog(AssessmentActivity.this);
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(AssessmentActivity.this);
                ToastUtils.showLong(AssessmentActivity.this, msg);
                if (refresh != null) {
                    refresh.setActionView(null);
                }
            }
        });
    }

    /**
     * desc：查询当前活动的回答
     * method name：searchAssAnswers
     * params：@param actId
     * return type：void
     */
    private void searchAssAnswers(int actId) {
        String url = MyApplication.appBaseUrl + "REST/searchAssAnswers";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("actId", actId + "");
        builder.appendQueryParameter("limit", "200");
        builder.appendQueryParameter("offset", "0");
        builder.appendQueryParameter("totalResults", "true");
        ProgressDialogUtils.showProgressDialog(AssessmentActivity.this, getString(R.string.loading));
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // parseAssAnswerResponse catches every exception itself, so this catch is
                    // reached only if that changes; when it is, the spinner and progress dialog
                    // stay up.
                    parseAssAnswerResponse(response);
                    if (refresh != null) {
                        refresh.setActionView(null);
                    }
                    ProgressDialogUtils.hideProgressDialog(AssessmentActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(AssessmentActivity.this);
                ToastUtils.showLong(AssessmentActivity.this, msg);
                if (refresh != null) {
                    refresh.setActionView(null);
                }
            }
        });
    }

    /**
     * desc：解析查询返回的值
     * method name：parseAssAnswerResponse
     * params：@param response
     * return type：void
     */
    private void parseAssAnswerResponse(JSONObject response) throws JSONException {
        try {
            if (response.has("items")) {
                JSONArray items = (JSONArray) response.get("items");
                Gson gs = new Gson();
                // Parses the same JSON twice: into typed AssessItem objects and into generic maps,
                // whose keys are read by name when the rows are built.
                assessItems = gs.fromJson(items.toString(), new TypeToken<List<AssessItem>>() {
                }.getType());
                assessList = gs.fromJson(items.toString(), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                // Shows the number of returned answers, so the count is capped at the 200-item
                // page size.
                enroll_num.setText("参与人数 " + assessList.size());
                if (assessList.size() == 0) {
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.GONE);
                }
                // buildTableData must run first: updateTable binds dataList, and its background
                // format reads propColorMap.
                buildTableData();
                updateTable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * desc：更新 表格
     * method name：updateTable
     * params：
     * return type：void
     */
    private void updateTable() {

        float px_text_big = getResources().getDimension(R.dimen.font_text_big);
        float sp_text_big = ConvertUtils.px2sp(px_text_big);
        // Converts the dimension from px to sp and back to px for the table's static default text
        // size, so cells follow the dimension resource.
        FontStyle.setDefaultTextSize(DensityUtils.sp2px(this, sp_text_big));
        float px_32 = getResources().getDimension(R.dimen.spacing_32);
        int dp_32 = ConvertUtils.px2dp(px_32);
        // Icon size in px, taken from the spacing_32 dimension through a px to dp to px round
        // trip; every bitmap column below draws icons this size.
        int imgSize = DensityUtils.dp2px(this, dp_32);

        float pxValue = getResources().getDimension(R.dimen.font_16);
        float spValue = ConvertUtils.px2sp(pxValue);

        smartTable.getConfig().setShowTableTitle(false);

        smartTable.getConfig().setTableTitleStyle(new FontStyle(DensityUtils.sp2px(this, spValue),
                getResources().getColor(R.color.text_common)));
        smartTable.getConfig().setShowXSequence(false);
        smartTable.getConfig().setShowYSequence(false);
        smartTable.getConfig().setFixedTitle(true);

        WindowManager wm = this.getWindowManager();
        int screenWith = wm.getDefaultDisplay().getWidth();
        // Sets a 70% minimum width here; the last line of this method sets it again to 90% after
        // the data is bound.
        smartTable.getConfig().setMinTableWidth((int) (screenWith * 0.7));

        float paddingValue = getResources().getDimension(R.dimen.spacing_36);
        int dpPadding = ConvertUtils.px2dp(paddingValue);

        float paddingHValue = getResources().getDimension(R.dimen.spacing_32);
        int dpzHPadding = ConvertUtils.px2dp(paddingHValue);

        smartTable.getConfig().setColumnTitleVerticalPadding(dpPadding);
        smartTable.getConfig().setColumnTitleHorizontalPadding(dpzHPadding);
        smartTable.setZoom(false);

        smartTable.getConfig().setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.gray)));
        smartTable.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                int color;

                // Position 8 is the last of the nine fixed entries (name through send), so only
                // value columns are tinted by their group's colour code: in the group order g1
                // then g2, g1 fields (code 1, odd) get green and g2 fields (code 2, even) get
                // yellow.
                if (cellInfo.col > fixedColCount) {
                    String columnName = cellInfo.column.getColumnName();
                    // Requires every value column name to have a non-null entry in propColorMap; a
                    // null here throws when the cell is drawn.
                    int result = Integer.parseInt(propColorMap.get(columnName).toString());
                    if (result % 2 == 0) {
                        color = ContextCompat.getColor(AssessmentActivity.this, R.color.bg_col_yellow);
                    } else {
                        color = ContextCompat.getColor(AssessmentActivity.this, R.color.bg_col_green);
                    }
                } else {
                    color = ContextCompat.getColor(AssessmentActivity.this, R.color.white);

                }
                return color;
            }
        });

        // Columns come from the row maps' keys, so the indices 0, 2, 6, 7 and 8 used below rely on
        // the insertion order in buildTableData.
        final MapTableData tableData = MapTableData.create("", dataList);

        Column<String> familyName = ((Column<String>) tableData.getColumns().get(0));
        // Keeps the name column pinned while the table scrolls horizontally.
        familyName.setFixed(true);

        Column profile = (Column<String>) tableData.getColumns().get(2);
        profile.setDrawFormat(new BitmapDrawFormat<String>(imgSize, imgSize) {
            @Override
            protected Bitmap getBitmap(final String s, String value, int i) {
                // Starts a Glide load only for a non-empty portrait that is not cached yet, and
                // returns null until it arrives; onResourceReady caches the bitmap and redraws the
                // table, so the next draw finds it.
                if (profileMap.get(s) == null && !StringUtils.isEmpty(s)) {
                    Glide.with(AssessmentActivity.this).load(MyApplication.avatarBaseUrl + s).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            profileMap.put(s, resource);
                            smartTable.invalidate();
                        }
                    });
                }
                return profileMap.get(s);
            }
        });

        Column report = (Column<String>) tableData.getColumns().get(6);
        report.setDrawFormat(new BitmapDrawFormat<String>(imgSize, imgSize) {
            @Override
            protected Bitmap getBitmap(final String s, String value, int i) {
                Bitmap bitmap;
                // Converts the report icon to a bitmap once and caches it under the cell value, so
                // later draws of the same value reuse it.
                if (profileMap.get(s) == null) {
                    bitmap = ConvertUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.ic_report, null));
                    profileMap.put(s, bitmap);
                    smartTable.invalidate();
                } else {
                    bitmap = profileMap.get(s);
                }

                return bitmap;
            }
        });

        Column chart = (Column<String>) tableData.getColumns().get(7);
        chart.setDrawFormat(new BitmapDrawFormat<String>(imgSize, imgSize) {
            @Override
            protected Bitmap getBitmap(final String s, String value, int i) {

                Bitmap bitmap;
                if (profileMap.get(s) == null) {
                    bitmap = ConvertUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.ic_chart, null));
                    profileMap.put(s, bitmap);
                    smartTable.invalidate();
                } else {
                    bitmap = profileMap.get(s);
                }

                return bitmap;
            }
        });

        Column send = (Column<Double>) tableData.getColumns().get(8);
        send.setDrawFormat(new BitmapDrawFormat<Double>(imgSize, imgSize) {
            @Override
            protected Bitmap getBitmap(Double aDouble, String s, int i) {
                Bitmap bitmap;
                // The key here is the second parameter, the cell's value as a string, not the
                // Double itself.
                if (profileMap.get(s) == null) {
                    bitmap = ConvertUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.ic_send, null));
                    profileMap.put(s, bitmap);
                    smartTable.invalidate();
                } else {
                    bitmap = profileMap.get(s);
                }
                return bitmap;
            }
        });

        smartTable.setTableData(tableData);
        // Set after setTableData; the 130 minimum height applies to this tableData instance.
        tableData.setMinHeight(130);

        tableData.setOnRowClickListener(new TableData.OnRowClickListener<Object>() {
            @Override
            public void onClick(Column column, Object o, final int col, int row) {
                // Each row object is the LinkedHashMap built in buildTableData, so cells are
                // looked up by their Chinese column keys.
                final LinkedHashMap<String, Object> colObj = (LinkedHashMap<String, Object>) o;
                if (col == 6) {
                    // The PDF file name is the "图表" key, stuId_propId_actId; it is kept in a field
                    // because the download listener reads it again in taskEnd to rename the file,
                    // so it must still hold this row's name when the download ends.
                    curPdfFileName = colObj.get("图表").toString();
                    String filePath = MyApplication.pdfDir.getPath() + File.separator + "/" + curPdfFileName;

                    // A report already stored in pdfDir is shown at once; otherwise it is
                    // downloaded and downloadListener opens it when the download ends.
                    if (FileUtils.isFileExists(filePath)) {
                        File file = FileUtils.getFileByPath(filePath);
                        initPopuptWindow(file);
                        Log.d(TAG, "结束 ");
                    } else {
                        final String reportUrl = colObj.get("报告").toString();
                        // The "报告" cell is "" when the answer had no pdfUrl, which lands here and
                        // shows a toast instead of downloading.
                        if (!StringUtils.isEmpty(reportUrl)) {
                            Utils.downloadPDF(reportUrl, downloadListener, AssessmentActivity.this);
                        } else {
                            ToastUtils.showShort(AssessmentActivity.this,"report url is null!");
                        }
                    }
                } else if (col == 7) {
                    showLineChartDialog(colObj);
                } else if (col == 8) {
                    new SweetAlertDialog(AssessmentActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.warning))
                            .setContentText(getString(R.string.send_warning))
                            .setConfirmText(getString(R.string.confirm))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Gson parses numbers in a Map<String, Object> as Double, so
                                    // an id of 57 arrives as "57.0" and has to go through Double
                                    // before intValue gives 57.
                                    int ansId = Double.valueOf(colObj.get("发送").toString()).intValue();
                                    sendAssReport(ansId, sweetAlertDialog);
                                }
                            })
                            .showCancelButton(true)
                            .setCancelText(getString(R.string.cancel))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
        smartTable.getConfig().setMinTableWidth((int) (screenWith * 0.9));
    }


    /**
     * desc：通知系统发送调查问卷报告
     * method name：sendAssReport
     * params：@param ansId
     * return type：void
     */
    private void sendAssReport(int ansId, final SweetAlertDialog sweetAlertDialog) {
        ProgressDialogUtils.showProgressDialog(AssessmentActivity.this, getString(R.string.loading));
        String url = MyApplication.appBaseUrl + "/REST/sendAssReport";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("ansId", ansId + "");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Success needs both a "success" key and a true value; a missing key counts as
                    // failure.
                    if (response.has("success") && response.getBoolean("success")) {
                        sweetAlertDialog.setTitleText(getString(R.string.info))
                                .setContentText(getString(R.string.publish_confirm))
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        // Replaces the publish_confirm text set in the chain above, so
                        // send_confirm is what the success dialog finally shows.
                        sweetAlertDialog.setContentText(getString(R.string.send_confirm));
                    } else {
                        ToastUtils.showLong(AssessmentActivity.this, "发送报告失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hides the progress dialog after either branch, and also after a JSONException,
                // because it sits outside the try.
                ProgressDialogUtils.hideProgressDialog(AssessmentActivity.this);
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(AssessmentActivity.this);
                ToastUtils.showLong(AssessmentActivity.this, msg);
            }
        });
    }

    /**
     * desc：table 表格 填充数据
     * method name：buildTableData
     * params：
     * return type：void
     */
    private void buildTableData() {
        for (Map<String, Object> assessItem : assessList) {
            LinkedHashMap<String, Object> rowMap = new LinkedHashMap<>();
            LinkedHashMap<String, Object> colorMap = new LinkedHashMap<>();

            Object stuNo;
            // Uses "stuNo" when present and falls back to "studentNo"; if both are absent the cell
            // is null.
            if (assessItem.get("stuNo") != null) {
                stuNo = assessItem.get("stuNo");
            } else {
                stuNo = assessItem.get("studentNo");
            }

            rowMap.put("姓名", assessItem.get("name"));
            rowMap.put("学号", stuNo);
            rowMap.put("头像", assessItem.get("portrait"));
            rowMap.put("学院", assessItem.get("college"));
            rowMap.put("原始分", assessItem.get("totalOriScore"));
            rowMap.put("有效", assessItem.get("validQues"));
            // Stores "" rather than null for a missing pdfUrl, so the click handler can test the
            // URL with isEmpty.
            rowMap.put("报告", assessItem.get("pdfUrl") != null ? assessItem.get("pdfUrl") : "");
            // Chart key and PDF file name; for a numeric stuId Gson yields a Double, so stuId 12,
            // propId 3 and actId 45 give "12.0_3_45".
            rowMap.put("图表", assessItem.get("stuId") + "_" + propId + "_" + actId);
            rowMap.put("发送", assessItem.get("id"));

            // Colour codes restart at 1 for each row, and each new group name in the row gets the
            // next code.
            int colorCode = 1;
            ArrayList<String> valueCols = (ArrayList<String>) assessItem.get("valueCols");
            // Each entry has the form field:group; an entry without a colon, or a row without
            // valueCols, throws here, and parseAssAnswerResponse catches it before updateTable
            // runs.
            for (String columnName : valueCols) {
                String fieldK = columnName.split(":")[0];
                rowMap.put(fieldK, assessItem.get(fieldK));

                String fieldV = columnName.split(":")[1];
                propColorMap.put(fieldK, fieldV);
                // A group seen again in the same row keeps its first code: for A:g1, B:g1, C:g2
                // this gives g1=1 and g2=2.
                if (colorMap.get(fieldV) == null) {
                    colorMap.put(fieldV, colorCode++);
                }
            }

            // Replaces each group name with its code, so with the example above propColorMap
            // becomes A=1, B=1, C=2.
            for (Map.Entry<String, Object> entry : propColorMap.entrySet()) {
                entry.setValue(colorMap.get(entry.getValue()));
            }

            dataList.add(rowMap);
        }
        calculateAveValue();
    }

    /**
     * desc：计算平均  每次都要计算 根据后台返回的结果集
     * method name：calculateAveValue
     * params：
     * return type：void
     */
    private void calculateAveValue() {
        // With no answers aveItem is not reset, and the division loop below only walks whatever
        // entries it already holds.
        if (assessList.size() > 0) {
            aveItem.put("姓名", "平均值");
            aveItem.put("学号", "平均值");
            aveItem.put("头像", "平均值");
            aveItem.put("学院", "平均值");
            aveItem.put("原始分", "平均值");
            aveItem.put("有效", "平均值");
            aveItem.put("报告", "平均值");
            aveItem.put("图表", "平均值");
            aveItem.put("发送", "平均值");

            // Only the first answer's fields are set up; a row with a non-null field outside that
            // list makes aveItem.get return null, and toString then throws.
            ArrayList<String> valueCols = (ArrayList<String>) assessList.get(0).get("valueCols");
            for (String s : valueCols) {
                String fieldK = s.split(":")[0];
                aveItem.put(fieldK, (float) 0);
            }
        }

        for (Object item : dataList) {
            LinkedHashMap<String, Object> curItem = (LinkedHashMap<String, Object>) item;
            int effective = 0;
            for (Map.Entry<String, Object> entry : curItem.entrySet()) {
                // Skips positions 0 to 8, the nine fixed entries, which relies on rowMap keeping
                // insertion order with the fixed keys first.
                if (effective > fixedColCount) {
                    String key = entry.getKey();
                    // A null score adds nothing but the row still counts in the divisor, so it
                    // acts as a zero.
                    if (entry.getValue() != null) {
                        float v1 = Float.parseFloat(entry.getValue().toString());
                        float v2 = Float.parseFloat(aveItem.get(key).toString());
                        aveItem.put(key, v1 + v2);
                    }
                }
                effective++;
            }
        }

        // The nine labels come first in aveItem too, so the same skip leaves them untouched and
        // divides only the summed fields.
        int effective = 0;
        for (Map.Entry<String, Object> entry : aveItem.entrySet()) {
            if (effective > fixedColCount) {
                System.out.println(entry.getValue());
                String key = entry.getKey();
                float value = Float.parseFloat(entry.getValue().toString());
                // Scores 3 and 5 over two answers sum to 8.0 and become 4.0.
                aveItem.put(key, (value / assessList.size()));
            }
            effective++;
        }
    }

    /**
     * desc：显示具体某个学生的图表
     * method name：showLineChartDialog
     * params：
     * return type：void
     */
    private void showLineChartDialog(final LinkedHashMap<String, Object> data) {
        if (dialog == null) {
            dialog = builder.create();
            View view = View.inflate(this, R.layout.activity_linechart, null);
            dialog.setView(view, 0, 0, 0, 0);
            chart = (LineChart) view.findViewById(R.id.chart1);
            ChartUtils.initLineChartConfig(chart, this, data, aveItem);

            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            dialog.show();
        } else {
            ChartUtils.initLineChartConfig(chart, this, data, aveItem);
            dialog.show();
        }
        // Width is set after show, so the 90% of the display width applies to the window that is
        // now visible.
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * desc：显示平均图表
     * method name：showAveLineChartDialog
     * params：
     * return type：void
     */
    private void showAveLineChartDialog() {
        if (dialog == null) {
            dialog = builder.create();
            View view = View.inflate(this, R.layout.activity_linechart, null);
            dialog.setView(view, 0, 0, 0, 0);
            chart = (LineChart) view.findViewById(R.id.chart1);
            ChartUtils.initAveLineChartConfig(chart, this, aveItem);

            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            dialog.show();
        } else {
            ChartUtils.initAveLineChartConfig(chart, this, aveItem);
            dialog.show();
        }

        // 对话框宽度设为屏幕宽度的90%
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (d.getWidth() * 0.9);

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * desc：判断此次发布调查问卷的状态
     * 未开始，进行中，已结束
     * method name：setActStatus
     * params：
     * return type：void
     */
    private void setActStatus() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = format.parse(activity.getStartDate());
            Date date2 = format.parse(activity.getDeadline());
            // Formatting and then re-parsing the current time drops its milliseconds, so it
            // compares at the same one-second precision as the parsed dates.
            Date today = format.parse(format.format(new Date()));
            // Both ends are inclusive: a time equal to the start date or to the deadline counts as
            // in progress, and only a time after the deadline counts as ended and is grayed.
            if (today.compareTo(date1) < 0) {
                act_status.setText("未开始");
            } else if (date2.compareTo(today) < 0) {
                act_status.setText("已结束");
                act_status.setTextColor(getResources().getColor(R.color.secondary_text));
            } else {
                act_status.setText("进行中");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * desc：显示PDF窗口
     * method name：initPopuptWindow
     * params：@param file
     * return type：void
     */
    private void initPopuptWindow(File file) {
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

        view = View.inflate(this, R.layout.popup_pdf, null);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);

        pdfView.fromFile(file)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)//设置pdf文档滚动的方向，这里设置的是垂直滚动
                .spacing(10)
                .onPageError(new OnPageErrorListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Log.e(TAG, "onPageError: Cannot load page" + page);
                    }
                })
                .load();

        // Because the popup is built from the display size, the logged popup and screen dimensions
        // below are the same.
        mPopupWindow = new PopupWindow(view, mScreenWidth, mScreenHeight);

        mPopupWindowWidth = mPopupWindow.getWidth();
        mPopupWindowHeight = mPopupWindow.getHeight();

        Log.i(TAG, "mPopupWindowWidth == " + mPopupWindowWidth + ", mPopupWindowHeight == " + mPopupWindowHeight);
        Log.i(TAG, "mScreenWidth == " + mScreenWidth + ", mScreenHeight == " + mScreenHeight);

        // A background drawable is needed together with outside-touchable and focusable for
        // PopupWindow to close on outside touches and the back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimTheme);

        ImageView popup_close = (ImageView) view.findViewById(R.id.popup_close);
        popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Tapping the root view closes the popup as well as the close icon.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_assessment, null);
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * desc：监听下载
     * method name：initListener
     * params：
     * return type：void
     */
    private void initListener() {
        downloadListener = new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                Log.d(TAG, "开始");
                ProgressDialogUtils.showProgressDialog(AssessmentActivity.this, getString(R.string.loading));
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                Log.d(TAG, "重试");
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset,
                                  long totalLength) {
                Log.d(TAG, "连接");
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset,
                                 long totalLength) {
                Log.d(TAG, "下载中");
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task,
                                @NonNull EndCause cause,
                                @Nullable Exception realCause,
                                @NonNull Listener1Assist.Listener1Model model) {
                // taskEnd runs on every end cause, including errors and cancellations, so the
                // dialog is always hidden here.
                ProgressDialogUtils.hideProgressDialog(AssessmentActivity.this);
                if (task.getFile() != null) {
                    File file = task.getFile();

                    // The downloaded file gets the name curPdfFileName, so the next click on the
                    // same row finds it in pdfDir and skips the download.
                    if (FileUtils.rename(file, curPdfFileName)) {
                        File newF = FileUtils.getFileByPath(MyApplication.pdfDir.getPath() + File.separator + curPdfFileName);
                        initPopuptWindow(newF);
                        Log.d(TAG, "结束 " + cause);
                    } else {
                        // If the rename fails the file is deleted, and a later click downloads it
                        // again.
                        FileUtils.deleteFile(file);
                        Log.d(TAG, "重命名文件失败 删除文件" + cause);
                    }
                }
            }
        };
    }
}
