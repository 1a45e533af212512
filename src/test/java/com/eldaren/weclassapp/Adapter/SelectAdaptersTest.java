/*
 * A single test walks through the pickers in an order its assertions rely on: vote 43 is chosen so
 * the lesson's list becomes 41,42,43, paper 42 is then removed leaving 41,43, and those ids feed
 * the question pickers. Rows come straight from getView with a bare ListView as parent, and each
 * choice is checked against what the server now holds through run.rest. The run is stopped in
 * finally so a failure leaves no server running.
 */
package com.eldaren.weclassapp.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.weclassapp.AppRun;
import com.eldaren.weclassapp.ClassViewActivityOne;
import com.eldaren.weclassapp.Entities.QuestionEntity;
import com.eldaren.weclassapp.Entities.QuizsEntity;
import com.eldaren.weclassapp.Entities.VoteEntity;
import com.eldaren.weclassapp.Fragments.ClassTestFragment;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The paper, question and vote pickers that nothing creates yet, created with what they read,
 * on the lesson screen whose lists they refresh, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectAdaptersTest {

    @Test
    public void pickersSaveTheirChoiceAndPapersTheirRemoval() throws Exception {
        AppRun run = AppRun.start();
        try {
            run.signIn();
            ClassViewActivityOne lesson = run.launch(ClassViewActivityOne.class, new Intent()
                    .putExtra("kclassRecId", 21).putExtra("kclassId", "11"));
            // Lets the lesson screen's first server answers arrive before the pickers act on it.
            AppRun.settle(500);
            ListView parent = new ListView(lesson);

            // Gson reads leniently here, so unquoted keys and single quotes parse.
            List<VoteEntity> votes = new Gson().fromJson("[{id:41,type:10,name:'函数小测',numOfQues:2,timelimit:10,totalScore:2},"
                    + "{id:43,type:10,name:'课后作业一',numOfQues:1,timelimit:20,totalScore:1}]", new TypeToken<List<VoteEntity>>() {
            }.getType());
            // Id 41 is in "41,42", so the first row shows as already chosen.
            SelectVoteAdapter voteAdapter = new SelectVoteAdapter(votes, lesson, "41,42", 21);
            View chosen = voteAdapter.getView(0, null, parent);
            Button select = chosen.findViewById(R.id.select_vote);
            assertEquals("已选择", select.getText().toString());
            View vote = voteAdapter.getView(1, chosen, parent); // the row recycled for the next vote
            assertEquals("答题时间：20分钟", ((TextView) vote.findViewById(R.id.ques_limit)).getText().toString());
            // This button's row now shows vote 43, so the click adds 43 after the ids already
            // listed.
            select.performClick();
            assertTrue(AppRun.idleUntil(() -> "已选择".equals(select.getText().toString())));
            assertEquals("41,42,43", run.rest("getClassRec?kclassRecId=21").getString("quizIds"));

            // a vote row scrolled away is not handed to a quiz row
            List<VoteEntity> mixed = new Gson().fromJson("[{id:42,type:20,name:'学习方式投票',numOfQues:1},{id:44,type:20,name:'课堂反馈',numOfQues:1},"
                    + "{id:41,type:10,name:'函数小测',numOfQues:2,timelimit:10,totalScore:2}]", new TypeToken<List<VoteEntity>>() {
            }.getType());
            ListView mixedList = new ListView(lesson);
            mixedList.setAdapter(new SelectVoteAdapter(mixed, lesson, "41,42", 21));
            // Only 40 px tall, the list shows few rows; scrolling 30 px at a time, at most 50
            // times, until position 2 shows makes it recycle vote rows on the way.
            mixedList.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
            mixedList.layout(0, 0, 960, 40);
            for (int i = 0; i < 50 && mixedList.getLastVisiblePosition() < 2; i++) mixedList.scrollListBy(30);
            // Children are indexed from the first visible position, not from 0 of the data.
            View quizRow = mixedList.getChildAt(2 - mixedList.getFirstVisiblePosition());
            assertEquals("答题时间：10分钟", ((TextView) quizRow.findViewById(R.id.ques_limit)).getText().toString());

            // Read back from the server, so the papers come in its order, with vote 42 at index 1.
            ArrayList<QuizsEntity> papers = new Gson().fromJson(run.rest("getClassRec?kclassRecId=21").getJSONArray("quizs").toString(),
                    new TypeToken<ArrayList<QuizsEntity>>() {
                    }.getType());
            View paper = new TestPaperAdapter(papers, "41,42,43", lesson, 21).getView(1, null, parent);
            assertEquals("学习方式投票", ((TextView) paper.findViewById(R.id.paper_name)).getText().toString());
            paper.findViewById(R.id.paper_qrcode).performClick();
            // followStarts launches what the QR button started, as Android would.
            assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof ProjectionMiracastActivity));
            paper.findViewById(R.id.delete_paper).performClick();
            // rest throws checked exceptions, which a BooleanSupplier cannot, so they are rethrown
            // unchecked.
            assertTrue(AppRun.idleUntil(() -> {
                try {
                    return "41,43".equals(run.rest("getClassRec?kclassRecId=21").getString("quizIds"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }));

            ListView readyList = new ListView(lesson); // as a layout gives it
            readyList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The ready list starts empty; choices made in the question picker land in it.
            ReadyQuestionListAdapter ready = new ReadyQuestionListAdapter(new ArrayList<QuestionEntity>(), lesson, "41,43", 21, readyList, (ClassTestFragment) null);
            readyList.setAdapter(ready);
            List<QuestionEntity> questions = new Gson().fromJson("[{id:83,description:'你更喜欢哪种学习方式',tags:'投票',quesType:10,difficulty:1},"
                    + "{id:84,description:'函数的定义域',tags:'函数',quesType:10,difficulty:2}]", new TypeToken<List<QuestionEntity>>() {
                    }.getType());
            SelectQuestionAdapter questionAdapter = new SelectQuestionAdapter(questions, ready, readyList, lesson, "41,43", 21);
            View question = questionAdapter.getView(0, null, parent);
            question.findViewById(R.id.select_vote).performClick();
            // Checked without waiting: adding to the ready list happens on the click itself.
            assertEquals(83, ready.getQuestionEntities().get(0).getId());
            assertEquals("已选择", ((Button) question.findViewById(R.id.select_vote)).getText().toString());
            // The first row, recycled for question 84, must hand its click to 84, not 83.
            questionAdapter.getView(1, question, parent).findViewById(R.id.select_vote).performClick(); // the row recycled for the next question
            assertEquals(84, ready.getQuestionEntities().get(1).getId());

            // a lesson with no quiz list yet gets the chosen quiz as its list
            Button first = new SelectVoteAdapter(votes, lesson, null, 22).getView(0, null, parent).findViewById(R.id.select_vote);
            // With null ids the chosen quiz alone must become the list, with no comma before it.
            first.performClick();
            assertTrue(AppRun.idleUntil(() -> "已选择".equals(first.getText().toString())));
            assertEquals("41", run.rest("getClassRec?kclassRecId=22").getString("quizIds"));
        } finally {
            run.stop();
        }
    }
}
