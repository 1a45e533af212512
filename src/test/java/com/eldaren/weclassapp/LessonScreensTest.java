/*
 * Launches the class screen, the lesson's screen and the course-structure screen under Robolectric
 * against the server that AppRun starts. Before each test a session is signed in, and after each
 * test the run is stopped and the progress dialog helper is reset. Each test waits for visible
 * texts through AppRun.idleUntil, then taps views, menu items or dialog buttons and checks the
 * intents the screens start or what the server holds afterwards. Several tests change the server
 * mid-way by setting run.server.refused to a call name, stopping the server, or holding its
 * monitor, to show how the screens behave when calls fail or answer late.
 */
package com.eldaren.weclassapp;

import static com.eldaren.weclassapp.ClassDetailTest.signIn;
import static com.eldaren.weclassapp.ClassDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.weclassapp.Adapter.ReadyQuestionListAdapter;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Fragments.PapervoteFragment;
import com.eldaren.weclassapp.Fragments.CourseStructureFragment;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * The screens that Android starts by their manifest entries: ClassViewActivityZero, the lesson's
 * tabs in ClassViewActivityOne and CourseStructureActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class LessonScreensTest {
    /**
     * Created in start and stopped in stop, so each test gets its own AppRun.
     */
    private AppRun run;

    @Before
    public void start() throws Exception {
        run = AppRun.start();
        signIn(run);
    }

    @After
    public void stop() {
        run.stop();
        // Tests assert on the isShowing state of this helper's dialog, so the helper is reset
        // after every test as well.
        ProgressDialogUtils.destoryProgressDialog(null);
    }

    /** The lesson's screen as ClassViewActivityZero starts it, once its first tab shows. */
    private ClassViewActivityOne openLesson(int kclassRecId) {
        // The class id is fixed at "11" and only the record id varies. Waiting for 原作者 王老师 marks
        // the first tab as loaded, so callers can switch tabs at once.
        ClassViewActivityOne one = run.launch(ClassViewActivityOne.class, new Intent()
                .putExtra("kclassRecId", kclassRecId).putExtra("kclassId", "11"));
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(one).contains("原作者 王老师")));
        return one;
    }

    /**
     * The title is passed as the assertion message, so a failed wait names the tab whose panel did
     * not appear.
     */
    private static void tapTab(Activity activity, String title, String shown) {
        tap(activity, title);
        assertTrue(title, AppRun.idleUntil(() -> AppRun.texts(activity).contains(shown)));
    }

    @Test
    public void zeroListsTheClassAndItsLessonRowsOpenTheirLessons() throws Exception {
        ClassViewActivityZero zero = run.launch(ClassViewActivityZero.class, new Intent().putExtra("kclassId", "11"));
        // Class 11's name, teacher, count 5, time and both lessons must all be shown before any
        // tap is made.
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(zero).containsAll(Arrays.asList("高一（1）班", "王老师", "5",
                "2024-09-04 08:00:00", "数学 必修一", "物理 必修一"))));
        // Tapping a lesson row only shows a toast; the row's btn_prepare_class is what opens a
        // lesson.
        tap(zero, "数学 必修一");
        assertEquals("请在课程计划中查看课件", AppRun.latestToast());

        ListView lessons = zero.findViewById(R.id.class_plan_list);
        // Row 1 maps to record 22, so the started intent carries kclassRecId 22 along with the
        // class id "11" that was passed in.
        lessons.getChildAt(1).findViewById(R.id.btn_prepare_class).performClick();
        Intent lesson = shadowOf(zero).getNextStartedActivity();
        assertEquals(ClassViewActivityOne.class.getName(), lesson.getComponent().getClassName());
        assertEquals(22, lesson.getIntExtra("kclassRecId", 0));
        assertEquals("11", lesson.getStringExtra("kclassId"));
        // a row the list hands back for another lesson opens that lesson
        lessons.getAdapter().getView(1, lessons.getChildAt(0), lessons).findViewById(R.id.btn_prepare_class).performClick();
        assertEquals(22, shadowOf(zero).getNextStartedActivity().getIntExtra("kclassRecId", 0));

        zero.findViewById(R.id.class_qr_code).performClick();
        OthersEntity qr = (OthersEntity) shadowOf(zero).getNextStartedActivity().getSerializableExtra("othersEntity");
        assertEquals(10, qr.getType());
        assertTrue(qr.getThumbnailUrl().length() > 0);
    }

    /** The projector's screen made by the class's or the lesson's screen closes with it. */
    @Test
    public void theProjectorScreenGoesWithTheScreenThatMadeIt() throws Exception {
        // The static field is cleared first so that the check after setup sees a presentation made
        // by this screen. The external display gives that presentation a display to show on.
        MyApplication.imagePresentation = null;
        ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        closesItsProjectorScreen(Robolectric.buildActivity(ClassViewActivityZero.class, new Intent().putExtra("kclassId", "11")), "高一（1）班");
        closesItsProjectorScreen(Robolectric.buildActivity(ClassViewActivityOne.class,
                new Intent().putExtra("kclassRecId", 21).putExtra("kclassId", "11")), "原作者 王老师");
    }

    /**
     * The screen is driven through its lifecycle by hand rather than through run.launch, so the
     * test can destroy it. After destroy, the presentation must no longer be showing and
     * MyApplication.imagePresentation must be null.
     */
    private static void closesItsProjectorScreen(ActivityController<?> screen, String loaded) {
        screen.setup();
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(screen.get()).contains(loaded)));
        Presentation shown = MyApplication.imagePresentation;
        assertTrue(shown.isShowing());
        screen.pause().stop().destroy();
        assertFalse(shown.isShowing());
        assertEquals(null, MyApplication.imagePresentation);
    }

    @Test
    public void eachTabShowsItsOwnPanelBeforeAndAfterTheLessonBegins() throws Exception {
        ClassViewActivityOne one = openLesson(21);
        // titles and shown are paired by index. The loop runs i from 1 to 7 and uses i % 7, so it
        // visits tabs 1 to 6 and then wraps to tab 0 last. For example, i=1 taps 当堂测验 and checks
        // that 原作者 王老师 is gone, and i=7 taps 课件 and checks that 个人 is gone.
        List<String> titles = Arrays.asList("课件", "当堂测验", "课后作业", "测评", "分组", "其他资料", "记分统计");
        List<String> shown = Arrays.asList("原作者 王老师", "新建投票", "课后作业一", "学习风格测评（高一1班）", "小组数量", "拍照上传", "个人");
        // Before class_begin is chosen, the 签到详情 tab does not exist.
        assertFalse(AppRun.texts(one).contains("签到详情"));
        for (int i = 1; i <= titles.size(); i++) {
            tapTab(one, titles.get(i % titles.size()), shown.get(i % titles.size()));
            assertFalse(AppRun.texts(one).contains(shown.get(i - 1)));
        }
        // the groups' join QR polls this lesson's record
        tapTab(one, "分组", "第1小组");
        tap(one, "第1小组");
        // Tapping a group starts an activity whose OthersEntity carries 21, the record id of the
        // lesson opened above.
        assertTrue(AppRun.idleUntil(() -> shadowOf(one).peekNextStartedActivity() != null));
        assertEquals(21, ((OthersEntity) shadowOf(one).getNextStartedActivity().getSerializableExtra("othersEntity")).getKclassRecId());

        // After class_begin the sign-in tab appears while the courseware panel stays on screen.
        // The tab switches that follow check that each panel replaces the one before it.
        shadowOf(one).clickMenuItem(R.id.class_begin);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(one).contains("签到详情")));
        assertTrue(AppRun.texts(one).contains("原作者 王老师"));
        tapTab(one, "签到详情", "已签到（2）");
        tapTab(one, "课后作业", "课后作业一");
        tapTab(one, "记分统计", "个人");
        assertFalse(AppRun.texts(one).contains("课后作业一"));
        tapTab(one, "其他资料", "拍照上传");
        assertFalse(AppRun.texts(one).contains("个人"));

        // an ended lesson opens on its sign-in panel too
        ClassViewActivityOne ended = run.launch(ClassViewActivityOne.class, new Intent().putExtra("kclassRecId", 23).putExtra("kclassId", "12"));
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(ended).contains("未签到（1）")));
        // On the ended lesson's courseware tab, tapping the lesson title starts an activity whose
        // actionBarTitle is that title.
        tapTab(ended, "课件", "物理 必修一");
        tap(ended, "物理 必修一");
        assertEquals("物理 必修一", shadowOf(ended).getNextStartedActivity().getStringExtra("actionBarTitle"));
    }

    @Test
    public void theGroupsTabKeepsItsGroupsWhenARemovalIsCancelledOrNotSaved() throws Exception {
        ClassViewActivityOne one = openLesson(21);
        tapTab(one, "分组", "第1小组");
        // amount_value holds the group count, 2 here, and it must still read 2 after both the
        // cancelled removal and the unsaved one.
        TextView amount = one.findViewById(R.id.amount_value);
        // 第2小组 has 王五: the teacher cancels its removal
        one.findViewById(R.id.amount_decrease).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals("2", amount.getText().toString());
        // the removal is confirmed, but the server cannot save it
        run.server.stop();
        one.findViewById(R.id.amount_decrease).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Waiting instead of asserting at once lets the failed save be handled first. The recycler
        // must then still hold two groups.
        assertTrue(AppRun.idleUntil(() -> amount.getText().toString().equals("2")));
        assertEquals(2, ((RecyclerView) one.findViewById(R.id.class_recycler_view_group)).getAdapter().getItemCount());
    }

    @Test
    public void aSignInQrAnsweredAfterTheLessonIsLeftOpensNothing() {
        // Built directly rather than through run.launch, so the test decides when the screen is
        // destroyed.
        ActivityController<ClassViewActivityOne> lesson = Robolectric.buildActivity(ClassViewActivityOne.class,
                new Intent().putExtra("kclassRecId", 23).putExtra("kclassId", "12")).setup();
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(lesson.get()).contains("未签到（1）")));
        while (shadowOf(lesson.get()).getNextStartedActivity() != null) ;
        synchronized (run.server) { // the server answers once the lesson is left
            lesson.get().findViewById(R.id.sign_in_class).performClick();
            lesson.pause().stop().destroy();
        }
        // Once the monitor is released the server can answer. settle(500) gives that answer time
        // to reach the destroyed screen before the check that nothing was started.
        AppRun.settle(500);
        assertEquals(null, shadowOf(lesson.get()).getNextStartedActivity());
    }

    @Test
    public void menuBeginsRefreshesAndReturnsToTheChapterAndTheRecordIsCachedOffline() throws Exception {
        ClassViewActivityOne one = openLesson(21);
        shadowOf(one).clickMenuItem(R.id.class_begin);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(one).contains("签到详情")));
        assertFalse(AppRun.texts(one).contains("开课"));
        tapTab(one, "签到详情", "已签到（2）");

        // a student signs in with a sign-in code; refresh shows it on the same tab
        String code = run.rest("signStudents?imgSize=200&kclassRecId=21").getString("verifyCode");
        // The verifyCode comes from signStudents and is sent for student 2024003, which raises the
        // signed-in count from 2 to 3.
        run.rest(run.server.baseUrl() + "student/sign?kclassRecId=21&code=" + code + "&stuNo=2024003");
        shadowOf(one).clickMenuItem(R.id.refresh);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(one).contains("已签到（3）")));

        // With an empty chapter id, class_return shows the noClass toast. With chapter 62 it
        // starts PreviewMiracastActivity for a result, with request code 3 and that chapter id.
        MyApplication.setCurrentChapterId("");
        shadowOf(one).clickMenuItem(R.id.class_return);
        assertEquals(one.getString(R.string.noClass), AppRun.latestToast());
        MyApplication.setCurrentChapterId("62");
        shadowOf(one).clickMenuItem(R.id.class_return);
        org.robolectric.shadows.ShadowActivity.IntentForResult preview = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(PreviewMiracastActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals("62", preview.intent.getStringExtra("chapterId"));
        assertEquals(3, preview.requestCode);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is reported, and the screen launched next has no kclassId extra. The
        // test expects it to show the record kept from the earlier loads, including the sign-in
        // count of 3 reached above.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ClassViewActivityOne offline = run.launch(ClassViewActivityOne.class, new Intent().putExtra("kclassRecId", 21));
        AppRun.settle(300);
        assertTrue(AppRun.texts(offline).containsAll(Arrays.asList("签到详情", "第1课 函数的概念", "已签到（3）")));
    }

    @Test
    public void aNewVoteWithANewQuestionIsBoundToTheLesson() throws Exception {
        run.server.refused = "getQuizResult"; // the votes' results are declined: the panel is not left loading
        ClassViewActivityOne one = openLesson(21);
        tapTab(one, "当堂测验", "新建投票");
        // The refusal is lifted only after the panel's progress dialog has gone, so creating the
        // vote below reaches the server.
        assertTrue(AppRun.idleUntil(() -> !ProgressDialogUtils.getSweetAlertDialog(one).isShowing()));
        run.server.refused = null;
        tap(one, "新建投票");
        AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) vote.findViewById(R.id.vote_name)).setText("函数喜好");
        ((EditText) vote.findViewById(R.id.vote_director)).setText("选一个");
        ((EditText) vote.findViewById(R.id.vote_label)).setText("函数");

        // create_question opens a second dialog over the vote dialog, and getLatestAlertDialog
        // then returns that one.
        vote.findViewById(R.id.create_question).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) question.findViewById(R.id.vote_question)).setText("最喜欢的函数");
        // Two option rows are added. findViewWithTag returns the first match, so the text and the
        // photo both go to the first row.
        question.findViewById(R.id.create_option).performClick();
        question.findViewById(R.id.create_option).performClick();
        ((EditText) question.findViewById(R.id.vote_view).findViewWithTag("optionText")).setText("一次函数");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        question.findViewById(R.id.vote_view).findViewWithTag("photo").performClick();
        AppRun.takePhoto(one);
        View image = question.findViewById(R.id.vote_view).findViewById(R.id.optionImage);
        // The option image's tag becomes non-null once the upload has given it an id, and the
        // options JSON later embeds that id as imageUrl.
        assertTrue(AppRun.idleUntil(() -> image.getTag() != null));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView questions = vote.findViewById(R.id.ready_question_list);
        assertTrue(AppRun.idleUntil(() -> questions.getAdapter().getCount() == 1));

        // The question is edited through a freshly built row view. Saving must show 编辑试题成功, and
        // the first option's JSON must begin with desc [图片] and the imageUrl taken from the tag.
        questions.getAdapter().getView(0, null, questions).findViewById(R.id.btn_edit).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.vote_question)).setText("最常用的函数");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> "编辑试题成功".equals(AppRun.latestToast())));
        String options = ((ReadyQuestionListAdapter) questions.getAdapter()).getQuestionEntities().get(0).getOptions();
        assertTrue(options, options.startsWith("[{\"desc\":\"[图片]\",\"imageUrl\":\"" + image.getTag() + "\""));

        // Once saved, the new vote is listed on the tab beside the existing 学习方式投票.
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(one).contains("函数喜好")));
        assertTrue(AppRun.texts(one).contains("学习方式投票"));
        // the camera answers once the app was recreated, when no option row waits for its photo
        one.getSupportFragmentManager().getFragments().stream().filter(tab -> tab instanceof PapervoteFragment)
                .findFirst().get().onActivityResult(1111, Activity.RESULT_OK, new Intent());

        tap(one, "新建投票"); // a vote the server declines to save says so
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) declined.findViewById(R.id.vote_name)).setText("课后想法");
        ((EditText) declined.findViewById(R.id.vote_director)).setText("写一句");
        // refused is set only after the dialog is filled, so only the vote save through
        // updateRawBizObject is declined, and the failure toast 新建投票失败 is expected.
        run.server.refused = "updateRawBizObject";
        declined.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> "新建投票失败".equals(AppRun.latestToast())));
    }

    @Test
    public void aPhotoTakenOnTheOthersTabIsUploadedAndShownThere() throws Exception {
        ClassViewActivityOne one = openLesson(21);
        tapTab(one, "其他资料", "拍照上传");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(one, "拍照上传");
        // takePhoto returns a name, which must then appear among the tab's texts while the upload
        // button is still shown.
        String photo = AppRun.takePhoto(one);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(one).contains(photo)));
        assertTrue(AppRun.texts(one).contains("拍照上传"));
    }

    /**
     * The structure fragment is found by its class name used as a tag. A refresh puts a new
     * instance under that tag, and this is how the test tells that the refresh has finished.
     */
    private static android.app.Fragment tree(CourseStructureActivity structure) {
        return structure.getFragmentManager().findFragmentByTag(CourseStructureFragment.class.getName());
    }

    @Test
    public void aPhotoTakenWhileTheAppWasClosedIsUploadedOnReturn() throws Exception {
        Intent intent = new Intent().putExtra("kclassRecId", 21).putExtra("kclassId", "11");
        ActivityController<ClassViewActivityOne> lesson = Robolectric.buildActivity(ClassViewActivityOne.class, intent).setup();
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(lesson.get()).contains("原作者 王老师")));
        tapTab(lesson.get(), "其他资料", "拍照上传");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(lesson.get(), "拍照上传");
        org.robolectric.shadows.ShadowActivity.IntentForResult camera;
        // Skips any other result-expecting starts until the ACTION_IMAGE_CAPTURE one is found. Its
        // EXTRA_OUTPUT URI is then filled with a 40x30 JPEG, as a camera would do.
        do camera = shadowOf(lesson.get()).getNextStartedActivityForResult();
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        try (java.io.OutputStream out = lesson.get().getContentResolver().openOutputStream(
                camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the app's process ends while the camera is in front; the user comes back with the photo
        android.os.Bundle state = new android.os.Bundle();
        // The state is saved before destroy and handed to setup on a new controller, so the
        // camera's result is delivered to the recreated activity.
        lesson.pause().saveInstanceState(state).stop().destroy();
        ActivityController<ClassViewActivityOne> back = Robolectric.buildActivity(ClassViewActivityOne.class, intent).setup(state);
        shadowOf(back.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        // The server's record 21 must reach 4 entries in others once the photo from the recreated
        // screen has been uploaded.
        assertTrue(AppRun.idleUntil(() -> others(21) == 4));
    }

    /**
     * The others field is a JSON array stored as a string, which is why it needs a second parse.
     * Any failure is rethrown as IllegalStateException, so callers need not declare it.
     */
    private int others(int kclassRecId) {
        try {
            return new org.json.JSONArray(run.rest("getClassRec?kclassRecId=" + kclassRecId).getString("others")).length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void courseStructureShowsTheCourseAndOpensAChapter() throws Exception {
        CourseStructureActivity structure = run.launch(CourseStructureActivity.class, new Intent()
                .putExtra("courseId", "31").putExtra("kclassRecId", 21).putExtra("scoreConfig", "{}"));
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(structure).containsAll(Arrays.asList("数学 必修一", "标准课件", "函数", "第一章 集合与函数"))));
        // refreshed, the course hands its chapters on once each
        android.app.Fragment shown = tree(structure);
        // The chapter count from before the refresh is compared with the count after it. Equal
        // sizes show that the chapters were handed on only once.
        int chapters = tree(structure).getArguments().getParcelableArrayList("chapterEntities").size();
        shadowOf(structure).clickMenuItem(R.id.refresh);
        assertTrue(AppRun.idleUntil(() -> tree(structure) != shown));
        assertEquals(chapters, tree(structure).getArguments().getParcelableArrayList("chapterEntities").size());
        // Expanding 第一章 and tapping 1.2 starts the preview with chapter 63. The record id,
        // scoreConfig and course id are passed on from the structure screen's own intent.
        tap(structure, "第一章 集合与函数");
        tap(structure, "1.2 函数的表示");
        Intent preview = shadowOf(structure).getNextStartedActivity();
        assertEquals(PreviewMiracastActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("63", preview.getStringExtra("chapterId"));
        assertEquals(21, preview.getIntExtra("kclassRecId", 0));
        assertEquals("{}", preview.getStringExtra("scoreConfig"));
        assertEquals("31", preview.getStringExtra("courseId"));

        // a course without chapters: its only node, 授课列表, opens nothing
        CourseStructureActivity empty = run.launch(CourseStructureActivity.class, new Intent()
                .putExtra("courseId", "33").putExtra("kclassRecId", 21).putExtra("scoreConfig", "{}"));
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(empty).containsAll(Arrays.asList("化学 必修一", "授课列表"))));
        tap(empty, "授课列表");
        // Course 33 has no chapters, so tapping its only node 授课列表 must start no activity.
        assertEquals(null, shadowOf(empty).getNextStartedActivity());
    }
}
