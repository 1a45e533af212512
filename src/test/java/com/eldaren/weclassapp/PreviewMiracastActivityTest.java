/*
 * Drives PreviewMiracastActivity on chapters "62" and "64", with and without a projector. signIn
 * resets the application's statics, signs in and waits for ClassViewActivity, and stop releases
 * the activity, the shared music player and the run, in that order. Tests call open() to build the
 * activity through its full lifecycle and wait for its slide list. The helpers then tap rows,
 * buttons, menu items and drawer tools, each followed by a settle or drawn frames so that posted
 * work runs before the assertions. A projector is an external display added through
 * ShadowDisplayManager, and its pager is read back through
 * MyApplication.remoteMiracastPresentation.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.eldaren.weclassapp.Adapter.LocalHorizontalPagerAdapter;
import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.ExtraImport.NoPreloadViewPager;
import com.eldaren.weclassapp.Fragments.LocalPagerFragment;
import com.eldaren.weclassapp.RemotePresention.RemoteBlackPresentation;
import com.eldaren.weclassapp.Utils.MediaPlayUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Teaching a chapter (chapter 62 of the server's data: two pictures, an audio and a video slide). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class PreviewMiracastActivityTest {
    /**
     * Created in signIn and stopped in stop, once per test.
     */
    private AppRun run;
    /**
     * Holds the one open PreviewMiracastActivity; close() ends it and clears this field, so open()
     * never leaves two alive.
     */
    private ActivityController<PreviewMiracastActivity> controller;

    @Before
    public void signIn() throws Exception {
        // A fresh start of the app: its statics would not outlive the process.
        MyApplication.setCurrentIndex(0);
        MyApplication.remoteMiracastPresentation = null;
        MyApplication.imagePresentation = null;
        // Robolectric's media player, the host's decoder here, plays any file for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        AppRun.saveLogin("teacher", "teach123");
        run = AppRun.start();
        run.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits for both the class list and the author profile, because the chapter screen is
        // opened with the signed-in user's data already in place.
        assertTrue(AppRun.idleUntil(() -> run.followStarts() instanceof ClassViewActivity
                && MyApplication.getAuthorProfile(run.front()) != null));
    }

    @After
    public void stop() {
        // The activity is torn down before the run stops, so its lifecycle calls still happen
        // while the run is up.
        close();
        MediaPlayUtil.getInstance().stop();
        run.stop();
    }

    private void close() {
        // Runs the lifecycle in reverse order from pause to destroy, so the activity's pause and
        // stop handling runs before destruction.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Opens the chapter as CourseChapterActivity does and waits for its slides and downloads. */
    private PreviewMiracastActivity open(String chapterId) {
        // A second open() in a test, as in slideButtonSideIsSavedForTheUser, first ends the
        // previous activity.
        close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewMiracastActivity.class)
                .putExtra("chapterId", chapterId).putExtra("actionBarTitle", "1.1 函数的概念")
                .putExtra("kclassRecId", 21).putExtra("scoreConfig", "").putExtra("courseId", "31");
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist when the wait below begins.
        controller = Robolectric.buildActivity(PreviewMiracastActivity.class, intent).setup();
        PreviewMiracastActivity activity = controller.get();
        // Ready once the slide list has at least one row and no alert dialog is showing; a showing
        // dialog would still cover the screen.
        assertTrue(AppRun.idleUntil(() -> ((ListView) activity.findViewById(R.id.master_chapter)).getChildCount() > 0
                && (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing())));
        AppRun.settle(200);
        return activity;
    }

    private static void connectProjector() {
        // Only the displays added this way make a projector; tests that skip this call see none.
        ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
    }

    private static int remotePage() {
        // Reads the current page of the projector's own pager, which should follow the pager on
        // this screen.
        return ((NoPreloadViewPager) MyApplication.remoteMiracastPresentation.findViewById(R.id.hicvp)).getCurrentItem();
    }

    private static void click(PreviewMiracastActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click gets 100 ms for the work it posts before the test looks at the result.
        AppRun.settle(100);
    }

    /** Opens the drawer and taps a tool of its third grid (music, countdown, whiteboard, black screen, settings). */
    private static void openTool(PreviewMiracastActivity activity, int position) {
        openDrawer(activity);
        RecyclerView tools = activity.findViewById(R.id.tools_view);
        // RecyclerView lays out its tools later, so this waits until the child at position exists
        // before tapping it.
        assertTrue(AppRun.idleUntil(() -> tools.getChildCount() > position));
        tools.getChildAt(position).performClick();
        AppRun.settle(300);
    }

    /** The menu's action_more, then the frames the drawer slides open in (Robolectric draws none itself). */
    private static void openDrawer(PreviewMiracastActivity activity) {
        // Clicking the item through the shadow runs the activity's menu handling without showing a
        // menu.
        shadowOf(activity).clickMenuItem(R.id.action_more);
        AppRun.drawFrames(activity, 30);
    }

    /** A finger drags the pager to the right, back to the slide before; then the frames it settles in. */
    private static void swipeBack(PreviewMiracastActivity activity, ViewPager pager) {
        long start = SystemClock.uptimeMillis();
        // Dragging at half the pager's height keeps the gesture inside the pager.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px, 10 ms apart: x goes from 160 to 700, so the finger travels 600
            // px to the right in 100 ms, fast and far enough to count as a fling back.
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 100 + i * 60, y, 0));
        }
        // The finger lifts at 110 ms at x = 700, the same point as the last move.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 700, y, 0));
        AppRun.drawFrames(activity, 60);
    }

    private static Bitmap thumbnail(ListView list, int position) {
        // ListView only holds child views for visible rows, so the adapter position is turned into
        // a child index. For example, with the first visible row at 2, position 3 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row that is not laid out, or an image that is not a bitmap yet, gives null; idleUntil
        // then keeps waiting.
        Drawable image = row == null ? null : ((ImageView) row.findViewById(R.id.slide_image)).getDrawable();
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
    }

    private static File bunch(String name) {
        // The paths match the ones the app writes its downloads to.
        return new File(MyApplication.bunchDir, name);
    }

    private static void tapRow(PreviewMiracastActivity activity, int position) {
        ListView list = activity.findViewById(R.id.master_chapter);
        // performItemClick goes through the list's item click listener, the same path a finger tap
        // takes.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // The longer 500 ms settle lets the tapped slide open and the projector follow.
        AppRun.settle(500);
    }

    @Test
    public void slidesAreDownloadedListedAndProjectedAndPreviousNextMoveBoth() throws Exception {
        connectProjector();
        // slide1.png is already downloaded (here with another picture's bytes): it is not fetched again
        byte[] cached = Files.readAllBytes(new File("stubs/server/files/slide2.png").toPath());
        bunch("").mkdirs();
        Files.write(bunch("slide1.png").toPath(), cached);
        // the video's first frame, as the host's decoder (Robolectric's retriever) gives it
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        // Registered under the path the video is saved to, so the list's thumbnail for the video
        // comes from this decoder frame.
        ShadowMediaMetadataRetriever.addFrame(bunch("clip.mp4").getPath(), 1, frame);

        PreviewMiracastActivity activity = open("62");

        // Unchanged bytes prove the existing file was kept and not overwritten.
        assertArrayEquals(cached, Files.readAllBytes(bunch("slide1.png").toPath()));
        for (String name : new String[]{"slide2.png", "reading.wav", "clip.mp4"}) {
            // The other three files must match the server's copies byte for byte.
            assertArrayEquals(name, Files.readAllBytes(new File("stubs/server/files", name).toPath()), Files.readAllBytes(bunch(name).toPath()));
        }
        List<String> texts = AppRun.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("页1", "函数的定义", "[讨论/头脑风暴]", "例题", "朗读")));
        ListView list = activity.findViewById(R.id.master_chapter);
        // Row 0's thumbnail is decoded from the file on disk, so the pixel shows that the cached
        // bytes are what was drawn.
        assertEquals(Color.rgb(0x28, 0xa0, 0x50), thumbnail(list, 0).getPixel(5, 5));
        list.setSelection(3);
        // Row 3 is the video; it is scrolled into view first, because off-screen rows have no
        // child view to read.
        assertTrue(AppRun.idleUntil(() -> thumbnail(list, 3) != null && thumbnail(list, 3).getPixel(5, 5) == Color.MAGENTA));
        list.setSelection(0);

        // With a display connected, opening the chapter alone shows the projector's presentation
        // on page 0.
        assertTrue(MyApplication.remoteMiracastPresentation.isShowing());
        assertEquals(0, remotePage());
        click(activity, R.id.btn_next_slide);
        click(activity, R.id.btn_next_slide);
        // Two next clicks move from page 0 to page 2 on the projector, and the label reads the
        // 1-based "页3".
        assertEquals(2, remotePage());
        assertTrue(AppRun.texts(activity).contains("页3"));
        click(activity, R.id.btn_pre_slide);
        assertEquals(1, remotePage());
        assertTrue(AppRun.texts(activity).contains("页2"));

        // each downloaded file is put on its own slide, whatever order the downloads end in
        tapRow(activity, 0);
        LocalPagerFragment pager = (LocalPagerFragment) activity.getFragmentManager().findFragmentByTag(LocalPagerFragment.class.getName());
        // The argument is a serialized list, so this cast is unchecked.
        List<SlideEntity> slides = (List<SlideEntity>) pager.getArguments().getSerializable("slideEntities");
        // Slide 0 keeps no local file id, while slides 1 to 3 each point at the bunch file named
        // by their own file id.
        assertNull(slides.get(0).getLocalFileId());
        for (int i = 1; i < 4; i++) {
            assertEquals(bunch(slides.get(i).getFileId()).getAbsolutePath(), slides.get(i).getLocalFileId());
        }
    }

    @Test
    public void withoutAProjectorTheAppSaysSoAndTheLastSlideStaysLast() {
        PreviewMiracastActivity activity = open("62");
        // No display was added here, so the toast appears and no projector presentation is made.
        assertEquals("当前没有投影设备连接！", AppRun.latestToast());
        assertNull(MyApplication.remoteMiracastPresentation);

        // Starting at page 1, three clicks reach page 4 and the fourth is refused with the
        // last-page toast, leaving "页4" shown.
        for (int i = 0; i < 4; i++) click(activity, R.id.btn_next_slide);
        assertEquals("已经是最后一页", AppRun.latestToast());
        assertTrue(AppRun.texts(activity).contains("页4"));

        // Tool 3 is the black screen; without a projector it only shows the toast, and the
        // toolbar's black-screen notice stays hidden.
        openTool(activity, 3);
        assertEquals("当前没有投影设备连接！", AppRun.latestToast());
        assertFalse(AppRun.texts(activity).contains("黑屏中   点击退出"));

        // the sign-in tool tapped while no lesson's record is loaded opens nothing, and the screen comes back
        MyApplication.setClassRecInfoEntity(null);
        openDrawer(activity);
        assertTrue(AppRun.click(activity.getWindow().getDecorView(), "签到"));
        // Pausing and resuming runs the activity's resume path again, as when the user comes back
        // to it.
        controller.pause().resume();
        assertTrue(AppRun.texts(activity).contains("页4"));
    }

    @Test
    public void theMenuGoesToTopRefreshesAndSizesTheColumnsAndFont() {
        PreviewMiracastActivity activity = open("62");
        ListView descriptions = activity.findViewById(R.id.detail_chapter);
        for (int i = 0; i < 3; i++) click(activity, R.id.btn_next_slide);
        // Three next clicks scroll the description list, so the top button has somewhere to move
        // back from.
        assertTrue(descriptions.getFirstVisiblePosition() > 0);
        click(activity, R.id.go_top);
        // Two seconds of looper time let the scroll to the top finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, descriptions.getFirstVisiblePosition());

        click(activity, R.id.action_refresh);
        // Refresh reloads the lesson record from the server; the settle then lets the lists rebind
        // from it.
        assertTrue(AppRun.idleUntil(() -> MyApplication.getClassRecInfoEntity() != null));
        AppRun.settle(300);
        // Chapter 62 has four slides, so the description list has four rows.
        assertEquals(4, descriptions.getCount());

        LinearLayout.LayoutParams detail = (LinearLayout.LayoutParams) activity.findViewById(R.id.detail_container).getLayoutParams();
        click(activity, R.id.action_zoom_in);
        click(activity, R.id.action_zoom_in);
        // Two zoom-ins bring the description column's weight to 3, and a third is refused with the
        // widest toast, so 3 is the limit.
        assertEquals(3f, detail.weight, 0);
        click(activity, R.id.action_zoom_in);
        assertEquals("说明栏已经最宽", AppRun.latestToast());
        click(activity, R.id.action_zoom_out);
        click(activity, R.id.action_zoom_out);
        // From 3, two zoom-outs land on 1, each step changing the weight by 1; the slide list
        // column stays at weight 2.
        assertEquals(1f, detail.weight, 0);
        assertEquals(2f, ((LinearLayout.LayoutParams) activity.findViewById(R.id.list_container).getLayoutParams()).weight, 0);

        click(activity, R.id.action_font_up);
        AppRun.settle(200);
        TextView firstDescription = descriptions.getChildAt(0).findViewById(R.id.slide_Desc);
        // Text size comes back in pixels; dividing by scaledDensity turns it into sp, so one
        // font-up gives 20 sp.
        assertEquals(20f, firstDescription.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        click(activity, R.id.action_font_up);
        click(activity, R.id.action_font_up);
        // Two more font-ups hit the limit and show the largest-font toast.
        assertEquals("已经最大字体", AppRun.latestToast());

        // a refresh the server does not answer leaves the lists as empty as the slides
        run.server.stop();
        click(activity, R.id.action_refresh);
        assertTrue(AppRun.idleUntil(() -> "网络连接失败".equals(AppRun.latestToast())));
        AppRun.drawFrames(activity, 5);
        // After the failed refresh both lists are empty, not left with the earlier rows.
        assertEquals(0, ((ListView) activity.findViewById(R.id.master_chapter)).getCount());
        assertEquals(0, descriptions.getCount());
    }

    @Test
    public void thePagerShowsEachSlideAndShareProjectsTheMedia() {
        connectProjector();
        PreviewMiracastActivity activity = open("62");
        // Row 2 is the audio slide; tapping it moves this screen to "页3" and the projector to page
        // 2.
        tapRow(activity, 2);
        assertTrue(AppRun.texts(activity).contains("页3"));
        assertEquals(2, remotePage());
        ViewPager pager = activity.findViewById(R.id.hicvp);
        View audioPage = null;
        // ViewPager's children are not ordered by page, so each child is searched for the player
        // whose URL is the downloaded audio's path.
        for (int i = 0; i < pager.getChildCount(); i++) {
            JZVideoPlayerStandard player = pager.getChildAt(i).findViewById(R.id.videoplayer);
            if (player != null && bunch("reading.wav").getPath().equals(player.getCurrentUrl())) audioPage = pager.getChildAt(i);
        }
        assertNotNull(audioPage);

        audioPage.findViewById(R.id.play_pause).performClick();
        AppRun.settle(200);
        // the compositor hands the player its surface (Robolectric makes none)
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 960, 470);
        // The playing state is read from whichever player JZVideoPlayerManager holds as current.
        assertTrue(AppRun.idleUntil(() -> JZVideoPlayerManager.getCurrentJzvd().currentState == JZVideoPlayer.CURRENT_STATE_PLAYING));

        // The first share click turns sharing on: the projector's player must get the same file
        // and play it, and the seek bar appears on this page.
        audioPage.findViewById(R.id.share_screen).performClick();
        AppRun.settle(300);
        MediaPlayer remote = MyApplication.remoteMiracastPresentation.getMediaPlayerInstance();
        assertEquals(DataSource.toDataSource(bunch("reading.wav").getPath()), shadowOf(remote).getDataSource());
        assertTrue(remote.isPlaying());
        assertEquals(View.VISIBLE, audioPage.findViewById(R.id.pager_seekBar).getVisibility());
        // A second click on the same button turns sharing off and stops the projector's player.
        audioPage.findViewById(R.id.share_screen).performClick();
        assertFalse(remote.isPlaying());
        // sharing off ends the thread that followed the projector's progress
        assertTrue(AppRun.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(LocalHorizontalPagerAdapter.class.getName() + "$"))));

        // Swiping back from page 2 to page 1 must move the projector too, just as the buttons do.
        swipeBack(activity, pager);
        assertEquals(1, remotePage());
        assertTrue(AppRun.texts(activity).contains("页2"));
        // The previous button then goes to page 0, where the picture loads into the first child's
        // image view.
        click(activity, R.id.btn_pre_slide);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, remotePage());
        ImageView image = pager.getChildAt(0).findViewById(R.id.img_item);
        assertTrue(AppRun.idleUntil(() -> image.getDrawable() != null));
    }

    @Test
    public void theDrawerListsThreeGridsAndEntryMusicPlaysUntilTheToolbarStopsIt() {
        PreviewMiracastActivity activity = open("62");
        openDrawer(activity);
        List<String> grids = AppRun.texts(activity);
        // The three grids together hold these fourteen tool labels.
        assertTrue(grids.toString(), grids.containsAll(java.util.Arrays.asList("签到", "分组", "课堂分享", "随机提问", "加分",
                "记分统计", "当堂测验", "课后作业", "测评", "入场音乐", "倒计时", "白板", "黑屏", "设置")));
        openTool(activity, 0);
        // entry1_container starts the first entry track on MediaPlayUtil's shared player, and the
        // toolbar shows a notice that stops it when tapped.
        click(activity, R.id.entry1_container);
        assertTrue(MediaPlayUtil.getInstance().isPlaying());
        assertTrue(AppRun.texts(activity).contains("入场音乐 1   点击停止"));
        click(activity, R.id.toolbar_info_music);
        assertFalse(MediaPlayUtil.getInstance().isPlaying());
        // Stopping the music also hides the toolbar notice.
        assertFalse(activity.findViewById(R.id.toolbar_info_music).isShown());
    }

    @Test
    public void countdownTicksOnBothScreensAndRingsAtTheEnd() {
        connectProjector();
        PreviewMiracastActivity activity = open("62");
        // Tool 1 is the countdown; the seconds picker is set to 3 before the start button is
        // tapped.
        openTool(activity, 1);
        ((NumberPicker) activity.findViewById(R.id.sec_picker)).setValue(3);
        click(activity, R.id.controlTime);
        TextView remoteTimer = MyApplication.remoteMiracastPresentation.findViewById(R.id.text_timer);
        assertTrue(AppRun.texts(activity).contains("00:03   点击停止"));
        // Both screens start at 00:03, this one with its stop hint.
        assertEquals("00:03", remoteTimer.getText().toString());

        // Four seconds of looper time run past the three-second countdown, so both timers read
        // "时间到" and the alarm plays on the shared player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AppRun.texts(activity).contains("时间到"));
        assertEquals("时间到", remoteTimer.getText().toString());
        assertTrue(MediaPlayUtil.getInstance().isPlaying());
        // Tapping the control button again stops the alarm and resets the button's label to "开始".
        click(activity, R.id.controlTime);
        assertFalse(MediaPlayUtil.getInstance().isPlaying());
        assertEquals("开始", ((TextView) activity.findViewById(R.id.controlTime)).getText().toString());
    }

    @Test
    public void blackScreenCoversTheProjectorUntilTheToolbarEndsIt() {
        connectProjector();
        PreviewMiracastActivity activity = open("62");
        openTool(activity, 3);
        // The black-screen tool shows a RemoteBlackPresentation as the latest dialog.
        Dialog black = ShadowDialog.getLatestDialog();
        assertTrue(black instanceof RemoteBlackPresentation && black.isShowing());
        assertTrue(AppRun.texts(activity).contains("黑屏中   点击退出"));
        click(activity, R.id.toolbar_info_black);
        // Tapping the toolbar notice dismisses the presentation and hides the notice.
        assertFalse(black.isShowing());
        assertFalse(activity.findViewById(R.id.toolbar_info_black).isShown());
    }

    @Test
    public void slideButtonSideIsSavedForTheUser() {
        PreviewMiracastActivity activity = open("62");
        // Tool 4 is settings; choosing the left side stores false under "control_position" in the
        // "teacher_settings" preferences.
        openTool(activity, 4);
        click(activity, R.id.control_left);
        // The read uses true as its default, so false is only returned once it has been stored.
        assertFalse(activity.getSharedPreferences("teacher_settings", 0).getBoolean("control_position", true));
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) activity.findViewById(R.id.btn_next_slide).getLayoutParams()).gravity);

        // A new activity reads the stored side, so the previous button is placed on the left too.
        PreviewMiracastActivity again = open("62");
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) again.findViewById(R.id.btn_pre_slide).getLayoutParams()).gravity);
    }

    @Test
    public void theProjectorShowsTheBannerThenTheClientsLogoAndNoClosedChapter() {
        connectProjector();
        open("62");
        // While a chapter is showing, the image presentation shows its remoteContent view.
        assertTrue(MyApplication.imagePresentation.findViewById(R.id.remoteContent).isShown());
        RemoteMiracastPresentation slides = MyApplication.remoteMiracastPresentation;
        tapRow(controller.get(), 2); // the audio slide, not played
        // The projector's player is kept so it can be checked after the activity is gone.
        MediaPlayer player = slides.getMediaPlayerInstance();

        // The home menu item leaves the chapter before the activity is destroyed.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        close();
        // END is MediaPlayer's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // the closed chapter's player is released
        ImageView logo = MyApplication.imagePresentation.findViewById(R.id.remoteImage);
        assertTrue(logo.isShown());
        // The logo image is loaded later, so the test waits for its drawable.
        assertTrue(AppRun.idleUntil(() -> logo.getDrawable() != null));
        assertFalse(slides.isShowing());

        // another chapter (its one picture is already downloaded) never brings the closed one back
        PreviewMiracastActivity next = open("64");
        // Chapter 64 gets a new projector presentation instead of reusing the closed one.
        assertTrue(MyApplication.remoteMiracastPresentation != slides && MyApplication.remoteMiracastPresentation.isShowing());
        // Moving a slide in the new chapter must not show the closed presentation again.
        click(next, R.id.btn_next_slide);
        assertFalse(slides.isShowing());
    }
}
