/*
 * Runs the app against a local server through AppRun and opens the lesson's shared cards. Each
 * card's click starts an activity, which followStarts() brings up. pinch() synthesises a
 * two-finger gesture, and scale() reads the zoom from the image matrix. Video playback is pushed
 * along by hand: ShadowMediaPlayer is given fixed media info, the texture-available callback is
 * invoked directly, and the render-start info event is fired.
 */
package com.eldaren.weclassapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.images.PinchImageView;

import java.io.File;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The shared photo and video of a lesson on their full-screen viewers, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class ScreenActivityTest {

    /** Two fingers moving apart from (x0, y) and (x1, y) by step at each side, in five moves. */
    private static void pinch(View view, float x0, float x1, float y, float step) {
        // All events share one down time t; event times step 20 ms per move, so the cancel at t +
        // 120 comes after the last move at t + 100.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Six iterations, i = 0 to 5. With pinch(photo, 400, 560, 300, 40), the fingers end at 200
        // and 760. Their gap grows from 160 to 560, 3.5 times wider.
        for (int i = 0; i <= 5; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x0 - i * step;
            at[1].x = x1 + i * step;
            at[0].y = at[1].y = y;
            // On the first pass, pointer index 1 is shifted into the action bits, so the second
            // finger goes down as ACTION_POINTER_DOWN. Every later pass is a move of both fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Two pointers, meta state 0, button state 0, precision 1 on both axes, and zero
            // device id, edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A cancel ends the gesture without lifting either finger.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_CANCEL, x0, y, 0));
    }

    private static float scale(PinchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is the x-scale entry of the 3×3 matrix. With no rotation or skew, it is the
        // image's zoom factor.
        return values[Matrix.MSCALE_X];
    }

    /**
     * The lesson's photo, fitted to the screen, grows under two fingers and turns a quarter; the
     * lesson's video plays from its downloaded file.
     */
    @Test
    public void sharedPhotoAndVideoOpenFullScreen() throws Exception {
        // Every data source reports a 5000 ms duration with no preparation delay, so prepare
        // completes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        AppRun run = AppRun.start();
        try {
            PreviewMiracastActivity preview = run.teach(21);
            assertTrue(AppRun.click(preview.getWindow().getDecorView(), "课堂分享"));
            File video = new File(MyApplication.bunchDir, "clip.mp4");
            // Waits until both shared files have been downloaded into bunchDir before any card is
            // opened.
            assertTrue(AppRun.idleUntil(() -> new File(MyApplication.bunchDir, "board.png").isFile() && video.isFile()));
            RecyclerView cards = preview.findViewById(R.id.class_recycler_view_courseware);
            // The test relies on card order: card 0 opens the photo viewer, and card 2 opens the
            // video.
            cards.getChildAt(0).performClick();
            Activity screen = run.followStarts();
            PinchImageView photo = screen.findViewById(R.id.vv_image);
            Drawable shown = photo.getDrawable();
            float fitted = scale(photo);
            pinch(photo, 400, 560, 300, 40);
            // The pinch must raise the zoom to more than 1.5 times the fitted scale.
            assertTrue(scale(photo) > fitted * 1.5f);
            screen.findViewById(R.id.btn_rotate_right).performClick();
            // A quarter turn swaps the drawable's sides, so its new height equals its old width.
            assertEquals(shown.getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight());
            screen.findViewById(R.id.btn_nav_back).performClick();
            assertTrue(screen.isFinishing());

            cards.getChildAt(2).performClick();
            Activity media = run.followStarts();
            assertTrue(AppRun.texts(media).contains("演示.mp4"));
            JZVideoPlayerStandard player = media.findViewById(R.id.video_player);
            player.startButton.performClick();
            AppRun.settle(200);
            // the compositor hands the player its surface (Robolectric makes none)
            JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 960, 600);
            AppRun.idleUntil(() -> mediaPlayer() != null && mediaPlayer().isPlaying());
            // Checks that playback comes from the downloaded file's path, not from a URL.
            assertEquals(DataSource.toDataSource(video.getPath()), shadowOf(mediaPlayer()).getDataSource());
            // the decoder's first frame is drawn
            shadowOf(mediaPlayer()).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            assertTrue(AppRun.idleUntil(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING));
            media.findViewById(R.id.btn_nav_back).performClick();
            assertTrue(media.isFinishing());
        } finally {
            // Runs in finally so that JZVideoPlayer's static players and media manager are
            // released even when an assertion fails.
            JZVideoPlayer.releaseAllVideos();
            run.stop();
        }
    }

    /** A photo not downloaded here shows the server's copy, and turns from that copy. */
    @Test
    public void aPhotoFromTheServerTurnsToo() throws Exception {
        AppRun run = AppRun.start();
        try {
            run.signIn();
            OthersEntity photo = new OthersEntity();
            photo.setType(10);
            // The class's QR image URL gives a server image that was never downloaded to bunchDir.
            photo.setThumbnailUrl(run.rest("getClass?kclassId=11").getString("qrImgUrl"));
            Activity screen = run.launch(ScreenActivity.class, new Intent().putExtra("othersEntity", photo));
            PinchImageView image = screen.findViewById(R.id.vv_image);
            assertTrue(AppRun.idleUntil(() -> image.getDrawable() != null));
            screen.findViewById(R.id.btn_rotate_left).performClick();
            // After the turn, the drawable is still a BitmapDrawable that holds a bitmap.
            assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        } finally {
            run.stop();
        }
    }

    /**
     * The cast holds only while JZMediaSystem is the media manager's interface. The method returns
     * null until a player has been created.
     */
    private static MediaPlayer mediaPlayer() {
        return ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
    }
}
