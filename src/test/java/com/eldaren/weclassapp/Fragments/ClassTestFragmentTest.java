package com.eldaren.weclassapp.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.view.Display;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.eldaren.weclassapp.Adapter.ReadyQuestionListAdapter;
import com.eldaren.weclassapp.AppRun;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.PreviewMiracastActivity;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.QuizActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.RemotePresention.RemoteChartPresentation;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/** The in-class quizzes and votes panel of the tools drawer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ClassTestFragmentTest {
    private AppRun run;

    @Before
    public void start() throws Exception {
        run = AppRun.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    private ExpandableListView openQuizzes(PreviewMiracastActivity preview) {
        assertTrue(AppRun.click(preview.getWindow().getDecorView(), "当堂测验"));
        AppRun.idleUntil(() -> preview.findViewById(R.id.class_expand_vote_list) != null);
        ExpandableListView list = preview.findViewById(R.id.class_expand_vote_list);
        AppRun.idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /** Taps the row at the flat position (groups and their open children, from the top). */
    private static void tap(ExpandableListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        AppRun.settle(300);
    }

    @Test
    public void quizzesShowTheirResultsAndOpenTheirScreens() {
        int display = ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        PreviewMiracastActivity preview = run.teach(21);
        ExpandableListView list = openQuizzes(preview);
        tap(list, 0);
        tap(list, 2);
        List<String> texts = AppRun.texts(preview);
        assertTrue(texts.toString(), String.join("|", texts).contains("函数小测|刷新|总人数|5|完成人数|3|平均分|1.0|学习方式投票"));

        tap(list, 3); // the vote's question: its chart, here and on the projector
        Activity chart = run.followStarts();
        assertTrue(chart instanceof ProjectionMiracastActivity);
        PieData votes = ((PieChart) chart.findViewById(R.id.pie_chart)).getData();
        assertEquals("小组讨论 2.0, 独立思考 1.0", votes.getDataSets().get(0).getEntryForIndex(0).getLabel() + " "
                + votes.getDataSets().get(0).getEntryForIndex(0).getValue() + ", "
                + votes.getDataSets().get(0).getEntryForIndex(1).getLabel() + " "
                + votes.getDataSets().get(0).getEntryForIndex(1).getValue());
        boolean projected = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            projected |= dialog instanceof RemoteChartPresentation && dialog.isShowing()
                    && ((RemoteChartPresentation) dialog).getDisplay().getDisplayId() == display;
        }
        assertTrue(projected);
        chart.finish();

        tap(list, 1); // the paper: its result table
        Activity table = run.followStarts();
        assertTrue(table instanceof QuizActivity);
        assertTrue(AppRun.texts(table).contains("完成人数 3"));

        // the camera answers once the app was recreated, when no option row is waiting for its photo
        ((ClassTestFragment) preview.getFragmentManager().findFragmentById(R.id.content_container))
                .onActivityResult(1111, Activity.RESULT_OK, new android.content.Intent());
    }

    /** Fills the question dialog: the question, then one option row a text. */
    private static AlertDialog question(String text, String... options) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vote_question)).setText(text);
        LinearLayout rows = dialog.findViewById(R.id.vote_view);
        for (String option : options) {
            dialog.findViewById(R.id.create_option).performClick();
            ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewWithTag("optionText")).setText(option);
        }
        return dialog;
    }

    /**
     * Makes a vote in the open panel: a question with two options, a photo for the first, edited
     * when asked; done. Answers the saved question's options.
     */
    private static String newVote(PreviewMiracastActivity preview, String name, boolean edit) throws Exception {
        View panel = preview.getWindow().getDecorView();
        AppRun.click(panel, "新建测验");
        ((EditText) preview.findViewById(R.id.vote_name)).setText(name);
        AppRun.click(panel, "添加题目");
        AlertDialog dialog = question(name + "？", "讨论", "讲授");
        dialog.findViewById(R.id.vote_view).findViewWithTag("photo").performClick(); // the first option's photo
        AppRun.takePhoto(preview);
        AppRun.idleUntil(() -> ((View) dialog.findViewById(R.id.vote_view)).findViewById(R.id.optionImage).getTag() != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView ready = preview.findViewById(R.id.ready_question_list);
        AppRun.idleUntil(() -> ready.getAdapter().getCount() == 1);
        if (edit) { // its saved options show again in the dialog, and one more is added
            ready.getAdapter().getView(0, null, ready).findViewById(R.id.btn_edit).performClick();
            question(name + "？（可多选，选了自学的同学请写下想先读哪一章）", "自学").findViewById(R.id.btn_multiple).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idleUntil(() -> AppRun.texts(preview).contains("[多选]"));
            AppRun.click(panel, "添加题目"); // a second question shows below the first, whose text wraps over lines
            question("还有什么建议？", "有", "没有").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.idleUntil(() -> ready.getChildCount() == 2 && ready.getChildAt(1).getBottom() <= ready.getHeight()));
        }
        AppRun.click(panel, "完成");
        return ((ReadyQuestionListAdapter) ready.getAdapter()).getQuestionEntities().get(0).getOptions();
    }

    /**
     * The first vote of a lesson, a second one, and one more once the panel is opened again:
     * each question is saved with its options and photo, each vote bound to the lesson and listed;
     * a vote the server declines to save can be finished again, and is listed without its results.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts wrap as on a device
    public void newVotesAreSavedBoundAndListed() throws Exception {
        PreviewMiracastActivity preview = run.teach(22);
        Robolectric.setupContentProvider(FileProvider.class);
        shadowOf(preview.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ExpandableListView list = openQuizzes(preview);
        newVote(preview, "课堂反馈", false);
        assertTrue(AppRun.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1));
        String options = newVote(preview, "下节课的形式", true);
        assertTrue(AppRun.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2));
        assertTrue(options, options.matches("\\[\\{\"desc\":\"[^\"]+\",\"imageUrl\":\"\\w{32}\",\"value\":\\[\"1\"]},"
                + "\\{\"desc\":\"讲授\",\"imageUrl\":\"\",\"value\":\\[\"1\"]},\\{\"desc\":\"自学\".*"));
        tap(list, 1);
        assertTrue(AppRun.texts(preview).containsAll(Arrays.asList("课堂反馈", "下节课的形式", "下节课的形式？（可多选，选了自学的同学请写下想先读哪一章）")));
        tap(list, 2); // nobody has answered it yet
        assertEquals("未完成，不能投屏", AppRun.latestToast());

        preview.findViewById(R.id.back_main).performClick(); // from the making of votes
        preview.findViewById(R.id.back_main).performClick(); // from the panel
        AppRun.settle(100);
        ExpandableListView reopened = openQuizzes(preview);
        newVote(preview, "小结", false);
        assertTrue(AppRun.idleUntil(() -> reopened.getExpandableListAdapter().getGroupCount() == 3));
        JSONArray bound = run.rest("getClassRec?kclassRecId=22").getJSONArray("quizs");
        assertEquals(3, bound.length());
        assertEquals("小结", bound.getJSONObject(2).getString("name"));

        View panel = preview.getWindow().getDecorView();
        AppRun.click(panel, "新建测验");
        ((EditText) preview.findViewById(R.id.vote_name)).setText("课后想法");
        run.server.refused = "updateRawBizObject";
        AppRun.click(panel, "完成");
        assertTrue(AppRun.idleUntil(() -> "新建投票失败".equals(AppRun.latestToast())));
        run.server.refused = "getQuizResult"; // its results, once saved, are declined too
        assertTrue(AppRun.click(panel, "完成"));
        assertTrue(AppRun.idleUntil(() -> reopened.getExpandableListAdapter().getGroupCount() == 4));
    }

    /**
     * A vote is published, its QR projected and scanned by a student who answers; its question's
     * refresh shows the new answer.
     */
    @Test
    public void publishedVoteIsAnsweredThroughItsQr() throws Exception {
        PreviewMiracastActivity preview = run.teach(21);
        ExpandableListView list = openQuizzes(preview);
        tap(list, 1);
        View vote = list.getChildAt(1);
        View question = list.getChildAt(2);
        run.server.refused = "app/publishQuiz"; // the server answers success false: nothing is published
        vote.findViewById(R.id.btn_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(AppRun.idleUntil(() -> "发布失败!".equals(AppRun.latestToast())));
        assertTrue(vote.findViewById(R.id.btn_publish).isEnabled());
        run.server.refused = null;
        vote.findViewById(R.id.btn_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(AppRun.idleUntil(() -> "发布成功!".equals(AppRun.latestToast())));
        assertTrue(run.rest("getClassRec?kclassRecId=21").getJSONArray("quizs").getJSONObject(1).getBoolean("publish"));
        ((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged(); // the rows are bound again
        AppRun.drawFrames(preview, 2);
        assertFalse(vote.findViewById(R.id.btn_publish).isEnabled());

        vote.findViewById(R.id.img_qrcode).performClick();
        AppRun.idleUntil(() -> run.followStarts() instanceof ProjectionMiracastActivity);
        ProjectionMiracastActivity qr = (ProjectionMiracastActivity) run.front();
        ImageView image = qr.findViewById(R.id.vv_image);
        assertTrue(AppRun.idleUntil(() -> image.getDrawable() != null));
        OthersEntity shown = (OthersEntity) qr.getIntent().getSerializableExtra("othersEntity");
        String student = AppRun.scan(MyApplication.appBaseUrl + shown.getThumbnailUrl());
        assertTrue(run.rest(student + "&stuNo=2024005&q83=1").has("message"));
        qr.finish();

        question.findViewById(R.id.refresh_item).performClick();
        PieChart chart = question.findViewById(R.id.pie_chart);
        assertTrue(AppRun.idleUntil(() -> chart.getData().getDataSets().get(0).getEntryForIndex(1).getValue() == 2f));
    }
}
