/*
 * Shows the results of one quiz as a scrollable table with one row per student and one column per
 * question, grouped under chapter headers, plus summary counts above it. The QuizResult arrives as
 * an intent extra. buildTableData turns it into row maps in dataList and into id-to-position and
 * id-to-chapter maps, and hands all of these to updateTable, which configures the SmartTable. The
 * refresh menu item clears dataList and calls fetchQuiz, which reparses the server response and
 * repeats the same build. Tapping a question header opens a reused dialog with the question text
 * and its options, with the correct ones highlighted.
 */
package com.eldaren.weclassapp;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.column.MapColumn;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.draw.BitmapDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.MapTableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.utils.DensityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.QuizResult;
import com.eldaren.weclassapp.Entities.SubItem;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.RxTimer;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.eldaren.weclassapp.helper.SimplePopupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import razerdp.util.SimpleAnimationUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the state shared by the table build, the refresh path and the question dialog, so these
 * methods must run on the main thread in the order the lifecycle and callbacks give them.
 */
public class QuizActivity extends AppCompatActivity {

    private String TAG = "QuizActivity";
    private final int fixedColCount = 3;
    /**
     * These three strings must stay equal to the row keys written in buildTableData, because the
     * column click listener compares field names against them to skip the fixed columns.
     */
    private final String _name = "姓名";
    private final String _finish = "完成";
    private final String _score = "分数";

    private SmartTable smartTable;
    private LinearLayout answers_container;
    private TextView question_desc;

    private TextView complete_count;
    private TextView ave_score;
    private TextView all_count;

    private TextView message;

    private ImageButton qr_code;

    private View view;
    private PopupWindow mPopupWindow;

    private String actionBarTitle;
    private int kclassRecId;
    private int quizId;

    /**
     * Starts as the intent extra and is replaced by each successful refresh; updateTable reads its
     * question types, descriptions and options from whatever object is held here at the time.
     */
    private QuizResult quizResult;


    // 屏幕宽高
    private int mScreenWidth;
    private int mScreenHeight;

    // 弹窗宽高
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;

    /**
     * Caches the completion icon per cell text, so each distinct value decodes its drawable only
     * once.
     */
    private Map<String, Bitmap> profileMap = new HashMap<>();

    private MenuItem refresh;

    /**
     * Holds one LinkedHashMap per student; buildTableData only appends, so callers must clear it
     * before rebuilding or every row would appear twice.
     */
    private ArrayList dataList = new ArrayList();

