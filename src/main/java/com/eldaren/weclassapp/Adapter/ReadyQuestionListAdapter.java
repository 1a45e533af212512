/*
 * Backs a ListView of questions already chosen for a test or vote, letting the user move each row
 * up or down, edit it, or delete it. Every change acts on the questionEntities list and then
 * refreshes the view. SelectQuestionAdapter adds questions to this same list through
 * getQuestionEntities, so the two adapters share one list. Editing goes to PapervoteFragment when
 * the adapter was built with one, otherwise to ClassTestFragment. updateVoteSelection posts the
 * extended quiz id string to the server, and on success it restyles the given button and asks the
 * hosting ClassViewActivityOne to reload its votes.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.weclassapp.ClassViewActivityOne;
import com.eldaren.weclassapp.Entities.QuestionEntity;
import com.eldaren.weclassapp.Fragments.ClassTestFragment;
import com.eldaren.weclassapp.Fragments.PapervoteFragment;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadyQuestionListAdapter extends BaseAdapter {
    private ArrayList<QuestionEntity> questionEntities;
    private Context mContext;
    /**
     * Comma-joined quiz id string. It grows by one id after each successful updateVoteSelection.
     */
    private String mQuizIds;
    private int mKclassRecId;
    private ListView ready_question_list;
    private ClassTestFragment classTestFragment;
    private PapervoteFragment voteFragment;

    public ReadyQuestionListAdapter(ArrayList<QuestionEntity> mData, Context mContext, String quizIds, int kclassRecId, ListView ready_question_list, ClassTestFragment classTestFragment) {
        this.questionEntities = mData;
        this.mContext = mContext;
        this.mQuizIds = quizIds;
        this.mKclassRecId = kclassRecId;
        this.ready_question_list = ready_question_list;
        this.classTestFragment = classTestFragment;
    }

    /** The same list in PapervoteFragment's new vote; its edit button opens that fragment's editQuestion. */
    public ReadyQuestionListAdapter(ArrayList<QuestionEntity> mData, Context mContext, String quizIds, int kclassRecId, ListView ready_question_list, PapervoteFragment voteFragment) {
        // The cast on null selects the ClassTestFragment constructor. classTestFragment stays
        // null, so edits from this adapter go to voteFragment.
        this(mData, mContext, quizIds, kclassRecId, ready_question_list, (ClassTestFragment) null);
        this.voteFragment = voteFragment;
    }

    @Override
    public int getCount() {
        return questionEntities == null ? 0 : questionEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object; callers reach the data through getQuestionEntities.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes after it is moved or an earlier row is
        // deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QuestionEntity questionEntity = questionEntities.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when the ListView has none to recycle; otherwise the holder
        // stored in the tag is reused and all listeners are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ready_question_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ques_type = (TextView) convertView.findViewById(R.id.ques_type);
            viewHolder.ques_name = (TextView) convertView.findViewById(R.id.ques_name);
            viewHolder.btn_up = (ImageButton) convertView.findViewById(R.id.btn_up);
            viewHolder.btn_down = (ImageButton) convertView.findViewById(R.id.btn_down);
            viewHolder.btn_edit = (ImageButton) convertView.findViewById(R.id.btn_edit);
            viewHolder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Quiz type 10 gets the first label; any other value gets the second.
        String ques_type = (questionEntity.getQuesType() == 10) ? "[单选]" : "[多选]";
        viewHolder.ques_type.setText(ques_type);
        // The description may hold HTML, so tags are stripped before display.
        viewHolder.ques_name.setText(StringUtils.delHTMLTag(questionEntity.getDescription()));
        viewHolder.btn_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps with the previous row. For example, position 2 trades places with 1. At
                // position 0 a toast is shown and nothing changes.
                if (position > 0) {
                    Collections.swap(questionEntities, position, position - 1);
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(mContext, "已经是第一个");
                }
            }
        });
        viewHolder.btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps with the next row unless this is the last one (position size - 1), in
                // which case a toast is shown.
                if (position < questionEntities.size() - 1) {
                    Collections.swap(questionEntities, position, position + 1);
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(mContext, "已经是最后一个");
                }
            }
        });
        viewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One of the two fragments must be set, since the else branch calls
                // classTestFragment without a null check.
                if (voteFragment != null) {
                    voteFragment.editQuestion(questionEntity);
                } else {
                    classTestFragment.editQuestion(questionEntity);
                }
            }
        });
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) drops the first element equal to this question. The ListView
                // height is recomputed before the refresh so the shortened list fits.
                if(questionEntities.contains(questionEntity)) {
                    questionEntities.remove(questionEntity);
                    Utils.setListViewHeight(ready_question_list);
                    notifyDataSetChanged();
                }

            }
        });
        return convertView;
    }

    public ArrayList<QuestionEntity> getQuestionEntities() {
        return questionEntities;
    }

    public void setQuestionEntities(ArrayList<QuestionEntity> questionEntities) {
        this.questionEntities = questionEntities;
    }

    /**
     * Adds quiz id to the stored record on the server. If mQuizIds is "3,5" and id is 7, the
     * request sends "3,5,7".
     */
    public void updateVoteSelection(final int id, final Button btn_select_vote) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("classId", 2008);
        params.put("id", "" + mKclassRecId);
        params.put("quizIds", mQuizIds + "," + id);
        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean status = response.getBoolean("success");
                    if (status) {
                        btn_select_vote.setText("已选择");
                        btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                        btn_select_vote.setBackgroundResource(R.drawable.button_style);
                        // The local id string is extended only after the server reports success,
                        // so a failed request leaves it unchanged.
                        mQuizIds = mQuizIds + "," + id;
                        // mContext must be a ClassViewActivityOne here, or the cast throws.
                        ClassViewActivityOne parentActivity = (ClassViewActivityOne) mContext;
                        parentActivity.refreshVoteList(mKclassRecId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                // Server or network failures are only shown as a long toast; the button keeps its
                // previous look.
                ToastUtils.showLong(mContext, msg);
            }
        });
    }

    private class ViewHolder {
        TextView ques_type;
        TextView ques_name;
        ImageButton btn_up;
        ImageButton btn_down;
        ImageButton btn_edit;
        ImageButton btn_delete;
    }

}
