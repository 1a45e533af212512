/*
 * Binds quizzes as group rows and their result items as child rows of an expandable list. Group
 * rows show quiz details, a QR-code button and a publish button; publishing goes through a
 * confirmation dialog, then publishQuiz marks the quiz published and rebinds all rows. Child rows
 * show vote questions as pie or bar charts and quiz results as counts. A per-row refresh button
 * fetches a fresh QuizResult and redraws only that row. testPaperEntities and iData are parallel
 * by group index, and both are read on every bind.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.haozhang.lib.SlantedTextView;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.ClassViewActivityOne;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.QuizResult;
import com.eldaren.weclassapp.Entities.QuizsEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ChartUtils;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.RequestQueueUtil;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group data; getGroupCount takes its size, so iData must hold at least this many inner lists
     * or getChildrenCount and getChildView go out of range.
     */
    private List<QuizsEntity> testPaperEntities;
    /**
     * Children per group: iData.get(i) holds the items shown under testPaperEntities.get(i).
     * Refresh results are written into these Item objects in place.
     */
    private ArrayList<ArrayList<Item>> iData;
    private String mQuizIds;
    /**
     * Record id sent with every QR-code, publish, result and list-refresh call made from this
     * adapter.
     */
    private int mKclassRecId;
    /**
     * Tag put on the Volley request in deleteVote so the shared queue can cancel it by tag.
     */
    private String TAG_REQUEST = "VoteExpandableListAdapter";
    private boolean mFullDisplay = true;
    /**
     * Set only by the third constructor; it chooses the JSON key in deleteVote and is passed on to
     * the activity's list refresh.
     */
    private boolean mIsFromHomework = false;

    /**
     * Leaves both flags at their defaults: full display on, not from homework.
     */
    public VoteExpandableListAdapter(List<QuizsEntity> mData, String quizIds,int kclassRecId, ArrayList<ArrayList<Item>> iData,Context mContext) {
        this.testPaperEntities = mData;
        this.mQuizIds = quizIds;
        this.mKclassRecId = kclassRecId;
        this.iData = iData;
        this.mContext = mContext;
    }

    public VoteExpandableListAdapter(List<QuizsEntity> mData, String quizIds,int kclassRecId, ArrayList<ArrayList<Item>> iData,Context mContext,boolean fullDisplay) {
        this.testPaperEntities = mData;
        this.mQuizIds = quizIds;
        this.mKclassRecId = kclassRecId;
        this.iData = iData;
        this.mContext = mContext;
        this.mFullDisplay = fullDisplay;
    }

    public VoteExpandableListAdapter(boolean isFromHomework, List<QuizsEntity> mData, String quizIds,int kclassRecId, ArrayList<ArrayList<Item>> iData,Context mContext){
        this.mIsFromHomework = isFromHomework;
        this.testPaperEntities = mData;
        this.mQuizIds = quizIds;
        this.mKclassRecId = kclassRecId;
        this.iData = iData;
        this.mContext = mContext;
    }

    @Override
    public int getGroupCount() {
        // Group count follows the quiz list alone; iData is never checked against it here.
        return testPaperEntities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return iData.get(groupPosition).size();
    }

    @Override
    public QuizsEntity getGroup(int groupPosition) {
        return testPaperEntities.get(groupPosition);
    }

    @Override
    public Item getChild(int groupPosition, int childPosition) {
        return iData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Read fresh on every bind, since a recycled row may have shown another quiz before.
        final QuizsEntity quizsEntity = testPaperEntities.get(groupPosition);
        final ViewHolderGroup group;
        // Views are inflated and looked up only once per row; later binds reuse the holder stored
        // in the view tag.
        if (convertView == null) {
            // 获取布局文件 将一个在xml中定义好的布局文件加载到当前的View中来，相当于setContentView
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_exlist_group, parent, false);
            group = new ViewHolderGroup();
            group.txt_paperName = (TextView) convertView.findViewById(R.id.paper_name);
            group.txt_reminder = (TextView) convertView.findViewById(R.id.paper_reminder);
            group.txt_paperDesc = (TextView) convertView.findViewById(R.id.paper_desc);
            group.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            group.slant_type = (SlantedTextView) convertView.findViewById(R.id.slant_type);
            group.img_qrcode = (ImageView) convertView.findViewById(R.id.img_qrcode);
            group.btn_publish = (Button) convertView.findViewById(R.id.btn_publish);
            if(!mFullDisplay){
            }
            convertView.setTag(group);
        } else {
            group = (ViewHolderGroup)convertView.getTag();
        }

        // Both branches set enabled state, background and text colour, because a recycled row
        // would otherwise keep the previous quiz's disabled or enabled look.
        if (quizsEntity.isPublish()) {
            group.btn_publish.setEnabled(false);
            group.btn_publish.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
            group.btn_publish.setTextColor(mContext.getResources().getColor(R.color.gray));
        }else {
            group.btn_publish.setEnabled(true);
            group.btn_publish.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
            group.btn_publish.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        group.txt_paperName.setText(quizsEntity.getName());
        // Shows "answer time N minutes", using the quiz's time limit as the number.
        group.txt_reminder.setText("答题时间 "+ quizsEntity.getTimelimit()+"分钟");
        // The description may hold HTML tags; they are stripped so the TextView shows plain text.
        group.txt_paperDesc.setText(StringUtils.delHTMLTag(quizsEntity.getDescription()));
        group.ratingBar.setRating(quizsEntity.getDifficulty());
        // Type 10 gets the "test paper" label on the theme blue; every other type gets the "vote"
        // label on a colour parsed from hex.
        if (quizsEntity.getType() == 10) {
            group.slant_type.setText("试卷").setSlantedBackgroundColor(mContext.getResources().getColor(R.color.rainbow_blue));
        }else {
            group.slant_type.setText("投票").setSlantedBackgroundColor(Color.parseColor("#f9ba15"));
        }

        // Listeners are replaced on each bind so the closures capture this row's quiz rather than
        // one from an earlier bind of the recycled view.
        group.img_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KClassRest.fetchQrCode(mContext,mKclassRecId, quizsEntity.getId(),quizsEntity.getType(),quizsEntity.getName());
            }
        });
        group.btn_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Publishing needs a confirmation first; cancel only closes the dialog.
            new SweetAlertDialog(mContext,SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(mContext.getString(R.string.warning))
                    .setContentText(mContext.getString(R.string.publish_warning))
                    .setConfirmText(mContext.getString(R.string.confirm))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            // The request is started and the same dialog at once turns into an
                            // info dialog with a single dismiss button. It does not wait for the
                            // server; publishQuiz reports the outcome by toast.
                            publishQuiz(mContext,quizsEntity.getId(),mKclassRecId,quizsEntity);

                            sweetAlertDialog.setTitleText(mContext.getString(R.string.info))
                                    .setContentText(mContext.getString(R.string.publish_confirm))
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.NORMAL_TYPE);

                            sweetAlertDialog.setContentText(mContext.getString(R.string.publish_confirm));
                        }
                    })
                    .showCancelButton(true)
                    .setCancelText(mContext.getString(R.string.cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            sweetAlertDialog.cancel();
                        }
                    })
                    .show();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The item comes from iData and the quiz from testPaperEntities at the same group index.
        final Item item = iData.get(groupPosition).get(childPosition);
        QuizsEntity quizsEntity = testPaperEntities.get(groupPosition);
        final ViewHolderItem itemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_exlist_item, parent, false);
            itemHolder = new ViewHolderItem();
            itemHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            itemHolder.pieChart = (PieChart) convertView.findViewById(R.id.pie_chart);
            itemHolder.barChart = (BarChart) convertView.findViewById(R.id.bar_chart);
            itemHolder.result_container = (LinearLayout) convertView.findViewById(R.id.result_container);
            itemHolder.stu_count = (TextView) convertView.findViewById(R.id.stu_count);
            itemHolder.complete_count = (TextView) convertView.findViewById(R.id.complete_count);
            itemHolder.ave_score = (TextView) convertView.findViewById(R.id.ave_score);
            itemHolder.refresh_item = (Button) convertView.findViewById(R.id.refresh_item);
            convertView.setTag(itemHolder);
        }else {
            itemHolder = (ViewHolderItem)
                    convertView.getTag();
        }
        // Set on every bind so the closure holds this row's item and holder, not those of a quiz
        // the recycled view showed before.
        itemHolder.refresh_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is looked up again when the click happens, using the position captured
                // at bind time.
                final QuizsEntity quizsEntity = getGroup(groupPosition);
                // The button is disabled for the whole request; both onSuccess and onFail enable
                // it again, so a second click cannot start a parallel fetch.
                setBtnStatus(itemHolder.refresh_item,false);
                KClassRest.getQuizResult(mKclassRecId, quizsEntity.getId(), new HttpCallBack<JSONObject>(){
                    @Override
                    public void onSuccess(JSONObject response) {
                        Gson gson = new Gson();
                        // The full response is parsed into QuizResult and stored on the item, so
                        // later binds of this row draw from it.
                        QuizResult quizResult = gson.fromJson(response.toString(),QuizResult.class);
                        item.setQuizResult(quizResult);
                        // For vote items only the question entry whose key equals the item id is
                        // used. For example, with item id 7 and descriptions keyed 5 and 7, only
                        // key 7 updates status, question type and options.
                        if (item.getType() == 20) {
                            for (Map.Entry<Integer, String> entryone: quizResult.getQuesDescs().entrySet()) {
                                if (entryone.getKey() == item.getId()) {
                                    // A missing or empty avaiPosts map counts as status 0, which
                                    // selects the "no" icon on the next bind.
                                    if (quizResult.getAvaiPosts() == null || quizResult.getAvaiPosts().size() == 0) {
                                        item.setStatus(0);
                                    }else {
                                        item.setStatus(quizResult.getAvaiPosts().get(entryone.getKey()));
                                    }
                                    item.setType(20);
                                    item.setQuesType(quizResult.getQuesTypes().get(entryone.getKey()));

                                    // Options are replaced only when the result carries them;
                                    // otherwise the item keeps its earlier options.
                                    if (quizResult.getQuesOptions() != null) {
                                        item.setSubItems(quizResult.getQuesOptions().get(entryone.getKey()));
                                    }
                                }
                            }
                        }
                        // Only the chart inside this holder is redrawn, not the whole list.
                        // Question type 10 draws a pie chart and 20 draws a bar chart, the same
                        // choice getChildView makes.
                        if (item.getType() == 20) {
                            if (item.getQuesType() == 10) {
                                ChartUtils.initPieChartConfig(itemHolder.pieChart,item,mContext,false);
                            }else if (item.getQuesType() == 20) {
                                ChartUtils.initBarChartConfig(mContext, itemHolder.barChart, item, false);
                            }
                        } else if (item.getType() == 10) {
                            // Quiz-type items refresh their count fields straight from the new
                            // result.
                            updateChildView(itemHolder, quizResult);
                        }
                        setBtnStatus(itemHolder.refresh_item,true);
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.showLong(mContext,msg);
                        setBtnStatus(itemHolder.refresh_item,true);
                    }
                });
            }
        });
        // Each branch sets the visibility of the pie chart, the bar chart and the result
        // container, so a recycled view never shows a widget left over from another item type.
        if (item.getType() == 20) {
            if (item.getQuesType() == 10) {
                itemHolder.barChart.setVisibility(View.GONE);
                itemHolder.pieChart.setVisibility(View.VISIBLE);
                itemHolder.result_container.setVisibility(View.GONE);
                int idLeft = 0;
                // Status 0 gives the "no" icon; any other value, such as 1, gives the "yes" icon.
                if (item.getStatus() == 0) {
                    idLeft = R.drawable.left_no_image;
                }else {
                    idLeft = R.drawable.left_yes_image;
                }
                Resources res = mContext.getResources();
                Drawable dwLeft = res.getDrawable(idLeft);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set first
                // from its minimum size; without them the icon would not appear.
                dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                itemHolder.tv_name.setCompoundDrawables(dwLeft, null, null, null);
                itemHolder.tv_name.setText(StringUtils.delHTMLTag(item.getiName()));

                // Options data comes from the Item, possibly filled in by an earlier refresh.
                ChartUtils.initPieChartConfig(itemHolder.pieChart, item,mContext,false);
            }else if (item.getQuesType() == 20) {
                itemHolder.barChart.setVisibility(View.VISIBLE);
                itemHolder.pieChart.setVisibility(View.GONE);
                itemHolder.result_container.setVisibility(View.GONE);
                int idLeft = 0;
                if (item.getStatus() == 0) {
                    idLeft = R.drawable.left_no_image;
                }else {
                    idLeft = R.drawable.left_yes_image;
                }
                Resources res = mContext.getResources();
                Drawable dwLeft = res.getDrawable(idLeft);
                dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                itemHolder.tv_name.setCompoundDrawables(dwLeft, null, null, null);
                itemHolder.tv_name.setText(StringUtils.delHTMLTag(item.getiName()));
                ChartUtils.initBarChartConfig(mContext, itemHolder.barChart,item, false);
            }
        }else if (item.getType() == 10) {
            itemHolder.barChart.setVisibility(View.GONE);
            itemHolder.pieChart.setVisibility(View.GONE);
            itemHolder.result_container.setVisibility(View.VISIBLE);
            int idLeft = 0;
            // The icon depends on the finished count: 0 finished shows "no", while 3 finished
            // shows "yes". Type 10 items must already carry a QuizResult, because it is read here
            // without a null check.
            if (item.getQuizResult().getFinished() == 0) {
                idLeft = R.drawable.left_no_image;
            }else {
                idLeft = R.drawable.left_yes_image;
            }
            Resources res = mContext.getResources();
            Drawable dwLeft = res.getDrawable(idLeft);
            dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
            itemHolder.tv_name.setCompoundDrawables(dwLeft, null, null, null);
            // The row title is the quiz's name, not the item's name.
            itemHolder.tv_name.setText(quizsEntity.getName());
            updateChildView(itemHolder, item);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }
    /**
     * 组view类
     */
    private static class ViewHolderGroup {
        TextView txt_paperName;
        TextView txt_reminder;
        TextView txt_paperDesc;
        RatingBar ratingBar;
        SlantedTextView slant_type;
        ImageView img_qrcode;
        Button btn_publish;
    }
    /**
     * 子view类
     */
    private static class ViewHolderItem {
        private TextView tv_name;
        private PieChart pieChart;
        private BarChart barChart;
        private LinearLayout result_container;
        private TextView stu_count;//总人数
        private TextView complete_count;//完成人数
        private TextView ave_score;//平均分
        private Button refresh_item;
    }

    public ArrayList<ArrayList<Item>> getiData() {
        return iData;
    }

    /**
     * Replaces the child data without notifying the list; the caller must call
     * notifyDataSetChanged for the rows to rebind.
     */
    public void setiData(ArrayList<ArrayList<Item>> iData) {
        this.iData = iData;
    }

    public String getmQuizIds() {
        return mQuizIds;
    }

    public void setmQuizIds(String mQuizIds) {
        this.mQuizIds = mQuizIds;
    }
    /**
     * Sends the update with a JSON body holding a fixed classId, the record id and the quiz-id
     * string. The key is afterQuizIds for homework lists and quizIds otherwise.
     */
    private void deleteVote(String id,String quizIds) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("classId", 2008);
        params.put("id", id);
        if (mIsFromHomework) {
            params.put("afterQuizIds",quizIds);
        }else {
            params.put("quizIds", quizIds);
        }
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                MyApplication.appBaseUrl+"/BIZREST/updateRawBizObject",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobj) {
                        try {
                            // Only a true "success" makes the activity reload its list; a false
                            // value or a parse error changes nothing on screen.
                            boolean status = jsonobj.getBoolean("success");
                            if (status) {
                                // The context must be a ClassViewActivityOne, or this cast throws.
                                ClassViewActivityOne parentActivity = (ClassViewActivityOne)mContext;
                                parentActivity.refreshVoteList(mKclassRecId,mIsFromHomework);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {

            }
        }){
            // Every call sends the app version name and the saved login token as headers.
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("versionName","3.3.14");
                map.put("token",MyApplication.getSavedToken(mContext));
                return map;
            }
        };
        // The request times out after 5 seconds and is retried once, using Volley's default
        // backoff multiplier.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjRequest.setTag(TAG_REQUEST);
        RequestQueueUtil.getRequestQueue(mContext).add(jsonObjRequest);
    }

    /**
     * Shows a progress dialog, then calls publishQuiz with the ids as query parameters; for quiz
     * 12 on record 3 the URL ends in publishQuiz?quizId=12&recId=3. Both callbacks hide the dialog
     * again.
     */
    private void publishQuiz(final Context context, int quizId, int recId,
                             final QuizsEntity quizsEntity) {
        ProgressDialogUtils.showProgressDialog(context,context.getString(R.string.loading));
        String url = MyApplication.appBaseUrl+"REST/app/publishQuiz";
        Uri.Builder builder =Uri.parse(url).buildUpon();
        builder.appendQueryParameter("quizId",""+quizId);
        builder.appendQueryParameter("recId",""+recId);
        HttpUtil.getInstance().request(builder.toString(),new HttpCallBack<JSONObject>() {
            public void onSuccess(JSONObject response) {
                // optBoolean yields false when "success" is absent, so a reply without that key is
                // shown as "publish failed".
                if(response.optBoolean("success")) {
                    ToastUtils.showShort(context,"发布成功!");
                    // The quiz is marked published and the rows rebound, so whichever row shows
                    // it gets the disabled button of getGroupView.
                    quizsEntity.setPublish(true);
                    notifyDataSetChanged();
                }else {
                    ToastUtils.showLong(context,"发布失败!");
                }
                ProgressDialogUtils.hideProgressDialog(context);
            }
            // On failure the transport's message goes straight to a long toast, and the quiz stays
            // unpublished.
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(context);
                ToastUtils.showLong(context,msg);
            }
        });
    }
    /**
     * false disables the button and shows the "refreshing..." label on the disabled background;
     * true restores the normal label and background.
     */
    private void setBtnStatus(Button refreshBtn,boolean status){
        refreshBtn.setEnabled(status);
        if (status) {
            refreshBtn.setText("刷新");
            refreshBtn.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
        }else{
            refreshBtn.setText("刷新...");
            refreshBtn.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
        }
    }
    /**
     * Reads the result stored on the item, so the item must have a QuizResult. Numbers are joined
     * to an empty string because setText with an int would be taken as a resource id.
     */
    private void updateChildView(ViewHolderItem itemHolder,Item item) {
        itemHolder.stu_count.setText(""+item.getQuizResult().getTotalStudents());
        itemHolder.complete_count.setText(""+item.getQuizResult().getFinished());
        itemHolder.ave_score.setText(""+item.getQuizResult().getAvgScore());
    }
    /**
     * Same fields filled from a result just fetched, used right after a refresh before the next
     * full bind.
     */
    private void updateChildView(ViewHolderItem itemHolder,QuizResult quizResult) {
        itemHolder.stu_count.setText(""+quizResult.getTotalStudents());
        itemHolder.complete_count.setText(""+quizResult.getFinished());
        itemHolder.ave_score.setText(""+quizResult.getAvgScore());
    }
}
