/*
 * Lists the votes and quizzes that can be picked for a class record, and lets the user add one
 * with a button. Each row shows a name and a question count. Quiz rows (type 10) also show
 * difficulty, time limit, full score and a description with HTML tags removed. Whether a button
 * looks selected comes from the comma-separated id list mQuizIds. Pressing an unselected button
 * calls updateVoteSelection, which posts the list with the new id appended. On success it stores
 * that list in mQuizIds and asks the hosting ClassViewActivityOne to reload, so the adapter's
 * context must be that activity.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldaren.weclassapp.ClassViewActivityOne;
import com.eldaren.weclassapp.Entities.VoteEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectVoteAdapter extends BaseAdapter {
    private List<VoteEntity> voteEntities;
    private Context mContext;
    private String mQuizIds;
    /**
     * Sent to the server as the "id" parameter and handed back to refreshVoteList after a
     * successful update.
     */
    private int mKclassRecId;
    /**
     * Chooses the request key, "afterQuizIds" when true and "quizIds" when false, and is passed on
     * to refreshVoteList.
     */
    private boolean mIsFromHomework = false;

    /**
     * Leaves mIsFromHomework false, so selections made through this adapter are posted under
     * "quizIds".
     */
    public SelectVoteAdapter(List<VoteEntity> mData, Context mContext, String quizIds,int kclassRecId) {
        this.voteEntities = mData;
        this.mContext = mContext;
        this.mQuizIds = quizIds;
        this.mKclassRecId = kclassRecId;
    }

    public SelectVoteAdapter(List<VoteEntity> mData, Context mContext, String quizIds,int kclassRecId, boolean isFromHomework) {
        this.voteEntities = mData;
        this.mContext = mContext;
        this.mQuizIds = quizIds;
        this.mKclassRecId = kclassRecId;
        this.mIsFromHomework = isFromHomework;
    }
    @Override
    public int getCount() {
        return voteEntities == null ? 0 : voteEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers identify a row by its position, which getItemId
        // returns unchanged.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A vote row (type 20) and a quiz row (type 10) have their own layouts, recycled apart. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 10 maps to view type 1 and every other type to 0, so ListView only offers getView a
        // recycled view that was built for the same kind of row.
        return voteEntities.get(position).getType() == 10 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VoteEntity voteEntity = voteEntities.get(position);

        final ViewHolder holder;
        // A view is inflated and its children are looked up once; the holder stored in the tag
        // lets later binds skip the findViewById calls.
        if (convertView == null) {
            if (voteEntity.getType() == 20) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_vote_list_item, parent, false);
            } else if (voteEntity.getType() == 10) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_quiz_list_item, parent, false);
            }
            holder = new ViewHolder();
            holder.txt_voteName = (TextView) convertView.findViewById(R.id.vote_name);
            holder.txt_voteCount = (TextView) convertView.findViewById(R.id.vote_ques_count);
            holder.btn_select_vote = (Button) convertView.findViewById(R.id.select_vote);
            // The quiz-only fields stay null in vote rows and are only read under the same type-10
            // check further down.
            if(voteEntity.getType() == 10){

                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                holder.ques_limit = (TextView) convertView.findViewById(R.id.ques_limit);
                holder.ques_score = (TextView) convertView.findViewById(R.id.ques_score);
                holder.ques_desc = (TextView) convertView.findViewById(R.id.ques_desc);

            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mQuizIds is a comma-separated list of already chosen ids; the row's id is compared
        // as a string against each part. The button's state and listener are set for the row's
        // present vote, whether the row is new or recycled.
        if (mQuizIds != null) {

            // For example, with mQuizIds "4,7" a row with id 7 shows 已选择 in the muted style, while
            // a row with id 9 shows the highlighted select label.
            if(StringUtils.isExist(mQuizIds.split(","),""+voteEntity.getId())){
                holder.btn_select_vote.setText("已选择");
                holder.btn_select_vote.setBackgroundResource(R.drawable.button_style);
                holder.btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            } else {
                holder.btn_select_vote.setText(R.string.select);
                holder.btn_select_vote.setBackgroundResource(R.drawable.button_highlight_style);
                holder.btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            holder.btn_select_vote.setText(R.string.select);
            holder.btn_select_vote.setBackgroundResource(R.drawable.button_highlight_style);
            holder.btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        holder.btn_select_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the button's current text, not mQuizIds, so a button that
                // updateVoteSelection has just marked selected rejects a second press without the
                // list being rebound.
                if(holder.btn_select_vote.getText().toString().equals("已选择")){
                    ToastUtils.showShort(mContext,"已选择该投票");
                } else {
                    updateVoteSelection(voteEntity.getId(),holder.btn_select_vote);
                }
            }
        });
        holder.txt_voteName.setText(voteEntity.getName());
        holder.txt_voteCount.setText("题目：" + voteEntity.getNumOfQues());
        // Only quiz rows have these views: difficulty drives the rating bar, the time limit is
        // shown in minutes, and the description is shown without HTML tags.
        if(voteEntity.getType() == 10) {

            holder.ratingBar.setRating(voteEntity.getDifficulty());
            holder.ques_limit.setText("答题时间：" + voteEntity.getTimelimit() + "分钟");
            holder.ques_score.setText("满分：" + voteEntity.getTotalScore());
            holder.ques_desc.setText(StringUtils.delHTMLTag(voteEntity.getDescription()));
        }

        return convertView;

    }

    /**
     * Appends id to the current list and posts it. For example, mQuizIds "4,7" and id 9 send
     * "4,7,9", and no list yet sends "9". On success the button is marked selected and the parent
     * activity reloads its list.
     */
    public void updateVoteSelection(final int id, final Button btn_select_vote) {

        final String quizIds = StringUtils.isEmpty(mQuizIds) ? "" + id : mQuizIds + "," + id;
        Map<String, Object> params = new HashMap<>();
        // classId is always the constant 2008, and the record id is sent as a string.
        params.put("classId", 2008);
        params.put("id", "" + this.mKclassRecId);

        // Only one of the two keys is sent, and it carries the whole list, not just the new id.
        if(mIsFromHomework){
            params.put("afterQuizIds", quizIds);
        } else {
            params.put("quizIds", quizIds);
        }

        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean status = response.getBoolean("success");
                    // When "success" is false, the button, mQuizIds and the list stay unchanged
                    // and no message is shown.
                    if (status) {
                        btn_select_vote.setText("已选择");
                        btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                        btn_select_vote.setBackgroundResource(R.drawable.button_style);
                        // mQuizIds changes only after the server accepts the list, so the next
                        // press appends to the confirmed selection.
                        mQuizIds = quizIds;
                        ClassViewActivityOne parentActivity = (ClassViewActivityOne) mContext;
                        parentActivity.refreshVoteList(mKclassRecId,mIsFromHomework);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                // On failure the message is shown as a long toast, and the button keeps its select
                // label so the user can retry.
                ToastUtils.showLong(mContext, msg);
            }
        });
    }

    /**
     * Attached to each row view as its tag; the four quiz fields are set only for type-10 rows.
     */
    private class ViewHolder {
        TextView txt_voteName;
        TextView txt_voteCount;
        Button btn_select_vote;
        RatingBar ratingBar;
        TextView ques_limit;
        TextView ques_score;
        TextView ques_desc;
    }


}
