/*
 * Drives the tools drawer of a PreviewMiracastActivity in four phases: with the server answering,
 * refusing getQuizResult, stopped, and finally with a class record that has no quiz lists. The
 * helper open taps a tool by its label and returns that panel's list, and each phase ends with
 * back_main so the next tool is opened from the main view. The AppRun is stopped in finally, so a
 * failing assertion still shuts it down.
 */
package com.eldaren.weclassapp.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.eldaren.weclassapp.AppRun;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.PreviewMiracastActivity;
import com.eldaren.weclassapp.QuizActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The homework panel of the tools drawer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class HomeworkFragmentTest {

    /**
     * Waits for the list view and then for its adapter, because callers call getGroupCount on the
     * adapter straight away and a null adapter would throw.
     */
    private static ExpandableListView open(PreviewMiracastActivity preview, String tool) {
        // A false result from click fails the test here, before any waiting begins.
        assertTrue(AppRun.click(preview.getWindow().getDecorView(), tool));
        AppRun.idleUntil(() -> preview.findViewById(R.id.class_expand_vote_list) != null);
        ExpandableListView list = preview.findViewById(R.id.class_expand_vote_list);
        AppRun.idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /**
     * The after-class quiz shows its figures and opens its result table; with results answered
     * without their questions, or the server out of reach, the quizzes are still listed, without
     * results; a record without quiz lists opens both panels empty.
     */
    @Test
    public void homeworkShowsItsResultsAndFailedResultsLeaveTheListWhole() throws Exception {
        AppRun run = AppRun.start();
        try {
            PreviewMiracastActivity preview = run.teach(21);
            ExpandableListView list = open(preview, "课后作业");
            // Clicking row 0 expands the first homework, and settle(300) gives its figures time to
            // load before the texts are matched.
            list.performItemClick(list.getChildAt(0), 0, 0);
            AppRun.settle(300);
            // Joining the texts with | makes their order part of the check: the title, the refresh
            // button, the total 5, the finished count 1 and the average 1.0 must appear next to
            // each other in this sequence.
            assertTrue(String.join("|", AppRun.texts(preview)).contains("课后作业一|刷新|总人数|5|完成人数|1|平均分|1.0"));
            // Row 1 is the result-table entry, and the activity it starts is obtained through
            // followStarts.
            list.performItemClick(list.getChildAt(1), 1, 0);
            Activity table = run.followStarts();
            assertTrue(table instanceof QuizActivity);
            assertTrue(AppRun.texts(table).contains("完成人数 1"));

            // The table is finished and back_main is pressed, so the drawer is on its main view
            // before the next tool opens.
            table.finish();
            preview.findViewById(R.id.back_main).performClick();
            AppRun.settle(100);
            // From here on, quizzes must still be listed and the progress dialog must not stay
            // showing.
            run.server.refused = "getQuizResult";
            for (String tool : new String[]{"课后作业", "当堂测验"}) {
                ExpandableListView refused = open(preview, tool);
                // For 课后作业 the expected group count is 1, and for 当堂测验 it is 2.
                assertEquals(tool.equals("课后作业") ? 1 : 2, refused.getExpandableListAdapter().getGroupCount());
                assertFalse(ProgressDialogUtils.getSweetAlertDialog(preview).isShowing());
                preview.findViewById(R.id.back_main).performClick();
                AppRun.settle(100);
            }
            run.server.stop();
            ExpandableListView quizzes = open(preview, "当堂测验");
            assertEquals(2, quizzes.getExpandableListAdapter().getGroupCount());
            // The groups are clicked from 1 down to 0 so that expanding a lower group cannot shift
            // the row that getChildAt(group) picks for the next click.
            for (int group = 1; group >= 0; group--) {
                quizzes.performItemClick(quizzes.getChildAt(group), group, 0);
                AppRun.settle(100);
            }
            assertEquals(View.VISIBLE, quizzes.getVisibility());
            // With no results fetched, group 0 has no children, yet the list stays visible.
            assertEquals(0, quizzes.getExpandableListAdapter().getChildrenCount(0));

            preview.findViewById(R.id.back_main).performClick();
            AppRun.settle(100);
            Gson gson = new Gson();
            // The record is round-tripped through Gson with quizs and afterQuizs removed, which
            // yields a record without either list and needs no setter; fromJson leaves those two
            // fields unset.
            JsonObject record = gson.toJsonTree(MyApplication.getClassRecInfoEntity()).getAsJsonObject();
            record.remove("quizs");
            record.remove("afterQuizs");
            MyApplication.setClassRecInfoEntity(gson.fromJson(record, ClassRecInfoEntity.class));
            for (String tool : new String[]{"课后作业", "当堂测验"}) {
                // No list is awaited here, because each panel is expected to show its message
                // view. The fragment in content_container is looked up directly.
                assertTrue(AppRun.click(preview.getWindow().getDecorView(), tool));
                AppRun.settle(300);
                View panel = preview.getFragmentManager().findFragmentById(R.id.content_container).getView();
                assertEquals(View.VISIBLE, panel.findViewById(R.id.message).getVisibility());
                preview.findViewById(R.id.back_main).performClick();
                AppRun.settle(100);
            }
        } finally {
            run.stop();
        }
    }
}
