/*
 * Drives the app inside Robolectric against the REST server held by AppRun, following one
 * assessment from its card on the lesson preview screen to its results screen. The first test
 * walks the path in order: a refused publish, then an accepted one, then the projected QR scanned
 * and answered as a student would. It then checks the result figures, the average and student
 * charts, the report download and the report send, both on screen and through the server's REST
 * answers. Native graphics and a wide landscape screen are set so the results table draws real
 * pixels, which lines reads to find the cells.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The assessments of a lesson and an assessment's results, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class AssessmentActivityTest {

    /** Where the table's grid lines cross the line from (x, y) along one axis, as the eye finds them. */
    private static List<Integer> lines(Bitmap drawn, int x, int y, boolean down) {
        // Scans one whole column (down) or row of the bitmap and records the index where each run
        // of line-coloured pixels starts, so a grid line two or three pixels thick yields one
        // entry; grey pixels at 10, 11 and 40 give [10, 40].
        List<Integer> found = new ArrayList<>();
        boolean before = false;
        for (int i = 0; i < (down ? drawn.getHeight() : drawn.getWidth()); i++) {
            int c = drawn.getPixel(down ? x : i, down ? i : y);
            // A grid pixel is a neutral grey, with red equal to green and blue, from 0xB0 up to
            // but not including 0xF8, which leaves out white backgrounds, black text and coloured
            // marks.
            boolean line = Color.red(c) == Color.green(c) && Color.red(c) == Color.blue(c) && Color.red(c) >= 0xB0 && Color.red(c) < 0xF8;
            if (line && !before) found.add(i);
            before = line;
        }
        return found;
    }

    /** Taps the table's cell at the column and row (the first row below the titles is 0). */
    private static void tapCell(SmartTable table, int col, int row) {
        Bitmap drawn = Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888);
        table.draw(new Canvas(drawn));
        // Walking down at x = 3 finds the horizontal lines: ys[0] tops the title row, so data row
        // r lies between ys[r + 1] and ys[r + 2].
        List<Integer> ys = lines(drawn, 3, 0, true);
        // Column lines are sought 3 pixels below the row's top line, inside the row rather than on
        // the line; for col 7 the tap lands midway between xs[7] and xs[8]. If too few lines are
        // found, get throws and the test fails.
        List<Integer> xs = lines(drawn, 0, ys.get(row + 1) + 3, false);
        float x = (xs.get(col) + xs.get(col + 1)) / 2f, y = (ys.get(row + 1) + ys.get(row + 2)) / 2f;
        AppRun.tap(table, x, y);
        AppRun.settle(100);
    }

    /**
     * The lesson's assessment is published and its QR projected; a student answers through it.
     * Its results: the figures, the average chart, a student's chart, the report shown, and the
     * report sent.
     */
    @Test
    public void assessmentIsTakenAndItsResultsShown() throws Exception {
        AppRun run = AppRun.start();
        try {
            PreviewMiracastActivity preview = run.teach(21);
            assertTrue(AppRun.click(preview.getWindow().getDecorView(), "测评"));
            AppRun.settle(300);
            assertTrue(String.join("|", AppRun.texts(preview)).contains("学习风格测评（高一1班）|参与人数|2|发布"));
            RecyclerView cards = preview.findViewById(R.id.class_recycler_view_activity);
            View card = cards.getChildAt(0);
            run.server.refused = "app/publishActivity"; // the server answers success false: nothing is published
            card.findViewById(R.id.btn_publish).performClick();
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            assertTrue(AppRun.idleUntil(() -> "发布失败!".equals(AppRun.latestToast())));
            // The refused publish leaves the button enabled, so it can be tried again.
            assertTrue(card.findViewById(R.id.btn_publish).isEnabled());
            run.server.refused = null;
            card.findViewById(R.id.btn_publish).performClick();
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            assertTrue(AppRun.idleUntil(() -> "发布成功!".equals(AppRun.latestToast())));
            // The server's record for lesson 21 now marks its first activity as published.
            assertTrue(run.rest("getClassRec?kclassRecId=21").getJSONArray("acts").getJSONObject(0).getBoolean("publish"));
            cards.getAdapter().notifyDataSetChanged(); // the cards are bound again
            AppRun.drawFrames(preview, 2);
            // Once rebound and drawn, the published card's button is disabled.
            assertFalse(cards.getChildAt(0).findViewById(R.id.btn_publish).isEnabled());

            card.findViewById(R.id.qrCode).performClick();
            AppRun.idleUntil(() -> run.followStarts() instanceof ProjectionMiracastActivity);
            Activity qr = run.front();
            assertTrue(AppRun.texts(qr).contains("学习风格测评（高一1班） 测评二维码 微信扫一扫"));
            OthersEntity shown = (OthersEntity) qr.getIntent().getSerializableExtra("othersEntity");
            // The projected QR's image is decoded to the student's answer address, which is then
            // called with one student's number and four scores.
            String student = AppRun.scan(MyApplication.appBaseUrl + shown.getThumbnailUrl());
            assertTrue(run.rest(student + "&stuNo=2024003&visual=6&auditory=5&active=4&reflective=3").has("message"));
            qr.finish();

            card.performClick();
            Activity result = run.followStarts();
            // The new answer lifts the participant count from the 2 shown on the card to 3.
            AppRun.idleUntil(() -> AppRun.texts(result).contains("参与人数 3"));
            assertTrue(AppRun.texts(result).containsAll(Arrays.asList("学习风格测评", "已结束", "学习风格测评（高一1班）",
                    "了解学生的学习风格         2024-09-01 ~ 2024-12-31")));

            result.findViewById(R.id.ave_chart).performClick(); // the class average: (7 + 5 + 6) / 3 ...
            LineChart chart = ShadowDialog.getLatestDialog().findViewById(R.id.chart1);
            // One dataset, the average alone, before any student is chosen.
            assertEquals(1, chart.getData().getDataSets().size());
            assertEquals(6f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0.01f);
            assertEquals(3f, chart.getData().getDataSets().get(0).getEntryForIndex(3).getY(), 0.01f);
            ShadowDialog.getLatestDialog().dismiss();
            SmartTable table = result.findViewById(R.id.smart_table);
            tapCell(table, 7, 0); // 张三's chart, beside the average
            // chart still refers to the view taken from the average dialog, so these checks pass
            // only when the student's chart is drawn into that same view: two datasets, with the
            // student's first value, 7, in the first.
            assertEquals(2, chart.getData().getDataSets().size());
            assertEquals(7f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0.01f);
            ShadowDialog.getLatestDialog().dismiss();

            tapCell(table, 6, 0); // 张三's report, downloaded and shown
            // The report is fetched into the app's PDF folder under this name before its popup
            // shows.
            assertTrue(AppRun.idleUntil(() -> new File(MyApplication.pdfDir, "1.0_5_51").isFile()));
            PopupWindow popup = shadowOf(result.getApplication()).getLatestPopupWindow();
            assertTrue(AppRun.idleUntil(() -> popup.isShowing()));
            assertEquals("1.0_5_51", ((TextView) popup.getContentView().findViewById(R.id.pdfView)).getText().toString());
            popup.dismiss();

            tapCell(table, 8, 0); // sent to 张三
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            TextView said = confirm.findViewById(cn.pedant.SweetAlert.R.id.content_text);
            // The dialog's content text changes in place once the send succeeds, and the server
            // then marks the first answer of activity 51 as report sent.
            assertTrue(AppRun.idleUntil(() -> "报告已发送!".equals(said.getText().toString())));
            assertTrue(run.rest("searchAssAnswers?actId=51&limit=200&offset=0").getJSONArray("items").getJSONObject(0).getBoolean("reportSent"));
        } finally {
            // Reached whether or not the steps above pass.
            run.stop();
        }
    }

    /** An assessment not yet started: nobody has answered; its QR pops up on this screen. */
    @Test
    public void assessmentNotYetStarted() throws Exception {
        AppRun run = AppRun.start();
        try {
            run.signIn();
            Intent card = new Intent(run.front(), AssessmentActivity.class);
            // Opens the results screen directly with the extras a card would pass, for activity 52
            // of record 22.
            Activity result = run.launch(AssessmentActivity.class, card.putExtra("actId", 52).putExtra("propId", 5).putExtra("kclassRecId", 22));
            assertTrue(AppRun.idleUntil(() -> AppRun.texts(result).containsAll(Arrays.asList("未开始", "参与人数 0", "暂无数据"))));
            result.findViewById(R.id.ave_chart).performClick();
            // The average chart's dialog opens even with no answers.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            result.findViewById(R.id.qr_code).performClick();
            assertTrue(AppRun.idleUntil(() -> shadowOf(result.getApplication()).getLatestPopupWindow() != null));
            ImageView qr = shadowOf(result.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qr_code_image);
            assertTrue(AppRun.idleUntil(() -> qr.getDrawable() != null));
            // The QR image is drawn to a bitmap and decoded, and it must point at activity 52's
            // student answer page.
            Bitmap code = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
            qr.draw(new Canvas(code));
            assertTrue(AppRun.scan(code).endsWith("student/assess?actId=52"));
        } finally {
            run.stop();
        }
    }
}
