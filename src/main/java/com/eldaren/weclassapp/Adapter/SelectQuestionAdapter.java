/*
 * Backs a ListView of candidate questions. Each row shows the stripped description, difficulty
 * rating, type, tags and a select button. Pressing select appends the question to the list held by
 * ReadyQuestionListAdapter, resizes that adapter's ListView and refreshes it, so both adapters
 * work on one list. Each bind styles the button as selected or selectable by checking that shared
 * list, which keeps recycled rows correct.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.QuestionEntity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.util.List;

public class SelectQuestionAdapter extends BaseAdapter {
    private List<QuestionEntity> questionEntities;
    private Context mContext;
    private String mQuizIds;
    private int mKclassRecId;
    private ReadyQuestionListAdapter readyQuestionListAdapter;
    private ListView ready_question_list;

    public SelectQuestionAdapter(List<QuestionEntity> mData, ReadyQuestionListAdapter readyQuestionListAdapter, ListView ready_question_list, Context mContext, String quizIds, int kclassRecId) {
        this.questionEntities = mData;
        this.mContext = mContext;
        this.mQuizIds = quizIds;
        this.mKclassRecId = kclassRecId;
        this.readyQuestionListAdapter = readyQuestionListAdapter;
        this.ready_question_list = ready_question_list;
    }

    @Override
    public int getCount() {
        return questionEntities == null ? 0 : questionEntities.size();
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
        final QuestionEntity questionEntity = questionEntities.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_question_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txt_voteName = (TextView) convertView.findViewById(R.id.vote_name);
            viewHolder.btn_select_vote = (Button) convertView.findViewById(R.id.select_vote);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            viewHolder.ques_type = (TextView) convertView.findViewById(R.id.ques_type);
            viewHolder.ques_label = (TextView) convertView.findViewById(R.id.ques_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final copy so the click listener below can reach the recycled row's views.
        final ViewHolder holder = viewHolder;
        viewHolder.btn_select_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether a question is already chosen is judged by the button's current text,
                // which is set either here on click or during binding from the shared list.
                if (holder.btn_select_vote.getText().toString().equals("已选择")) {
                    ToastUtils.showShort(mContext, "已选择该题目");
                } else {
                    // Adds to the ready adapter's own list object, so the question appears there
                    // without a new list being passed in.
                    readyQuestionListAdapter.getQuestionEntities().add(questionEntity);

                    // The ready ListView's height is recomputed before its adapter refreshes, so
                    // the extra row has room.
                    Utils.setListViewHeight(ready_question_list);

                    readyQuestionListAdapter.notifyDataSetChanged();
                    holder.btn_select_vote.setText("已选择");
                    holder.btn_select_vote.setBackgroundResource(R.drawable.button_style);
                    holder.btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                }
            }
        });
        //标记已加入试卷的试题
        if (readyQuestionListAdapter.getQuestionEntities().contains(questionEntity)) {
            // Both branches set text, background and color, because a recycled row may still show
            // the previous question's state.
            viewHolder.btn_select_vote.setText("已选择");
            viewHolder.btn_select_vote.setBackgroundResource(R.drawable.button_style);
            viewHolder.btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
        } else {
            viewHolder.btn_select_vote.setText(R.string.select);
            viewHolder.btn_select_vote.setBackgroundResource(R.drawable.button_highlight_style);
            viewHolder.btn_select_vote.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        viewHolder.txt_voteName.setText(StringUtils.delHTMLTag(questionEntity.getDescription()));
        // The rating bar shows the question's difficulty value directly as its rating.
        viewHolder.ratingBar.setRating(questionEntity.getDifficulty());
        // Quiz type 10 gets the first label; any other value gets the second.
        String ques_type = (questionEntity.getQuesType() == 10) ? "单选" : "多选";
        viewHolder.ques_type.setText("类型：" + ques_type);
        viewHolder.ques_label.setText("标签：" + questionEntity.getTags());

        return convertView;
    }

    private class ViewHolder {
        TextView txt_voteName;
        TextView ques_type;
        TextView ques_label;
        RatingBar ratingBar;
        Button btn_select_vote;
    }

}
