/*
 * Lists the quizzes of one class record in a ListView and lets the teacher delete a quiz or show
 * its QR code. getView binds each quiz's name, time limit, description and difficulty. It also
 * hooks the row's buttons to network calls that use the class record id and the comma-separated
 * quiz id list passed to the constructor. Deleting posts the remaining id list to the server and,
 * on success, calls refreshVoteList on the hosting ClassViewActivityOne. The QR-code path fetches
 * an image URL and opens ProjectionMiracastActivity to display it, with a progress dialog shown
 * while the request runs.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.eldaren.weclassapp.ClassViewActivityOne;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.QuizsEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.RequestQueueUtil;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPaperAdapter extends BaseAdapter {

    private List<QuizsEntity> testPaperEntities;
    /**
     * Attached to each delete request so that all of them can be found in the shared Volley queue
     * and cancelled together by this tag.
     */
    private String TAG_REQUEST = "TestPaperAdapter";
    private int mKclassRecId;
    private Context mContext;
    /**
     * Not rewritten by deleteVote, so every delete splits the value given to the constructor. With
     * "3,7,12", a second delete before any refresh still starts from the three ids 3, 7 and 12.
     */
    private String mQuizIds;

    /**
     * quizIds is a comma-separated id list such as "3,7,12"; kclassRecId is the class record id
     * sent with every request.
     */
    public TestPaperAdapter(List<QuizsEntity> mData,String quizIds, Context mContext,int kclassRecId){
        this.testPaperEntities = mData;
        this.mQuizIds=quizIds;
        this.mContext = mContext;
        this.mKclassRecId=kclassRecId;
    }

    @Override
    public int getCount() {
        return testPaperEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final QuizsEntity quizsEntity = testPaperEntities.get(position);

        ViewHolder viewHolder;

        if(convertView == null){

            convertView = LayoutInflater.from(mContext).inflate(R.layout.class_paper_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.txt_paperName = (TextView) convertView.findViewById(R.id.paper_name);
            viewHolder.txt_reminder = (TextView) convertView.findViewById(R.id.paper_reminder);
            viewHolder.txt_paperDesc = (TextView) convertView.findViewById(R.id.paper_desc);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            viewHolder.btn_delete = (ImageButton) convertView.findViewById(R.id.delete_paper);
            viewHolder.btn_qrcode = (ImageButton)convertView.findViewById(R.id.paper_qrcode);

            convertView.setTag(viewHolder);
        }else{

            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txt_paperName.setText(quizsEntity.getName());
        // Shows the time limit in minutes; for example, a limit of 20 reads "答题时间 20分钟".
        viewHolder.txt_reminder.setText("答题时间 " + quizsEntity.getTimelimit() + "分钟");
        viewHolder.txt_paperDesc.setText(quizsEntity.getDescription());
        viewHolder.ratingBar.setRating(quizsEntity.getDifficulty());


        // Listeners are reassigned on every bind because rows are recycled. Each new listener
        // captures the quiz at this position, so a reused button never acts on the quiz its row
        // showed earlier.
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String currentVoteId = quizsEntity.getId()+"";

                //将已有的投票信息ById添加到数组中;
                String[] quizIds = mQuizIds.split(",");
                //调用 StringUtils的remove()方法删除当前投票信息;
                String newQuizIds = StringUtils.remove(quizIds,currentVoteId);

                //将更新后的quziIds传递给后台，保存到服务器;
                deleteVote(mKclassRecId+"",newQuizIds);

            }
        });

        viewHolder.btn_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the quiz's own id together with the adapter-wide class record id.
                fetchQrCode(mKclassRecId,quizsEntity.getId());

            }
        });

        //btn_result 未从布局中绑定，为空时跳过;
        if (viewHolder.btn_result != null) {
            viewHolder.btn_result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    fetchQrCode(mKclassRecId,quizsEntity.getId());

                }
            });
        }

        return convertView;
    }


    private class ViewHolder{

        TextView txt_paperName;
        TextView txt_reminder;
        TextView txt_paperDesc;
        RatingBar ratingBar;
        ImageButton btn_delete;
        ImageButton btn_qrcode;
        ImageButton btn_result;

    }

    /**
     * Sends a POST whose JSON body carries classId 2008, the class record id and the new quiz id
     * list. A response with success false changes nothing and shows nothing. A missing or
     * non-boolean success field is caught and only logged.
     */
    private void deleteVote(String id,String quizIds) {

        Map<String, Object> params = new HashMap<>();
        params.put("classId", 2008);
        params.put("id", id);
        params.put("quizIds",quizIds);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                MyApplication.appBaseUrl+"/BIZREST/updateRawBizObject",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobj) {

                        try {
                            boolean status = jsonobj.getBoolean("success");

                            if(status){

                                // The cast requires the adapter's context to be a
                                // ClassViewActivityOne; any other context throws
                                // ClassCastException here.
                                ClassViewActivityOne parentActivity = (ClassViewActivityOne) mContext;
                                parentActivity.refreshVoteList(mKclassRecId);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for network failures, timeouts and error HTTP statuses, not for a
                // success:false reply.
                ToastUtils.showLong(mContext, "删除失败!");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("versionName", "3.3.14");
                headers.put("token", MyApplication.getSavedToken(mContext));
                return headers;
            }
        };

        // Sets a 5000 ms first timeout and one retry. The timeout grows by itself times the
        // multiplier 1.0, so the retry waits 10000 ms and the failure toast can come after about
        // 15 s.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        jsonObjRequest.setTag(TAG_REQUEST);

        // Returns at once; Volley delivers the listeners above on the main thread when the
        // response or error arrives.
        RequestQueueUtil.getRequestQueue(mContext).add(jsonObjRequest);

    }

    /**
     * Shows a progress dialog, then requests the quiz's QR image URL from a URL built with encoded
     * query parameters. For example, kclassRecId 157 and quizId 6 give
     * .../REST/openQuiz?qrImgSize=200&kclassRecId=157&quizId=6.
     */
    private void fetchQrCode(int kclassRecId,int quizId){

        ProgressDialogUtils.showProgressDialog(mContext,mContext.getString(R.string.loading));

        String url = MyApplication.appBaseUrl + "/REST/openQuiz";
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("qrImgSize",200+"");
        builder.appendQueryParameter("kclassRecId",kclassRecId+"");
        builder.appendQueryParameter("quizId",quizId+"");

        HttpUtil.getInstance().request(builder.toString(),new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                // Without a qrImgUrl field, the user gets a toast instead of the projection
                // screen.
                if(response.has("qrImgUrl")){

                    try {

                        String qrImgUrl = response.getString("qrImgUrl");

                        OthersEntity othersEntity = new OthersEntity();
                        othersEntity.setType(10);
                        othersEntity.setThumbnailUrl(qrImgUrl);

                        Intent intent = new Intent(mContext, ProjectionMiracastActivity.class);
                        // putExtra accepts an object only as Serializable or Parcelable, so
                        // OthersEntity must stay one of those for this to compile.
                        intent.putExtra("othersEntity", othersEntity);
                        intent.putExtra("actionBarTitle","投票二维码");

                        mContext.startActivity(intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{

                    ToastUtils.showLong(mContext,"加载二维码失败");

                }

                // Runs for both branches and also after a caught JSONException, so the dialog
                // closes once the response has been handled; onFail closes it separately.
                ProgressDialogUtils.hideProgressDialog(mContext);

            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(mContext);
                ToastUtils.showLong(mContext,msg);

            }
        });


    }


    /**
     * Follows the same dialog, request and projection flow as fetchQrCode, but against the
     * image-manager URL. quesId, width and height are each appended as 2*100, which is "200",
     * after the query already present in the base string.
     */
    private void fetchVoteResult(int kclassRecId,int quizId){

        ProgressDialogUtils.showProgressDialog(mContext,"Loading...");

        String url = MyApplication.appBaseUrl + "ImgManager?handler=com.jbiz.apps.kclass.business.QuizResultImg&kclassRecId=157&quizId=6&quesId=8&&width=350&height=200";
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId",kclassRecId+"");
        builder.appendQueryParameter("quizId",quizId+"");
        builder.appendQueryParameter("quesId",2*100+"");
        builder.appendQueryParameter("width",2*100+"");
        builder.appendQueryParameter("height",2*100+"");

        HttpUtil.getInstance().request(builder.toString(),new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                // Expects the same qrImgUrl field and opens the same screen with the same title as
                // fetchQrCode.
                if(response.has("qrImgUrl")){

                    try {

                        String qrImgUrl = response.getString("qrImgUrl");
                        OthersEntity othersEntity = new OthersEntity();
                        othersEntity.setType(10);
                        othersEntity.setThumbnailUrl(qrImgUrl);

                        Intent intent = new Intent(mContext, ProjectionMiracastActivity.class);
                        intent.putExtra("othersEntity", othersEntity);
                        intent.putExtra("actionBarTitle","投票二维码");

                        mContext.startActivity(intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{

                    ToastUtils.showLong(mContext,"加载二维码失败");

                }

                ProgressDialogUtils.hideProgressDialog(mContext);

            }

            @Override
            public void onFail(String msg) {
                // The dialog is closed before the toast, so the message is not shown behind it.
                ProgressDialogUtils.hideProgressDialog(mContext);
                ToastUtils.showLong(mContext,msg);

            }
        });


    }
}