    private AlertDialog.Builder builder;
    /**
     * Created on the first question tap and then reused, together with the answers_container and
     * question_desc views found in it.
     */
    private AlertDialog dialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply to the views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);
        // Set before the lifecycle callbacks below read the flag.
        MyApplication.setSameScreen(true);
        /**
         * The action bar part
         */
        //Initialize the actionbar before setting the custom view
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar, null);
        getSupportActionBar().setCustomView(mActionBarView,lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        TextView actionbarTitle = (TextView) getSupportActionBar().getCustomView().findViewWithTag("custom_actionbar_title");

        /**
         * Get the data from the last page
         */
        actionBarTitle = getIntent().getStringExtra("actionBarTitle");
        kclassRecId = getIntent().getIntExtra("kclassRecId", 0);
        quizId = getIntent().getIntExtra("quizId", 0);
        // updateUI and buildTableData dereference this object directly, so the caller must always
        // supply a QuizResult extra.
        quizResult = (QuizResult) (getIntent().getSerializableExtra("quizResult"));

        actionbarTitle.setText(actionBarTitle);

        smartTable = (SmartTable) findViewById(R.id.smart_table);
        complete_count =  (TextView) findViewById(R.id.complete_count);
        ave_score = (TextView) findViewById(R.id.ave_score);
        all_count = (TextView) findViewById(R.id.all_count);
        qr_code = (ImageButton) findViewById(R.id.qr_code);

        message = (TextView) findViewById(R.id.message);

        // The views above must be found before this call, since updateUI writes into them.
        updateUI(quizResult);

        // The builder must exist before any column tap, because showQuestionDialog creates its
        // dialog from it.
        builder = new AlertDialog.Builder(this);

        buildTableData(quizResult);

        showTips();

        qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KClassRest.fetchQrCode(QuizActivity.this, kclassRecId, quizId, 10, "");
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The progress dialog may already be gone, so a failure here is only logged and does not
        // stop the rest of the teardown.
        try {
            ProgressDialogUtils.destoryProgressDialog(QuizActivity.this);
        }catch (Exception e){
            Log.d(TAG, "Dialog取消，失败！");
        }
        MyApplication.releaseImagePresentation(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set first and then read, so the branch taken depends on what
        // MyApplication.isSameScreen returns after this call. One branch shows the remote image
        // presentation, creating it only when none exists. The other hides it.
        MyApplication.setSameScreen(true);
        if (!MyApplication.isSameScreen()) {
            if (MyApplication.remoteDisplay == null) {
                MyApplication.remoteDisplay = Utils.getRemoteDisplay(QuizActivity.this);
            }
            if (MyApplication.remoteDisplay != null) {

                if (MyApplication.imagePresentation == null) {
                    MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                    MyApplication.imagePresentation.show();
                } else {
                    MyApplication.imagePresentation.show();
                }

            }else{
                ToastUtils.showLong(this, "当前没有投影设备连接！");
            }
        }else{
            MyApplication.hidePresentation();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Resets the flag when the activity leaves the screen, so the next activity starts from
        // the not-same-screen state.
        if (MyApplication.isSameScreen()) {
            MyApplication.setSameScreen(false);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_class_view_zero_menu, menu);
        // Kept so the fetchQuiz callbacks can replace the spinner with the normal icon again.
        refresh = menu.findItem(R.id.refresh);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The home arrow is the way back, since the back key is ignored.
                return false;
            case R.id.refresh:
                // Shows a spinner in place of the icon until a fetchQuiz callback clears it.
                // dataList is emptied first because buildTableData appends rows.
                refresh.setActionView(R.layout.actionbar_indeterminate_progress);
                dataList.clear();
                fetchQuiz();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Configures the table look, builds MapTableData from dataList, and then reshapes the columns.
     * The columns become the three fixed ones followed by one parent column per chapter, whose
     * children are that chapter's question columns. colMap gives each question id its position
     * inside its chapter, colGroupMap gives its chapter, and group is the chapter count plus one.
     */
    private void updateTable(final LinkedHashMap<Integer, Integer> colMap, final LinkedHashMap<Integer, Integer> colGroupMap, int group){
        //set the font size of FontStyle
        float px_text_big = getResources().getDimension(R.dimen.font_text_big);
        float sp_text_big = ConvertUtils.px2sp(px_text_big);
        FontStyle.setDefaultTextSize(DensityUtils.sp2px(this, sp_text_big));

        float px_32 = getResources().getDimension(R.dimen.spacing_32);
        int  dp_32 = ConvertUtils.px2dp(px_32);
        final int imgSize = DensityUtils.dp2px(this, dp_32);

        float pxValue = getResources().getDimension(R.dimen.font_16);
        float spValue = ConvertUtils.px2sp(pxValue);
        smartTable.getConfig().setTableTitleStyle(new FontStyle(DensityUtils.sp2px(this, spValue), getResources().getColor(R.color.text_common)));
        smartTable.getConfig().setShowTableTitle(false);// 不显示页面title
        smartTable.getConfig().setShowXSequence(false);//不显示序号的列
        smartTable.getConfig().setShowYSequence(false);//不显示序号的列
        // Keeps the column titles visible while the body scrolls vertically.
        smartTable.getConfig().setFixedTitle(true);

        WindowManager wm = this.getWindowManager();
        int screenWith = wm.getDefaultDisplay().getWidth();
        // A first minimum of 70% of the screen width; it is raised to 90% below once the table has
        // columns.
        smartTable.getConfig().setMinTableWidth((int)(screenWith*0.7));

        float paddingValue = getResources().getDimension(R.dimen.spacing_36);
        int dpPadding = ConvertUtils.px2dp(paddingValue);

        float paddingHValue = getResources().getDimension(R.dimen.spacing_32);
        int dpzHPadding = ConvertUtils.px2dp(paddingHValue);

        smartTable.getConfig().setColumnTitleVerticalPadding(dpPadding);
        smartTable.getConfig().setColumnTitleHorizontalPadding(dpzHPadding);

        smartTable.setZoom(false);

        smartTable.getConfig().setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.gray))); //标题底色

        // 背景格式
        final HashMap<Integer, Integer> quesTypes = quizResult.getQuesTypes();
        //Add the cell background according to the condition
        smartTable.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                if(cellInfo.col > 2){

                    Integer field = Integer.valueOf(cellInfo.column.getFieldName());
                    // 主观题
                    if(quesTypes != null && quesTypes.size() > 0 && quesTypes.get(field) == 40){
                        return ContextCompat.getColor(QuizActivity.this, R.color.ans_subject);
                    }else{

                        if(StringUtils.isEmpty(cellInfo.value)){
                            return ContextCompat.getColor(QuizActivity.this, R.color.ans_blank);
                        } else if(Integer.parseInt(cellInfo.value) > 0){
                            return ContextCompat.getColor(QuizActivity.this, R.color.ans_right);
                        } else if(Integer.parseInt(cellInfo.value) == 0){
                            return ContextCompat.getColor(QuizActivity.this, R.color.ans_error);
                        }
                    }
                }

                return ContextCompat.getColor(QuizActivity.this, R.color.white);
            }
        });
        // The columns are built from the keys of the row maps, so the insertion order in
        // buildTableData puts name, finished and score at indexes 0, 1 and 2.
        final MapTableData tableData = MapTableData.create("", dataList);

        if(tableData.getColumns().size() > 0){
            // 固定姓名,完成,分数列
            tableData.getColumns().get(0).setFixed(true);
            tableData.getColumns().get(1).setFixed(true);
            tableData.getColumns().get(2).setFixed(true);

            // Replaces the provisional header with the question's position in its chapter. With
            // chapters [[11,12],[13]], column "12" is titled "2" and column "13" is titled "1".
            for(int i=3; i<tableData.getColumns().size(); i++){
                Column column = tableData.getColumns().get(i);
                Integer key = Integer.valueOf(column.getFieldName());
                column.setColumnName(colMap.get(key).toString());
            }

            // Draws the finished value as an icon instead of text: a check when the value is above
            // 0, otherwise a warning.
            tableData.getColumns().get(1).setDrawFormat(new BitmapDrawFormat<Double>(imgSize, imgSize) {
                @Override
                protected Bitmap getBitmap(Double aDouble, String s, int i) {
                    int status;
                    Bitmap bitmap;
                    if(aDouble > 0){
                        status = R.drawable.ic_check;
                    } else {
                        status = R.drawable.ic_warning;
                    }
                    // On a cache miss the table is invalidated so it redraws with the newly
                    // decoded bitmap.
                    if(profileMap.get(s) == null){
                        bitmap = ConvertUtils.drawable2Bitmap(getResources().getDrawable(status, null));
                        profileMap.put(s, bitmap);
                        smartTable.invalidate();
                    }else {
                        bitmap = profileMap.get(s);
                    }
                    return bitmap;
                }

            });

            // 修改列标题为第i章节
            List<Column> tableColumns = tableData.getColumns();

            // Has one list for each chapter from 1 to group minus 1, matching the chapter numbers
            // stored in colGroupMap.
            LinkedHashMap<Integer, ArrayList<Column>> groupColListMap = new LinkedHashMap<>();

            for(int i=1; i<group; i++){
                ArrayList colList = new ArrayList<Column>();
                groupColListMap.put(i, colList);
            }

            // Gson turns JSON numbers into Double, so this formatter receives doubles; a null
            // value, such as an unanswered question, renders as an empty string.
            final IFormat<Double> format = new IFormat<Double>() {
                @Override
                public String format(Double aDouble) {
                    return aDouble != null ? Utils.formatZeroDecimal(aDouble):"";
                }
            };

            // 分数列格式
            tableColumns.get(2).setFormat(format);

            for(int i=3; i<tableColumns.size(); i++){
                Column column = tableColumns.get(i);
                column.setFormat(format);
                Integer field = Integer.valueOf(column.getFieldName());
                Integer groupId = colGroupMap.get(field);
                // Every question column's id must have an entry in colGroupMap, otherwise the
                // lookup yields no list for it.
                groupColListMap.get(groupId).add(column);
            }
            // The chapter parent columns are appended after the flat question columns, so each
            // question appears twice until the loop below runs.
            for(int i=1; i<group; i++){
                ArrayList<Column> columns = groupColListMap.get(i);
                Column column = new Column("第" + i + "章节", columns);
                tableColumns.add(column);
            }

            // Removes the flat question MapColumns past the first three, leaving name, finished,
            // score and the chapter columns, which are plain Column objects and so survive. The
            // index counts elements as visited, and removals never happen in the first three
            // places.
            int index = 0;
            for(Iterator it = tableColumns.iterator(); it.hasNext(); index++){
                if(it.next() instanceof MapColumn && index > 2) it.remove();
            }

            smartTable.setTableData(tableData);
            tableData.setMinHeight(130);

            final HashMap<Integer, String> quesDescs = quizResult.getQuesDescs();
            final HashMap<Integer, ArrayList<SubItem>> quesOptions = quizResult.getQuesOptions();

            // Only question columns open the dialog: empty field names and the three fixed names
            // are filtered out. The rest are question ids, used as keys into the descriptions and
            // options.
            smartTable.setOnColumnClickListener(new OnColumnClickListener() {
                @Override
                public void onClick(ColumnInfo columnInfo) {
                    String fieldName = columnInfo.column.getFieldName();

                    if(!StringUtils.isEmpty(fieldName) && !fieldName.equals(_name) && !fieldName.equals(_finish) && !fieldName.equals(_score)){
                        // columnInfo.value is the in-chapter number set above, so a question
                        // titled "2" shows as "2.  " followed by its description. Tags are
                        // stripped and the remaining text is parsed with Html.fromHtml.
                        String question = columnInfo.value + ".  " + quesDescs.get(Integer.parseInt(fieldName));
                        ArrayList<SubItem> subItems = quesOptions.get(Integer.parseInt(fieldName));
                        String questionStr = com.eldaren.weclassapp.Utils.StringUtils.delHTMLTag(question);
                        showQuestionDialog(Html.fromHtml(questionStr), subItems);
                    }
                }
            });

            smartTable.getConfig().setMinTableWidth((int)(screenWith * 0.9));
        }
    }
    /**
     * Flattens the chapter lists of question ids into column bookkeeping and the answer list into
     * row maps, then builds the table. For example, [[11,12],[13]] gives colMap {11:1, 12:2,
     * 13:1}, colGroupMap {11:1, 12:1, 13:2} and group 3.
     */
    private void buildTableData(QuizResult quizResult){
        final ArrayList<Object> ansList = quizResult.getAnsList();
        ArrayList<ArrayList<Integer>> quesIdList = quizResult.getQuesIdList();

        ArrayList<Integer> colList = new ArrayList<Integer>();
        LinkedHashMap<Integer, Integer> colMap = new LinkedHashMap<Integer, Integer>();
        LinkedHashMap<Integer, Integer> colGroupMap = new LinkedHashMap<Integer, Integer>();
        ArrayList<Column> columns = new ArrayList<Column>();
        int group = 1;
        int index;

        for(ArrayList<Integer> quesIdArr : quesIdList){
            // Positions restart at 1 in every chapter.
            index = 1;
            ArrayList<MapColumn> subColumns = new ArrayList<MapColumn>();
            for(Integer col : quesIdArr){
                colList.add(col);
                colMap.put(col, index++);
                colGroupMap.put(col, group);
                // 表格表头
                MapColumn subColumn = new MapColumn("" + index, col.toString());
                subColumns.add(subColumn);
            }
            Column column = new Column<>("第" + group + "章节", (List) subColumns);
            columns.add(column);
            group ++;
        }

        // Each answer item must be a LinkedHashMap with a "student" map holding "name". fetchQuiz
        // converts Gson's maps into this type before calling.
        for (Object ansItem : ansList) {
            LinkedHashMap<String, Object> ansItemMap = (LinkedHashMap<String, Object>) (ansItem);
            Map<String, Object> studentMap = (Map<String, Object>)(ansItemMap.get("student"));
            // 表格内容
            LinkedHashMap<String, Object> rowMap = new LinkedHashMap<String, Object>();

            rowMap.put("姓名", studentMap.get("name"));
            rowMap.put("完成", ansItemMap.get("finished"));
            rowMap.put("分数", ansItemMap.get("totalScore"));

            for(Integer integer :colList){
                String key = integer.toString();
                Object value = null;
                // A question a student did not answer gets a null value, which formats as empty
                // text and takes the blank colour.
                if(ansItemMap.get(key) != null){
                    value = ansItemMap.get(key);
                }
                rowMap.put(key, value);
            }

            dataList.add(rowMap);
        }

        updateTable(colMap, colGroupMap, group);
    }

    /**
     * Shows the question and its options in the shared dialog. The first call inflates the layout
     * and keeps its views in fields; later calls only clear the old options and replace the text.
     */
    private void showQuestionDialog(Spanned question, ArrayList<SubItem> answers){

        if(dialog == null){
            dialog = builder.create();
            View view = View.inflate(this, R.layout.popup_question, null);
            view.setBackgroundColor(Color.WHITE);

            dialog.setView(view, 0, 0, 0, 0);

            answers_container = (LinearLayout) view.findViewById(R.id.answers_container);
            answers_container.removeAllViews();

            question_desc = (TextView) view.findViewById(R.id.question_desc);
            question_desc.setText(question);

            dialog.show();

        }else{
            answers_container.removeAllViews();
            question_desc.setText(question);
            dialog.show();
        }

        View answerItemView;
        // Options are labelled a, b, c and so on by incrementing the char.
        char index = 'a';
        for(SubItem answer : answers){
            String desc = answer.getDesc();

            // Only the first element of the correct list is read; the text "1" marks a correct
            // option, which gets a green background.
            String isRightAnswer = answer.getCorrect().get(0);

            answerItemView = View.inflate(this, R.layout.popup_answer_item, null);
            TextView answerItemText = (TextView) answerItemView.findViewById(R.id.answer_desc);
            answerItemText.setText((index++) + ".  " + Html.fromHtml(desc.trim()).toString());
            if(isRightAnswer.equals("1")){
                answerItemText.setBackgroundColor(getResources().getColor(R.color.primary_green_main));
            }

            answers_container.addView(answerItemView);
        }

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // The width is set after show() so it applies to the window of the displayed dialog. It is
        // 83% of the display width, so a 1080 px screen gives 896 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.83); //设置宽度
        dialog.getWindow().setAttributes(lp);

    }
    private void initPopuptWindow(String question) {
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

        view = View.inflate(this, R.layout.popup_question, null);
        question_desc = (TextView) view.findViewById(R.id.question_desc);
        question_desc.setText(question);


        mPopupWindow = new PopupWindow(view, mScreenWidth, mScreenHeight);
        mPopupWindowWidth = mPopupWindow.getWidth();
        mPopupWindowHeight = mPopupWindow.getHeight();

        Log.i(TAG, "mPopupWindowWidth == " + mPopupWindowWidth + ", mPopupWindowHeight == " + mPopupWindowHeight);

        Log.i(TAG, "mScreenWidth == " + mScreenWidth + ", mScreenHeight == " + mScreenHeight);

        // `PopupWindow` 背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 外部可触摸
        mPopupWindow.setOutsideTouchable(true);
        // 获得焦点
        mPopupWindow.setFocusable(true);

        mPopupWindow.setAnimationStyle(R.style.AnimTheme);


        ImageView popup_close = (ImageView) view.findViewById(R.id.popup_close);

        popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // 点击 PopupWindow 内容，关闭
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
     * Fills the three summary labels. The message view is shown only when nobody has finished, so
     * an empty table comes with an explanation.
     */
    private void updateUI(QuizResult quizResult){
        all_count.setText("总人数 " + quizResult.getTotalStudents());
        complete_count.setText("完成人数 " + quizResult.getFinished());
        ave_score.setText("平均分 " + quizResult.getAvgScore());

        if (quizResult.getFinished() == 0){
            message.setVisibility(View.VISIBLE);
        }else {
            message.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the quiz result for the current kclassRecId and quizId, rebuilds the table and
     * summary on success, and always restores the refresh icon.
     */
    private void fetchQuiz(){
        String url = MyApplication.appBaseUrl + "REST/getQuizResult";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        builder.appendQueryParameter("quizId", "" + quizId);

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                // A response without quesDescs is treated as a failure, and the old table stays as
                // it is.
                if(response.has("quesDescs")){

                    Gson gson = new Gson();
                    quizResult = gson.fromJson(response.toString(), QuizResult.class);

                    ArrayList<Object> ansList = quizResult.getAnsList();
                    // Gson parses untyped JSON objects into LinkedTreeMap, but buildTableData
                    // casts each answer to LinkedHashMap, so every entry is copied in its original
                    // order.
                    ArrayList<Object> ansLinkedList = new ArrayList<>();
                    for (Object obj : ansList){
                        LinkedTreeMap<String, Object> ansTreeMap = (LinkedTreeMap<String, Object>) obj;
                        LinkedHashMap<String, Object> ansLinkedMap = new LinkedHashMap<>();
                        for (Map.Entry<String, Object> entry : ansTreeMap.entrySet()){
                            ansLinkedMap.put(entry.getKey(), entry.getValue());
                        }
                        ansLinkedList.add(ansLinkedMap);
                    }

                    // The list owned by quizResult is refilled in place, so
                    // quizResult.getAnsList() now returns the converted maps.
                    ansList.clear();
                    ansList.addAll(ansLinkedList);

                    // dataList was already cleared by the refresh handler, so this builds the rows
                    // afresh.
                    buildTableData(quizResult);
                    updateUI(quizResult);

                    if(refresh != null){
                        refresh.setActionView(null);
                    }

                    ProgressDialogUtils.hideProgressDialog(QuizActivity.this);
                }else{
                    ToastUtils.showLong(QuizActivity.this, "数据加载失败");
                    if(refresh != null){
                        refresh.setActionView(null);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // Hides the progress dialog and clears the spinner, just as the success path does.
                ProgressDialogUtils.hideProgressDialog(QuizActivity.this);
                ToastUtils.showLong(QuizActivity.this, msg);
                if(refresh != null){
                    refresh.setActionView(null);
                }
            }

        });
    }

    /**
     * Shows a short hint popup at the top right of the table when the activity is created.
     */
    private void showTips(){
        SimplePopupHelper mSimplePopupHelper = new SimplePopupHelper(this);

        mSimplePopupHelper.setPopupGravity(Gravity.TOP | Gravity.RIGHT)
                .setBackground(Color.TRANSPARENT)
                .setShowAnimation(SimpleAnimationUtils.getScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0))
                .setDismissAnimation(SimpleAnimationUtils.getScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));

        mSimplePopupHelper.setOffsetX(-20);
        mSimplePopupHelper.setOffsetY(50);
        mSimplePopupHelper.showPopupWindow(smartTable);

        RxTimer rxTimer=new RxTimer();
        // The callback is run by RxTimer with a 2000 argument.
        rxTimer.timer(2000, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                // The dismiss runs only on API 23 (M) and newer; on older releases this callback
                // leaves the popup showing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mSimplePopupHelper.dismiss();
                }
            }
        });
    }
}
