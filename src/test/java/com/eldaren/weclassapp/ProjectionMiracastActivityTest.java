/*
 * Checks the screens that put content on a projector, each test adding an external display before
 * AppRun starts. The scores test goes from a taught lesson's "记分统计" tool to the score table and
 * then to the group chart, following each started activity. The files test copies the server's
 * picture and video into the download folder and opens ProjectionMiracastActivity with an
 * OthersEntity for each. projected() looks up which presentation of a kind is showing on the added
 * display.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.RemotePresention.RemoteChartPresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.RemotePresention.RemoteVideoPresentation;
import com.github.mikephil.charting.charts.BarChart;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The projection screen for each kind of content, with a projector connected, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ProjectionMiracastActivityTest {

    /** The presentation of that kind now showing on the projector, or null. */
    private static <T extends Presentation> T projected(Class<T> kind, int display) {
        // When several dialogs match, the last one in the shown list is returned.
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A match must be of the kind, still showing, and on the given display id, so
            // presentations on other displays and dismissed ones are skipped.
            if (kind.isInstance(dialog) && dialog.isShowing() && ((Presentation) dialog).getDisplay().getDisplayId() == display) {
                found = kind.cast(dialog);
            }
        }
        return found;
    }

    /** The score table shows on this screen alone; the group chart shows here and on the projector. */
    @Test
    public void scoresAndGroupChartAreProjected() throws Exception {
        // The display is added before AppRun.start, so the app sees a projector from its first
        // screen on.
        int display = ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        AppRun run = AppRun.start();
        try {
            // teach(21) gives the lesson screen for class record 21, the same id open() passes in
            // the other test.
            PreviewMiracastActivity preview = run.teach(21);
            assertTrue(AppRun.click(preview.getWindow().getDecorView(), "记分统计"));
            AppRun.settle(300);
            // Sharing from the score tool starts a new activity, which followStarts returns.
            preview.findViewById(R.id.share_screen).performClick();
            Activity table = run.followStarts();
            View scores = table.findViewById(R.id.score_table);
            assertTrue(scores.isShown());
            // Drawing the table into a bitmap makes every row bind its fields.
            scores.draw(new Canvas(Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888))); // each row's fields read
            // The score table stays on this screen: no image presentation may be showing on the
            // projector.
            assertFalse(MyApplication.imagePresentation != null && MyApplication.imagePresentation.isShowing());
            table.finish();

            // Back on the lesson screen, the group button switches the share to the group chart.
            run.returnTo(preview);
            preview.findViewById(R.id.score_team).performClick();
            AppRun.settle(300);
            preview.findViewById(R.id.share_screen).performClick();
            Activity chart = run.followStarts();
            BarChart bars = chart.findViewById(R.id.bar_chart);
            // Chart data set 0 has one entry for each group, two here.
            assertEquals(2, bars.getData().getDataSets().get(0).getEntryCount()); // a bar a group
            assertTrue(projected(RemoteChartPresentation.class, display) != null);
        } finally {
            // Stopped in finally so a failed assertion still ends the run.
            run.stop();
        }
    }

    /** A downloaded photo and video (the server's files) shown here and, the video on its share button, on the projector. */
    @Test
    public void filesAreProjected() throws Exception {
        // Every file plays for 5000 ms, which the projector's duration must report below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        int display = ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL);
        AppRun run = AppRun.start();
        try {
            File dir = MyApplication.bunchDir;
            dir.mkdirs();
            for (String name : new String[]{"board.png", "clip.mp4"}) {
                // The copies stand for files already downloaded; both OthersEntity objects point
                // at them through their local file id.
                Files.copy(Paths.get("stubs/server/files", name), new File(dir, name).toPath());
            }
            OthersEntity photo = new OthersEntity();
            // Type 10 is the photo case and type 20 the video case in this test.
            photo.setType(10);
            photo.setLocalFileId(new File(dir, "board.png").getPath());
            // With no image presentation yet and sameScreen off, the activity must create the
            // default image presentation as well as the photo's.
            MyApplication.imagePresentation = null; // the first projection since the app started
            MyApplication.setSameScreen(false);
            Activity image = run.launch(ProjectionMiracastActivity.class, new Intent().putExtra("othersEntity", photo));
            assertTrue(((ImageView) image.findViewById(R.id.vv_image)).getDrawable() != null);
            assertTrue(projected(RemoteImagePresentation.class, display) != null);
            // the photo's window lies over the default image's
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // Only the photo's own presentation is compared, not the default one.
                if (shown instanceof RemoteImagePresentation && shown != MyApplication.imagePresentation) {
                    assertTrue(windows.indexOf(shown.getWindow().getDecorView()) > windows.indexOf(MyApplication.imagePresentation.getWindow().getDecorView()));
                }
            }
            image.finish();

            OthersEntity clip = new OthersEntity();
            clip.setType(20);
            clip.setName("演示.mp4");
            clip.setFileId("clip.mp4");
            clip.setLocalFileId(new File(dir, "clip.mp4").getPath());
            Activity video = run.launch(ProjectionMiracastActivity.class, new Intent().putExtra("othersEntity", clip));
            // The video is only projected after share is clicked, unlike the photo.
            video.findViewById(R.id.share_screen).performClick();
            AppRun.settle(300);
            RemoteVideoPresentation remote = projected(RemoteVideoPresentation.class, display);
            assertTrue(remote != null);
            assertEquals(View.VISIBLE, video.findViewById(R.id.seekBar).getVisibility());
            // The projector's player reports the 5000 ms from the media info provider.
            assertEquals(5000, remote.getDuration());
            // sharing turned off: the projector's player is released
            video.findViewById(R.id.share_screen).performClick();
            // Turning sharing off hides the presentation and stops its player.
            assertFalse(remote.isShowing());
            assertTrue(remote.isStop());
        } finally {
            run.stop();
        }
    }
}
