/*
 * Checks a quiz paper's result screen and its live updates. From a taught lesson it opens the quiz
 * panel, expands the first paper group and opens a question set, then reads the figures, taps the
 * table header for a question's options, and decodes the QR popup. An answer posted through the
 * run's REST helper must change the figures after a refresh.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** A paper's result table, opened from the quizzes panel, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class QuizActivityTest {

    /**
     * The figures and table of the paper; a question's header shows the question with its right
     * options; the QR pops up, a student scans it and answers, and refresh counts the answer.
     */
    @Test
    public void paperResultsShowAndFollowNewAnswers() throws Exception {
        AppRun run = AppRun.start();
        try {
            PreviewMiracastActivity preview = run.teach(21);
            // The quiz panel's expandable list is filled later, so the test waits for both the
            // view and its adapter.
            AppRun.click(preview.getWindow().getDecorView(), "当堂测验");
            AppRun.idleUntil(() -> preview.findViewById(R.id.class_expand_vote_list) != null
                    && ((ExpandableListView) preview.findViewById(R.id.class_expand_vote_list)).getExpandableListAdapter() != null);
            ExpandableListView list = preview.findViewById(R.id.class_expand_vote_list);
            // The first click expands group 0; the second, on list child 1 (group 0's first
            // child), starts QuizActivity.
            list.performItemClick(list.getChildAt(0), 0, 0);
            AppRun.settle(300);
            list.performItemClick(list.getChildAt(1), 1, 0);
            QuizActivity quiz = (QuizActivity) run.followStarts();
            // Five students in total, three finished, with an average score of 1.0.
            assertTrue(AppRun.texts(quiz).containsAll(java.util.Arrays.asList("总人数 5", "完成人数 3", "平均分 1.0")));

            SmartTable table = quiz.findViewById(R.id.smart_table);
            // Screenshotting draws the table, so its cells have positions the taps below can hit.
            AppRun.screenshot(quiz, new java.io.File("target/j12/quiz.png")); // draws the table, its cells coloured by score
            // Taps at 85% of the width, stepping down 10 px from y = 5, until an alert dialog
            // appears or the table's height is passed.
            for (int y = 5; y < table.getHeight() && ShadowAlertDialog.getLatestAlertDialog() == null; y += 10) {
                AppRun.tap(table, table.getWidth() * 0.85f, y); // the header of the second question
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("2.下列哪些是函数", ((TextView) dialog.findViewById(R.id.question_desc)).getText().toString());
            LinearLayout answers = dialog.findViewById(R.id.answers_container);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < answers.getChildCount(); i++) {
                TextView answer = (TextView) answers.getChildAt(i);
                // Only the right options get a ColorDrawable background, and they are marked with
                // a tick in the joined text.
                shown.append(answer.getText()).append(answer.getBackground() instanceof ColorDrawable ? " ✓|" : "|");
            }
            // Options a and c are the right ones for question 2.
            assertEquals("a.  y=x² ✓|b.  x²+y²=1|c.  y=|x| ✓|", shown.toString());
            dialog.dismiss();

            quiz.findViewById(R.id.qr_code).performClick();
            // The popup's content is built later, so the wait lasts until its QR image view
            // exists.
            AppRun.idleUntil(() -> shadowOf(quiz.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qr_code_image) != null);
            PopupWindow popup = shadowOf(quiz.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ImageView qr = popup.getContentView().findViewById(R.id.qr_code_image);
            assertTrue(AppRun.idleUntil(() -> qr.getDrawable() != null));
            // The QR view is drawn into a bitmap of its own size, which scan decodes to the
            // student's answer address.
            Bitmap code = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
            qr.draw(new Canvas(code));
            String student = AppRun.scan(code);
            // The answer adds student 2024004, with option 0 for q81 and options 0 and 2 for q82;
            // a reply with a "message" field counts as accepted.
            assertTrue(run.rest(student + "&stuNo=2024004&q81=0&q82=0,2").has("message"));

            shadowOf(quiz).clickMenuItem(R.id.refresh);
            // After the refresh the new answer is counted: four finished, and the average rises to
            // 1.3.
            assertTrue(AppRun.idleUntil(() -> AppRun.texts(quiz).contains("完成人数 4")));
            assertTrue(AppRun.texts(quiz).contains("平均分 1.3"));
        } finally {
            run.stop();
        }
    }
}
