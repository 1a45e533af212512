/*
 * Exercises the class detail screen and the course chapter screen end to end through AppRun and
 * its REST server. Each test signs in the way the launcher does, opens a class or chapters screen,
 * and checks what shows, what the server holds and what the app caches. Each test sets the run
 * field, directly or through openClass, and the After method stops it and drops the app-wide
 * progress dialog. tap and find locate views by their visible text, and openClass and tapCourse
 * build on them to reach a class's courses.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Presentation;
import android.net.ConnectivityManager;
import android.view.Display;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import stubserver.RestServer;

/** A class's lessons and courses (ClassDetailActivity) and a course's chapters (CourseChapterActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ClassDetailTest {
    /**
     * The run of the current test; openClass starts one only if the test has not already done so.
     */
    private AppRun run;

    /**
     * The progress dialog is shared by the whole app, so it is cleared after each test as well as
     * before each sign-in.
     */
    @After
    public void stop() {
        run.stop();
        ProgressDialogUtils.destoryProgressDialog(null);
    }

    /** Signs in as the launcher does with the saved teacher; answers the class list. */
    static Activity signIn(AppRun run) {
        ProgressDialogUtils.destoryProgressDialog(null); // the app's one dialog, left by an earlier test's screens
        // Saved credentials let the launcher sign in by itself; the wait then follows the started
        // activities until the class list shows the first class.
        AppRun.saveLogin("teacher", "teach123");
        run.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof ClassViewActivity
                && AppRun.texts(run.front()).contains("高一（1）班")));
        return run.front();
    }

    /** Taps the visible text, on the nearest view around it that listens to taps. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth first, returning the first shown TextView whose trimmed text equals the given text
        // exactly; hidden views and partial matches are passed over.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Signs in and taps the class's card; answers the class's screen once its lesson's courses show. */
    private ClassDetailActivity openClass(String name, String shown) throws Exception {
        // A run started earlier by the test is kept.
        if (run == null) run = AppRun.start();
        tap(signIn(run), name);
        assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof ClassDetailActivity && AppRun.texts(run.front()).contains(shown)));
        return (ClassDetailActivity) run.front();
    }

    /**
     * Clicks the first course row of the lesson; its holder exists only once the list is laid out,
     * which openClass waits for by requiring the course's text on screen.
     */
    private static void tapCourse(ClassDetailActivity detail) {
        ((RecyclerView) detail.findViewById(R.id.class_recycler_view_zero)).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void showsTheStudentsLessonsAndTheChosenLessonsCourses() throws Exception {
        ClassDetailActivity detail = openClass("高一（1）班", "数学 必修一");
        assertTrue(AppRun.texts(detail).containsAll(java.util.Arrays.asList("高一（1）班", "5", "张三", "2024005", "2024-09-02 08:00:00", "未开课", "原作者 王老师")));
        // The first lesson is chosen by default and becomes the app's current record.
        assertEquals("第1课 函数的概念", MyApplication.getClassRecInfoEntity().getName());

        Spinner lessons = detail.getSupportActionBar().getCustomView().findViewById(R.id.bar_spinner);
        // Two lessons for this class; choosing the second makes it the current record once its
        // data arrives.
        assertEquals(2, lessons.getCount());
        lessons.setSelection(1);
        assertTrue(AppRun.idleUntil(() -> MyApplication.getClassRecInfoEntity().getName().equals("第2课 函数的表示")));

        // lesson 1 chosen, then lesson 2 again before lesson 1's record arrives: each record stays with its lesson
        ACache cache = ACache.get(detail);
        // Lesson 1's cached record is emptied first, so its name coming back proves that the late
        // fetch for lesson 1 still ran and was stored under its own key.
        cache.put("classRec-21", "{}");
        lessons.getOnItemSelectedListener().onItemSelected(lessons, null, 0, 0);
        lessons.getOnItemSelectedListener().onItemSelected(lessons, null, 1, 1);
        assertTrue(AppRun.idleUntil(() -> cache.getAsJSONObject("classRec-21").has("name")));
        assertEquals("第1课 函数的概念", cache.getAsJSONObject("classRec-21").getString("name"));
        // After the later choice settles, lesson 2 stays the current record, even though lesson
        // 1's answer arrived meanwhile.
        AppRun.settle(300);
        assertEquals("第2课 函数的表示", MyApplication.getClassRecInfoEntity().getName());
        assertEquals("第2课 函数的表示", cache.getAsJSONObject("classRec-22").getString("name"));
    }

    /** The projector's screen made by the class's screen closes with it; the next class screen makes its own. */
    @Test
    public void theProjectorScreenGoesWithTheClassScreenThatMadeIt() throws Exception {
        run = AppRun.start();
        signIn(run);
        // Cleared first so that the presentation checked below is the one this screen makes.
        MyApplication.imagePresentation = null;
        // An external display is added so the class screen has somewhere to show its presentation.
        ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        ActivityController<ClassDetailActivity> first = Robolectric.buildActivity(ClassDetailActivity.class, new Intent().putExtra("kclassId", "11")).setup();
        Presentation shown = MyApplication.imagePresentation;
        assertTrue(shown.isShowing());
        // Destroying the screen that made it dismisses it.
        first.pause().stop().destroy();
        assertFalse(shown.isShowing());

        run.launch(ClassDetailActivity.class, new Intent().putExtra("kclassId", "11"));
        assertTrue(MyApplication.imagePresentation != shown && MyApplication.imagePresentation.isShowing());
        // Reset so the static presentation does not carry over into later tests.
        MyApplication.imagePresentation = null;
    }

    @Test
    public void aCourseOfALessonNotStartedIsRefusedUntilTheSwitchStartsIt() throws Exception {
        ClassDetailActivity detail = openClass("高一（1）班", "数学 必修一");
        tapCourse(detail);
        // A lesson not yet started refuses the course with a toast and starts nothing.
        assertEquals("尚未开课, 请先开课！", AppRun.latestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        ((Switch) detail.findViewById(R.id.class_switch)).setChecked(true);
        // Turning the switch on starts the lesson: its label changes and the slide hint goes.
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(detail).contains("已开课")));
        assertFalse(AppRun.texts(detail).contains("滑动开课"));
        tapCourse(detail);
        Intent chapters = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseChapterActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("31", chapters.getStringExtra("courseId"));
        assertEquals("数学 必修一", chapters.getStringExtra("actionBarTitle"));
        // The chapters screen receives the course id, its title and the lesson's record id, 21.
        assertEquals(21, chapters.getIntExtra("kclassRecId", 0));

        // the server holds the lesson as started: the class's screen opened again offers no switch
        ClassDetailActivity again = run.launch(ClassDetailActivity.class, new Intent().putExtra("kclassId", "11"));
        assertTrue(AppRun.idleUntil(() -> MyApplication.getClassRecInfoEntity().getStatus() == 1));
        // Once the record reads status 1, the state the switch set, the switch is hidden.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.class_switch).getVisibility());
    }

    @Test
    public void theRegistrationQrIsProjectedAndStudentsRegisteredMeanwhileShowOnReturn() throws Exception {
        ClassDetailActivity detail = openClass("高一（1）班", "数学 必修一");
        detail.findViewById(R.id.class_qr_code).performClick();
        Activity projection = run.followStarts();
        assertTrue(projection instanceof ProjectionMiracastActivity);
        OthersEntity qr = (OthersEntity) projection.getIntent().getSerializableExtra("othersEntity");
        assertEquals(10, qr.getType());
        // The projected item carries a QR thumbnail and the registration title.
        assertTrue(qr.isQrCode() && qr.getThumbnailUrl().length() > 0);
        assertEquals("课堂登记二维码", projection.getIntent().getStringExtra("actionBarTitle"));

        // a student's phone scans the QR
        try (InputStream in = new URL(run.server.baseUrl() + "student/register?kclassId=11&stuNo=2024099&name="
                + URLEncoder.encode("钱九", "UTF-8")).openStream()) {
            // Reads the whole response as one string, since \A matches only at the start of the
            // input and so the scanner's single token is everything; it must hold the registration
            // notice.
            assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("已登记"));
        }
        projection.finish();
        // Coming back to the class screen fetches the class again, so the student registered
        // during the projection shows.
        run.returnTo(detail);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(detail).contains("钱九")));
        assertTrue(AppRun.texts(detail).contains("6"));
        // the lesson started after the class is fetched again shows as started in its row
        ((Switch) detail.findViewById(R.id.class_switch)).setChecked(true);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(detail).contains("已开课")));
    }

    @Test
    public void theChapterTreeOpensALeafChapterInThePreview() throws Exception {
        run = AppRun.start();
        signIn(run);
        // A chapter and an index are set beforehand, so the leaf tap is seen to replace them with
        // chapter 62 and index 0.
        MyApplication.setCurrentChapterId("63");
        MyApplication.setCurrentIndex(4);
        CourseChapterActivity chapters = run.launch(CourseChapterActivity.class, new Intent()
                .putExtra("courseId", "31").putExtra("actionBarTitle", "数学 必修一").putExtra("kclassRecId", 21));
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(chapters).contains("第一章 集合与函数")));
        WebView description = (WebView) ((ViewGroup) chapters.findViewById(R.id.web_container)).getChildAt(0);
        // The course's description is loaded into the WebView that the screen adds to its
        // container.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("函数的概念与表示"));

        tap(chapters, "第一章 集合与函数");
        // Tapping the top chapter starts nothing; the preview opens only from the leaf.
        assertNull(shadowOf(chapters).getNextStartedActivity());
        tap(chapters, "1.1 函数的概念");
        Intent preview = shadowOf(chapters).getNextStartedActivity();
        assertEquals(PreviewMiracastActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the leaf's id and title, the record id and the course id.
        assertEquals("62", preview.getStringExtra("chapterId"));
        assertEquals("1.1 函数的概念", preview.getStringExtra("actionBarTitle"));
        assertEquals(21, preview.getIntExtra("kclassRecId", 0));
        assertEquals("31", preview.getStringExtra("courseId"));
        assertEquals("62", MyApplication.getCurrentChapterId());
        assertEquals(0, MyApplication.getCurrentIndex());
    }

    @Test
    public void aClassWithoutStudentsOrLessonsSaysSoAndOffersNoSwitch() throws Exception {
        // Starts from the server's default data and changes a copy: the second class loses its
        // students, and every record of class 12 is removed through the iterator, so the array can
        // shrink while it is walked.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(RestServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("classes").get(1).getAsJsonObject().add("studentIds", new JsonArray());
        JsonArray records = data.getAsJsonArray("records");
        for (Iterator<JsonElement> it = records.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("kclassId").getAsInt() == 12) it.remove();
        }
        File file = File.createTempFile("nolessons", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // A fresh run is built on a server that reads the altered file, instead of using
        // AppRun.start.
        run = new AppRun(RestServer.start(0, file));

        Activity home = signIn(run);
        // The home list shows a class with zero students.
        assertTrue(AppRun.texts(home).contains("学生 0"));
        tap(home, "高一（2）班");
        assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof ClassDetailActivity && AppRun.texts(run.front()).contains("0")));
        ClassDetailActivity detail = (ClassDetailActivity) run.front();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // With no lessons, the class screen opens a dialog with the no_plan text and hides the
        // start switch.
        assertEquals(detail.getString(R.string.no_plan), dialog.getContentText());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.class_switch).getVisibility());
    }

    @Test
    public void offlineTheCachedClassLessonAndCourseShow() throws Exception {
        ClassDetailActivity detail = openClass("高一（1）班", "数学 必修一");
        // Opening the chapters once while online puts the course in the cache for the offline
        // part.
        CourseChapterActivity chapters = run.launch(CourseChapterActivity.class, new Intent().putExtra("courseId", "31"));
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(chapters).contains("第一章 集合与函数")));
        // The server is stopped and the network reported absent before the screens are opened
        // again.
        run.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ClassDetailActivity offline = run.launch(ClassDetailActivity.class, new Intent().putExtra("kclassId", "11"));
        AppRun.settle(300);
        assertTrue(AppRun.texts(offline).containsAll(java.util.Arrays.asList("高一（1）班", "张三", "数学 必修一", "2024-09-02 08:00:00")));
        // Without a course id, the chapters screen still shows the course cached earlier.
        CourseChapterActivity offlineChapters = run.launch(CourseChapterActivity.class, new Intent());
        AppRun.settle(300);
        assertTrue(AppRun.texts(offlineChapters).contains("第一章 集合与函数"));

        // a cached course answer without an id opens on the course node alone
        ACache.get(offline).put("getCourseJsonObject39", new org.json.JSONObject("{\"name\":\"化学\"}"));
        // The cached entry for course 39 holds only the course name; the screen still opens and
        // shows its list heading.
        CourseChapterActivity unknown = run.launch(CourseChapterActivity.class, new Intent().putExtra("courseId", "39"));
        AppRun.settle(300);
        assertTrue(AppRun.texts(unknown).contains("授课列表"));
    }
}
