/*
 * Runs the classroom tools of the chapter screen's drawer under Robolectric, in a 960 by 600 dp
 * landscape configuration, against the RestServer that AppRun starts. Before each test the app's
 * static lesson record and projector presentations are cleared, RxJava's computation work goes
 * onto a TestScheduler and its io work runs at once on the calling thread, and the teacher is
 * signed in up to the class list. A test then calls teach to load a lesson record and open
 * PreviewMiracastActivity, and tool to open a drawer panel; the live projection screens only move
 * on when tick advances the clock. Results are checked on screen, in toasts and in the server's
 * own record through serverList.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Presentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Fragments.ActivityAddScoreFragment;
import com.eldaren.weclassapp.Fragments.ActivityGroupFragment;
import com.eldaren.weclassapp.Fragments.ActivityOthersFragment;
import com.eldaren.weclassapp.Fragments.ActivityScoreFragment;
import com.eldaren.weclassapp.RemotePresention.RemoteRandomGroupPresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteRandomPresentation;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * The classroom tools of the chapter screen's drawer, run against the replacement server with
 * the teacher signed in and a lesson of its data file loaded, as the chapter list opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ClassroomToolsTest {
    /**
     * The AppRun holding the server and the launched activities; each test starts a new one in
     * signIn.
     */
    private AppRun run;
    /**
     * The chapter screen, set by teach; stop() hands it to the progress dialog cleanup.
     */
    private PreviewMiracastActivity preview;
    /** The app's timed work (the 2 s ticks of the live screens) runs when the test moves this clock. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void signIn() throws Exception {
        // These statics would otherwise carry a record or presentation over from an earlier test.
        MyApplication.setClassRecInfoEntity(null);
        MyApplication.imagePresentation = null;
        MyApplication.remoteMiracastPresentation = null;
        // Every computation scheduler is this clock, so intervals and delays fire only on
        // advanceTimeBy or triggerActions.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Trampoline runs io work synchronously on the thread that subscribes, so server calls
        // need no background thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        run = AppRun.start();
        AppRun.saveLogin("teacher", "teach123");
        run.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof ClassViewActivity));
    }

    @After
    public void stop() {
        // As the chapter screen's onDestroy does: the app-wide progress dialog goes with it.
        ProgressDialogUtils.destoryProgressDialog(preview);
        // Restores the default schedulers, or later tests would still be driven by this test's
        // clock.
        RxJavaPlugins.reset();
        run.stop();
    }

    /** The chapter screen of the lesson, its record loaded as the class screen loads it. */
    private void teach(int kclassRecId) {
        // The record is fetched first, as the class screen does before opening a chapter; the
        // chapter screen reads it from MyApplication.
        MyApplication.updateClassRec(kclassRecId);
        assertTrue(AppRun.idleUntil(() -> MyApplication.getClassRecInfoEntity() != null));
        preview = run.launch(PreviewMiracastActivity.class, new Intent().putExtra("chapterId", "63")
                .putExtra("actionBarTitle", "1.2 函数的表示").putExtra("kclassRecId", kclassRecId).putExtra("courseId", "31"));
        AppRun.settle(300);
    }

    /** Opens the drawer and taps the tool; answers the panel it shows. */
    private View tool(String name) {
        // Each grid only holds children for the items laid out, and every child whose name matches
        // is clicked; if none matches, nothing is clicked and the topmost panel still comes back.
        shadowOf(preview).clickMenuItem(R.id.action_more);
        for (int grid : new int[]{R.id.class_view, R.id.tools_view}) {
            RecyclerView tools = preview.findViewById(grid);
            for (int i = 0; i < tools.getChildCount(); i++) {
                if (((TextView) tools.getChildAt(i).findViewById(R.id.tool_name)).getText().equals(name)) {
                    tools.getChildAt(i).performClick();
                }
            }
        }
        AppRun.settle(300);
        FrameLayout panels = preview.findViewById(R.id.content_container);
        // Panels are added to this container, so the last child is the one just opened.
        return panels.getChildAt(panels.getChildCount() - 1);
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T opened(Class<T> type) {
        // followStarts moves through started activities until one of the wanted type is in front.
        assertTrue(AppRun.idleUntil(() -> type.isInstance(run.followStarts())));
        return type.cast(run.front());
    }

    /** The 2 s ticks of the live screens, then their answers. */
    private void tick(int seconds) {
        // For example, tick(6) lets three of the 2 s ticks fire; the settle then runs what they
        // posted to the main thread.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        AppRun.settle(300);
    }

    private JSONObject record(int kclassRecId) throws Exception {
        return run.rest("getClassRec?kclassRecId=" + kclassRecId);
    }

    /** A student's phone scans the QR image at the path and opens its URL with the student number. */
    private String scan(String qrPath, String stuNo) throws Exception {
        // The student number is appended to the URL scanned from the image; the answer comes back
        // as text for contains checks.
        return run.rest(AppRun.scan(MyApplication.appBaseUrl + qrPath) + "&stuNo=" + stuNo).toString();
    }

    /** Another screen lies over the live screen for a while, then it is back in front. */
    private void coveredFor(Activity screen, int seconds) {
        // The clock moves while the screen is paused, so what it shows after resuming proves it
        // caught up.
        new Instrumentation().callActivityOnPause(screen);
        tick(seconds);
        new Instrumentation().callActivityOnResume(screen);
    }

    /** Leaves the screen: the chapter screen comes back to the front. */
    private void back(Activity screen) {
        // Robolectric doesn't bring the chapter screen back by itself when another finishes, so
        // its pause and resume are called here.
        screen.finish();
        new Instrumentation().callActivityOnPause(preview);
        new Instrumentation().callActivityOnResume(preview);
        AppRun.settle(300);
    }

    private static OthersEntity projected(Activity screen) {
        return (OthersEntity) screen.getIntent().getSerializableExtra("othersEntity");
    }

    private JSONArray serverList(int kclassRecId, String key) {
        try {
            JSONObject rec = record(kclassRecId);
            // The record keeps "others" as a JSON string in a field, while the other lists are
            // real arrays; checked exceptions are wrapped so lambdas can call this.
            return key.equals("others") ? new JSONArray(rec.getString(key)) : rec.getJSONArray(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void confirm() {
        // The caller waits on the result itself; nothing settles here.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void groupsAreSavedAndAGroupsQrShowsWhoJoins() throws Exception {
        teach(21);
        View panel = tool("分组");
        // Data-file lesson 21 starts with two groups: 第1小组 with 张三 and 李四, 第2小组 with 王五.
        View plus = panel.findViewById(R.id.amount_increase);
        View minus = panel.findViewById(R.id.amount_decrease);
        plus.performClick();
        // Waits for the server to hold three groups and for plus to be enabled again before the
        // next tap.
        assertTrue(AppRun.idleUntil(() -> serverList(21, "groups").length() == 3 && plus.isEnabled()));
        // The new group has nobody in it: it goes without asking.
        minus.performClick();
        assertTrue(AppRun.idleUntil(() -> serverList(21, "groups").length() == 2 && plus.isEnabled()));
        // 第2小组 has 王五: it goes only once the teacher confirms.
        minus.performClick();
        // Cancelling keeps the group, so the count still reads 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals("2", text(panel, R.id.amount_value));
        minus.performClick();
        confirm();
        assertTrue(AppRun.idleUntil(() -> serverList(21, "groups").length() == 1));
        assertEquals(1, ((RecyclerView) panel.findViewById(R.id.class_recycler_view_group)).getAdapter().getItemCount());

        ((RecyclerView) panel.findViewById(R.id.class_recycler_view_group)).getChildAt(0).findViewById(R.id.grp_container).performClick();
        // Tapping a group card opens its QR on the projection screen, with type 70.
        ProjectionMiracastActivity screen = opened(ProjectionMiracastActivity.class);
        assertEquals(70, projected(screen).getType());
        assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("第1小组", "张三", "李四")));
        coveredFor(screen, 1);
        // While the screen is covered, 赵六 (2024004) joins 第1小组 through its QR.
        assertTrue(scan(projected(screen).getThumbnailUrl(), "2024004").contains("加入 第1小组"));
        // Once back in front, the next ticks fetch the group again; 3 is 张三, 李四 and 赵六.
        tick(6);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(screen).contains("赵六")));
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.stu_count));
    }

    @Test
    public void groupPanelFollowsTheRecordAndKeepsItsGroupsWhenASaveFails() throws Exception {
        teach(21);
        View panel = tool("分组");
        // A group is added elsewhere; the panel, back in front, shows the record fetched again.
        ArrayList<Group> groups = new ArrayList<>(MyApplication.getClassRecInfoEntity().getGroups());
        groups.add(new Group(3, "第3小组"));
        run.rest(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject?classId=2007&id=11&groups="
                + URLEncoder.encode(new Gson().toJson(groups), "UTF-8"));
        MyApplication.updateClassRec(21);
        assertTrue(AppRun.idleUntil(() -> MyApplication.getClassRecInfoEntity().getGroups().size() == 3));
        // Pause and resume make the open panel reread the record.
        new Instrumentation().callActivityOnPause(preview);
        new Instrumentation().callActivityOnResume(preview);
        assertEquals("3", text(panel, R.id.amount_value));
        // The server can't be reached: the new group goes again and the control works on.
        run.server.stop();
        View plus = panel.findViewById(R.id.amount_increase);
        plus.performClick();
        // The failed save takes the new group back and enables plus again, so the count stays 3.
        assertTrue(AppRun.idleUntil(plus::isEnabled));
        assertEquals("3", text(panel, R.id.amount_value));
        assertEquals(3, ((RecyclerView) panel.findViewById(R.id.class_recycler_view_group)).getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts are as wide as on a device
    public void randomPickAndAddScoreGivePointsByStudentNumber() throws Exception {
        teach(21);
        View random = tool("随机提问");
        // The first tap starts the roll and the second stops it on a student.
        random.findViewById(R.id.startRandomSingle).performClick();
        random.findViewById(R.id.startRandomSingle).performClick();
        String picked = text(random, R.id.studentInfo);
        // Lesson 21's signed students are 张三 and 李四, so the pick is one of them, number then name.
        assertTrue(picked, Arrays.asList("2024001\n张三", "2024002\n李四").contains(picked));
        ((android.widget.NumberPicker) random.findViewById(R.id.studentScore)).setValue(3);
        random.findViewById(R.id.add_stu_score).performClick();
        // The toast names the picked student: the text after the line break.
        assertTrue(AppRun.idleUntil(() -> ("加分成功: " + picked.split("\n")[1] + " +3").equals(AppRun.latestToast())));
        // Switches the panel to picking a group.
        random.findViewById(R.id.random_group).performClick();
        random.findViewById(R.id.startRandomGroup).performClick();
        random.findViewById(R.id.startRandomGroup).performClick();
        assertTrue(Arrays.asList("第1小组", "第2小组").contains(text(random, R.id.groupInfo)));
        random.findViewById(R.id.back_main).performClick();
        // The same panel view is opened again, so random still refers to it; nobody is picked yet,
        // so scoring is off.
        tool("随机提问"); // reopened with the lesson's list, it shows no student to score
        assertFalse(random.findViewById(R.id.add_stu_score).isEnabled());
        random.findViewById(R.id.back_main).performClick();

        View add = tool("加分");
        android.widget.ImageView qr = add.findViewById(R.id.qrcode_image);
        assertTrue(AppRun.idleUntil(() -> qr.getDrawable() != null));
        add.findViewById(R.id.score_team).performClick();
        // Score_team shows the team scoring rule: speaker +3, other members +1.
        assertTrue(AppRun.idleUntil(() -> text(add, R.id.teamText).equals("演讲者 +3 ，小组其他成员 +1")));
        View team = add.findViewById(R.id.teamText);
        // Checks on screen that the rule text lies wholly left of the QR and that both fit inside
        // the panel's width.
        assertTrue(AppRun.idleUntil(() -> { // both seen whole, side by side in the panel
            int[] panel = new int[2], text = new int[2], code = new int[2];
            add.getLocationOnScreen(panel);
            team.getLocationOnScreen(text);
            qr.getLocationOnScreen(code);
            return panel[0] <= text[0] && text[0] + team.getWidth() <= code[0] && code[0] + qr.getWidth() <= panel[0] + add.getWidth();
        }));
        // Score_num switches to scoring by typed student number.
        add.findViewById(R.id.score_num).performClick();
        ((TextView) add.findViewById(R.id.student_num)).setText("2024099");
        add.findViewById(R.id.stu_add_score).performClick();
        assertTrue(AppRun.idleUntil(() -> "加分失败: 学号不存在: 2024099".equals(AppRun.latestToast())));
        // After the failure the button is enabled again for another try.
        assertTrue(add.findViewById(R.id.stu_add_score).isEnabled());
        ((TextView) add.findViewById(R.id.student_num)).setText("2024005");
        ((android.widget.NumberPicker) add.findViewById(R.id.num_amount)).setValue(5);
        add.findViewById(R.id.stu_add_score).performClick();
        assertTrue(AppRun.idleUntil(() -> "加分成功: 孙七 +5".equals(AppRun.latestToast())));
        // The record's scores object, under key "5", now holds 5 in score4.
        assertEquals(5, new JSONObject(record(21).getString("scores")).getJSONObject("5").getInt("score4"));

        // The lesson screen ends while group names roll: the rolling ends with it.
        tool("随机提问");
        random.findViewById(R.id.startRandomGroup).performClick();
        // Lets the group roll start before the screen goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        new Instrumentation().callActivityOnDestroy(preview);
        // Removing the window as well leaves no view attached, as on a device once the activity is
        // gone.
        preview.getWindowManager().removeViewImmediate(preview.getWindow().getDecorView());
        String shown = text(random, R.id.groupInfo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With the screen destroyed, 300 ms more must not change the shown group: the roll stopped
        // with it.
        assertEquals(shown, text(random, R.id.groupInfo));
    }

    @Test
    public void addScoreQrAnswerWithoutItsImageClosesTheLoadingDialog() throws Exception {
        teach(21);
        // The server answers getAddScoreQR without an image path.
        run.server.refused = "getAddScoreQR"; // the QR call is answered without an image path
        tool("加分");
        assertTrue(AppRun.idleUntil(() -> "数据加载失败".equals(AppRun.latestToast())));
        // The loading dialog opened for the QR must be closed after the failure.
        assertFalse(ProgressDialogUtils.getSweetAlertDialog(preview).isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no photo decodes to nothing
    public void classShareOpensDeletesAndAddsAPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the app's FileProvider authority, so content URIs it hands out resolve in the
        // test.
        ProviderInfo files = new ProviderInfo();
        files.authority = "com.eldaren.weclassapp.fileprovider";
        files.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(files);
        // The board picture is still here from an earlier lesson; the other two are downloaded.
        File board = new File(MyApplication.bunchDir, "board.png");
        board.getParentFile().mkdirs();
        // Copied before the lesson loads, so the app finds board.png present and fetches only the
        // other two files.
        Files.copy(new File("stubs/server/files/board.png").toPath(), board.toPath());
        teach(21);
        View share = tool("课堂分享");
        RecyclerView cards = share.findViewById(R.id.class_recycler_view_courseware);
        File audio = new File(MyApplication.bunchDir, "reading.wav");
        // Waits until the audio file has data and the latest alert dialog, the download one, has
        // closed.
        assertTrue(AppRun.idleUntil(() -> audio.length() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing()));

        // The third card is deleted after confirming; the server and the list then both hold two.
        cards.getChildAt(2).findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(AppRun.idleUntil(() -> serverList(21, "others").length() == 2 && cards.getAdapter().getItemCount() == 2));
        // Each downloaded file went on its own item, the lesson's copy of the list shows.
        JSONArray kept = new JSONArray(MyApplication.getClassRecInfoEntity().getOthers());
        // The board file was already present, so its item got no localFileId; the downloaded
        // audio's item got its local path.
        assertFalse(kept.getJSONObject(0).has("localFileId"));
        assertEquals(audio.getPath(), kept.getJSONObject(1).getString("localFileId"));

        cards.getChildAt(0).performClick();
        // The picture opens in ScreenActivity, showing the local copy.
        ScreenActivity viewer = opened(ScreenActivity.class);
        assertEquals(board.getPath(), projected(viewer).getLocalFileId());
        back(viewer);
        cards.getChildAt(1).performClick();
        // The audio opens in MediaActivity, again from the local copy.
        assertEquals(audio.getPath(), projected(opened(MediaActivity.class)).getLocalFileId());
        back(run.front());

        // The camera refused for good: the app offers its settings page, where the user grants it.
        share.findViewById(R.id.take_photo).performClick();
        Activity request = opened(PermissionUtils.PermissionActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // The camera is refused; the app then shows a dialog whose positive button leads to its
        // settings page.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.settle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Granted on the settings page, the camera can be used on the next tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera app answers the app's request with its photo.
        share.findViewById(R.id.take_photo).performClick();
        AppRun.takePhoto(preview);
        // Runs the work now due on the test clock, which uploads the photo.
        clock.triggerActions();
        assertTrue(AppRun.idleUntil(() -> serverList(21, "others").length() == 3));
        JSONObject photo = serverList(21, "others").getJSONObject(2);
        // The upload adds a type 10 item named as a .jpg.
        assertEquals(10, photo.getInt("type"));
        assertTrue(photo.getString("name").endsWith(".jpg"));
        share.findViewById(R.id.refresh_share).performClick();
        // After a refresh the new photo is downloaded under its fileId.
        File photoFile = new File(MyApplication.bunchDir, photo.getString("fileId"));
        assertTrue(AppRun.idleUntil(() -> cards.getAdapter().getItemCount() == 3 && photoFile.exists()));

        // The camera leaves a file that is no photo, then the upload fails: the button is there for the next photo.
        View takePhoto = share.findViewById(R.id.take_photo);
        takePhoto.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(preview).getNextStartedActivityForResult();
        try (java.io.OutputStream out = preview.getContentResolver().openOutputStream(
                camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            out.write("no photo".getBytes());
        }
        shadowOf(preview).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        clock.triggerActions();
        AppRun.settle(300);
        // The failed decode must leave take_photo enabled.
        assertTrue(takePhoto.isEnabled());
        run.server.stop();
        takePhoto.performClick();
        AppRun.takePhoto(preview);
        clock.triggerActions();
        // With the server stopped the upload fails, and take_photo is enabled again.
        assertTrue(AppRun.idleUntil(takePhoto::isEnabled));
    }

    @Test
    public void scoreStatisticsShowTheLessonsScoresAndProjectThem() throws Exception {
        // 张三 speaks for 第1小组 with the team score QR: +3 for him, +1 for 李四.
        run.rest(run.server.baseUrl() + "student/score?kclassRecId=21&scoreType=2&scoreLevel=speaker&stuNo=2024001");
        teach(21);
        View scores = tool("记分统计");
        scores.findViewById(R.id.share_screen).performClick();
        ProjectionMiracastActivity table = opened(ProjectionMiracastActivity.class);
        // The score table is projected with type 50, one row per student, five in lesson 21.
        assertEquals(50, projected(table).getType());
        JSONArray rows = new JSONArray(new Gson().toJson(projected(table).getData()));
        assertEquals(5, rows.length());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("stuName").equals("张三")) {
                // signed in 1, own points 2, group 3, quiz 2, homework 1
                assertEquals(Arrays.asList(1, 2, 3, 2, 1, 9), Arrays.asList(row.getInt("score0"), row.getInt("score4"),
                        row.getInt("score2"), row.getInt("score5"), row.getInt("score3"), row.getInt("totalScore")));
            }
        }
        back(table);

        scores.findViewById(R.id.score_team).performClick();
        AppRun.settle(300);
        BarChart chart = scores.findViewById(R.id.bar_chart);
        assertEquals("第1小组", chart.getXAxis().getLabel(0));
        // 第1小组 totals 4 (3 + 1) and 第2小组 0.
        assertEquals(4f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(0f, chart.getData().getDataSets().get(0).getEntryForIndex(1).getY(), 0f);
        scores.findViewById(R.id.share_screen).performClick();
        ProjectionMiracastActivity bars = opened(ProjectionMiracastActivity.class);
        // The bar chart is projected with type 40; its first group carries 4 as hits.
        assertEquals(40, projected(bars).getType());
        assertEquals(4, projected(bars).getChild().getSubItems().get(0).getHits());
    }

    @Test
    public void whiteboardDrawingIsAttachedToTheLesson() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        teach(21);
        tool("白板");
        android.support.v4.app.Fragment board = preview.getSupportFragmentManager().findFragmentByTag("whiteBoard");
        // The whiteboard fills the screen, so the action bar is hidden while it shows.
        assertTrue(board.isVisible());
        assertFalse(preview.getSupportActionBar().isShowing());
        ViewGroup root = (ViewGroup) board.getView();
        long t = SystemClock.uptimeMillis();
        // A stroke from (100, 100) to (300, 200) on the drawing view, the board's first child.
        root.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        root.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 200, 0));
        root.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 200, 0));
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        // The first button saves the drawing to the lesson, a fourth item after the three in the
        // data file.
        buttons.getChildAt(0).performClick();
        assertTrue(AppRun.idleUntil(() -> serverList(21, "others").length() == 4));
        assertTrue(serverList(21, "others").getJSONObject(3).getString("name").startsWith("whiteboard_"));
        // The second button closes the board: the action bar comes back and the fragment is
        // hidden.
        buttons.getChildAt(1).performClick();
        AppRun.settle(300);
        assertTrue(preview.getSupportActionBar().isShowing());
        assertTrue(board.isHidden());
    }

    /** The address the image view's QR was loaded from (the server gives one address to one QR text). */
    private static String loaded(android.widget.ImageView image) {
        try {
            // Reads the private model field of the object kept in the view's tag by whatever
            // loaded the image.
            java.lang.reflect.Field model = image.getTag().getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(image.getTag()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void dialogVersionsWorkWithTheArgumentsTheyRead() throws Exception {
        teach(21);
        ClassRecInfoEntity rec = MyApplication.getClassRecInfoEntity();
        Bundle args = new Bundle();
        args.putInt("kclassRecId", 21);
        args.putInt("kclassId", 11);
        // The arguments are taken from the loaded lesson record, as the dialogs expect to read
        // them.
        args.putString("scores", rec.getScores());
        args.putString("scoreConfig", rec.getScoreConfig());
        args.putParcelableArrayList("signedStudents", rec.getSignedStudents());
        args.putParcelableArrayList("unSignedStudents", rec.getUnSignedStudents());
        args.putParcelableArrayList("groups", rec.getGroups());

        // The score dialog's two pages are framework fragments of its own.
        ActivityScoreFragment scores = new ActivityScoreFragment();
        scores.setArguments(args);
        // The score dialog uses the framework FragmentManager; the others below use the support
        // one.
        scores.show(preview.getFragmentManager(), "scores");
        AppRun.settle(300);
        scores.getView().findViewById(R.id.share_screen).performClick();
        ProjectionMiracastActivity table = opened(ProjectionMiracastActivity.class);
        assertEquals(5, ((List<?>) projected(table).getData()).size());
        back(table);
        ((ViewPager) scores.getView().findViewById(R.id.score_pager)).setCurrentItem(1);
        scores.getView().findViewById(R.id.share_screen).performClick();
        ProjectionMiracastActivity bars = opened(ProjectionMiracastActivity.class);
        assertEquals(2, projected(bars).getChild().getSubItems().size());
        back(bars);
        scores.dismiss();

        ActivityAddScoreFragment add = new ActivityAddScoreFragment();
        add.setArguments(args);
        add.show(preview.getSupportFragmentManager(), "add");
        AppRun.settle(300);
        assertEquals("演讲者 +3 ，小组其他成员 +1", text(add.getView(), R.id.teamText));
        android.widget.ImageView qr = add.getView().findViewById(R.id.qrcode_image);
        assertTrue(AppRun.idleUntil(() -> qr.getDrawable() != null));
        // The teacher picks 4 points, looks at the team QR and comes back to the QR for 4 points.
        String one = loaded(qr);
        android.widget.NumberPicker points = add.getView().findViewById(R.id.score_picker);
        points.setValue(4);
        // setValue doesn't fire the change listener, so it is called here with the old and new
        // values.
        shadowOf(points).getOnValueChangeListener().onValueChange(points, 1, 4);
        assertTrue(AppRun.idleUntil(() -> !loaded(qr).equals(one)));
        String four = loaded(qr);
        add.getView().findViewById(R.id.score_team).performClick();
        assertTrue(AppRun.idleUntil(() -> !loaded(qr).equals(four)));
        String team = loaded(qr);
        add.getView().findViewById(R.id.score_single).performClick();
        assertTrue(AppRun.idleUntil(() -> !loaded(qr).equals(team)));
        // Back on single scoring with 4 points, the server gives the same address it gave for 4
        // points before.
        assertEquals(four, loaded(qr));
        add.getView().findViewById(R.id.score_num).performClick();
        assertTrue(add.getView().findViewById(R.id.stu_add_score).isEnabled());
        add.dismiss();
        // Closed before its QR arrives: the QR's answer loads nothing and takes the loading dialog away.
        ActivityAddScoreFragment closed = new ActivityAddScoreFragment();
        closed.setArguments(args);
        // Holding the server's monitor while the dialog opens and closes, so the QR answer only
        // comes after the dismiss.
        synchronized (run.server) { // the server answers once the dialog is closed
            closed.show(preview.getSupportFragmentManager(), "closed");
            preview.getSupportFragmentManager().executePendingTransactions();
            closed.dismiss();
            preview.getSupportFragmentManager().executePendingTransactions();
        }
        AppRun.settle(500);
        // The late answer must still close the loading dialog.
        assertFalse(ProgressDialogUtils.getSweetAlertDialog(preview).isShowing());

        // Opened without a list of its own, the others dialog puts a photo in an empty one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityOthersFragment others = new ActivityOthersFragment();
        others.setArguments(args);
        others.show(preview.getSupportFragmentManager(), "others");
        AppRun.settle(300);
        others.getView().findViewById(R.id.take_photo).performClick();
        AppRun.takePhoto(preview);
        RecyclerView photos = others.getView().findViewById(R.id.class_recycler_view_courseware);
        // The arguments hold no others list, so the photo is the only item.
        assertTrue(AppRun.idleUntil(() -> photos.getAdapter().getItemCount() == 1));
        others.dismiss();

        // A group's QR screen follows this lesson's record.
        ActivityGroupFragment groups = new ActivityGroupFragment();
        groups.setArguments(args);
        groups.show(preview.getSupportFragmentManager(), "groups");
        AppRun.settle(300);
        RecyclerView cards = groups.getView().findViewById(R.id.class_recycler_view_group);
        int[] inserted = {-1};
        // Records where the adapter inserts, to see the new group's card placed after the existing
        // two.
        cards.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        groups.getView().findViewById(R.id.amount_increase).performClick();
        assertTrue(AppRun.idleUntil(() -> serverList(21, "groups").length() == 3 && inserted[0] >= 0));
        assertEquals(2, inserted[0]); // the third card
        cards.getChildAt(0).findViewById(R.id.grp_container).performClick();
        ProjectionMiracastActivity groupQr = opened(ProjectionMiracastActivity.class);
        // The group's QR screen carries the lesson's kclassRecId, 21 here.
        assertEquals(21, projected(groupQr).getKclassRecId());
        back(groupQr);
        // A fourth group the server cannot save is taken back.
        run.server.stop();
        groups.getView().findViewById(R.id.amount_increase).performClick();
        // With the server stopped, the fourth group is taken back: the count reads 3 again.
        assertTrue(AppRun.idleUntil(() -> text(groups.getView(), R.id.amount_value).equals("3")));
        assertEquals(3, cards.getAdapter().getItemCount());
    }

    @Test
    public void signInScreenFollowsStudentsSigningThroughItsQr() throws Exception {
        teach(21);
        View attend = tool("签到");
        // Lesson 21 has 5 students, 2 signed and 3 not.
        assertEquals(Arrays.asList("5", "2", "3"), Arrays.asList(text(attend, R.id.total_stu),
                text(attend, R.id.signed_stu), text(attend, R.id.unsigned_stu)));
        attend.findViewById(R.id.start_sign).performClick();
        ProjectionMiracastActivity screen = opened(ProjectionMiracastActivity.class);
        // The sign-in QR is projected with type 60, listing the unsigned students.
        assertEquals(60, projected(screen).getType());
        assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("未签到 (3)", "王五", "赵六", "孙七")));

        // The live screen goes on once it is back in front.
        coveredFor(screen, 1);
        // While covered, 王五 (2024003) signs in through the QR.
        assertTrue(scan(projected(screen).getThumbnailUrl(), "2024003").contains("已签到"));
        tick(6);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(screen).contains("未签到 (2)")));
        assertFalse(AppRun.texts(screen).contains("王五"));
        // The QR and its code are renewed before they expire.
        String code = text(screen.getWindow().getDecorView(), R.id.verifyCode);
        // 18 s more, nine ticks, must bring a new verification code.
        tick(18);
        assertTrue(AppRun.idleUntil(() -> !text(screen.getWindow().getDecorView(), R.id.verifyCode).equals(code)));

        back(screen);
        // Back on the panel the counts follow the record: 3 signed, 2 not.
        assertEquals(Arrays.asList("3", "2"), Arrays.asList(text(attend, R.id.signed_stu), text(attend, R.id.unsigned_stu)));
    }

    /** The page in the middle of the projector's roll, once it has come to rest. */
    private static String shownOn(Class<? extends Presentation> type) {
        Presentation projector = null;
        // Takes the last shown presentation of the type.
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) projector = (Presentation) dialog;
        }
        // Lets the roll animation come to rest before the pages are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) ((ViewGroup) projector.findViewById(R.id.ultra_viewpager)).getChildAt(0);
        // computeScroll finishes any scroll still under way, so scrollX is the final offset.
        pager.computeScroll();
        String shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the scroll offset is the one in view; null if none
            // matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = ((TextView) pager.getChildAt(i)).getText().toString();
        }
        return shown;
    }

    @Test
    public void randomPickOnTheProjectorWaitsForSignedStudents() throws Exception {
        // An external display lets the app show its presentations on the projector.
        ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        teach(22);
        View random = tool("随机提问");
        // Lesson 22 has no signed students, so there is nobody to pick and the button is off.
        assertEquals("当前没有签到学生！", text(random, R.id.studentInfo));
        assertFalse(random.findViewById(R.id.startRandomSingle).isEnabled());
        random.findViewById(R.id.back_main).performClick();

        View attend = tool("签到");
        attend.findViewById(R.id.start_sign).performClick();
        ProjectionMiracastActivity screen = opened(ProjectionMiracastActivity.class);
        scan(projected(screen).getThumbnailUrl(), "2024004");
        back(screen);
        attend.findViewById(R.id.back_main).performClick();
        MyApplication.updateClassRec(22);
        // The record is fetched again until it lists the one student who signed.
        assertTrue(AppRun.idleUntil(() -> MyApplication.getClassRecInfoEntity().getSignedStudents().size() == 1));

        tool("随机提问");
        assertTrue(random.findViewById(R.id.startRandomSingle).isEnabled());
        random.findViewById(R.id.startRandomSingle).performClick();
        random.findViewById(R.id.startRandomSingle).performClick();
        // With one signed student the pick can only be 赵六 (2024004).
        assertEquals("2024004\n赵六", text(random, R.id.studentInfo));
        // The projector shows the same pick as the tablet.
        assertEquals("2024004\n赵六", shownOn(RemoteRandomPresentation.class));
        random.findViewById(R.id.random_group).performClick();
        random.findViewById(R.id.startRandomGroup).performClick();
        random.findViewById(R.id.startRandomGroup).performClick();
        assertEquals(text(random, R.id.groupInfo), shownOn(RemoteRandomGroupPresentation.class));
    }
}
