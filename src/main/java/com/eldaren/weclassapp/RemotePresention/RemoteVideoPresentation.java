/*
 * Plays a local video file on a secondary display. onCreate creates the MediaPlayer and registers
 * a surface callback. The callback attaches the player to the SurfaceView and, when the surface is
 * rebuilt during playback, resumes from the saved offset. play resets the player and loads the
 * file at videoUrl, and its prepared listener starts playback and seeks to the requested offset.
 * onStop releases the player, after which the null-checked methods skip it.
 */
package com.eldaren.weclassapp.RemotePresention;

import android.app.Presentation;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.io.File;

/**
 * Description 大屏异显播放视频的弹框
 */
public final class RemoteVideoPresentation extends Presentation {

    private final String TAG = "RemoteVideoPresentation";

    private Context mContext;
    /**
     * 视频文件路径
     */
    private String videoUrl;
    /**
     * 播放控制器
     */
    private MediaPlayer mediaPlayer;
    /**
     * 视频显示视图
     */
    private SurfaceView sv;
    /**
     * 视频播放状态
     */
    private boolean isPlaying;

    /**
     * Playback offset in ms, saved in surfaceDestroyed and used once by surfaceCreated. A value of
     * 0 means there is nothing to resume.
     */
    private int currentPosition = 0;

    public RemoteVideoPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        this.mContext = outerContext;
    }

    public RemoteVideoPresentation(Context outerContext, Display display,String url) {
        super(outerContext, display);
        this.mContext = outerContext;
        this.videoUrl=url;
    }

    /**
     * Only stores the path; it takes effect at the next play call.
     */
    public void setRemoteResource(String url) {
        this.videoUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_video_display);
        mediaPlayer = new MediaPlayer();
        sv = (SurfaceView) findViewById(R.id.sv);
        // The callback field is set when the object is constructed, so it already exists here. The
        // player gets its display only once surfaceCreated runs.
        sv.getHolder().addCallback(callback);
    }

    /**
     * Dismissing ends the presentation's window: the player and its decoder are released.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Null here makes the other methods skip the released player and makes isStop return
            // true.
            mediaPlayer = null;
        }
    }

    //监听sh创建与销毁
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        //sh销毁
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "SurfaceHolder 被销毁");
            // Saves the offset only while playing, for example 12000 ms, so surfaceCreated later
            // calls play(12000). A paused video keeps no offset and is not restarted.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }
        //sh创建
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "SurfaceHolder 被创建");
            mediaPlayer.setDisplay(sv.getHolder());
            if (currentPosition > 0) {
                play(currentPosition);
                currentPosition = 0;
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "SurfaceHolder 大小被改变");
        }
    };

    public void play(final int msec) {
        String path = videoUrl;
        // videoUrl is read as a local file path. A missing file shows a toast and returns without
        // touching the player.
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showShort(mContext ,"视频文件路径错误");
            return;
        }
        try {
            if (mediaPlayer != null) {
                // Reset brings the player back to idle, so setDataSource is allowed again after an
                // earlier play.
                mediaPlayer.reset();
            }
            //设置播放类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            Log.i(TAG, "开始装载");
            // Prepares synchronously, blocking the calling thread until the file is loaded.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                //监听MP是否已经装载了文件
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(TAG, "装载完成");
                    mediaPlayer.start();
                    mediaPlayer.setLooping(false);
                    // Starts first and then seeks, so play(0) begins from the start and a saved
                    // offset jumps ahead.
                    mediaPlayer.seekTo(msec);
                }
            });
            //设置播放器播放监听
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                //监听播放完成
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                //监听播放异常
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    play(0);
                    isPlaying = false;
                    // Returning false tells MediaPlayer the error was not handled, so it then
                    // calls the completion listener, which does nothing.
                    return false;
                }
            });
        } catch (Exception e) {
            // Loading errors are only printed; the player stays in whatever state the failure left
            // it.
            e.printStackTrace();
        }
    }

    /**
     * 重新播放的处理
     */
    public void replay() {
        // While playing, seeking to 0 keeps playback running; otherwise the file is loaded again
        // by play(0).
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            //从头重新播放
            mediaPlayer.seekTo(0);
            ToastUtils.showShort(mContext, "重新播放");
        } else {
            isPlaying = false;
            play(0);
        }
    }

    /**
     * 获取当前播放时间
     * @return 毫秒
     */
    public int getCurrentPosition() {
        // 如果当前正在播放
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Both branches return the player's position. The method returns 0 only before
            // onCreate or after onStop, when the player is null.
            return mediaPlayer.getCurrentPosition();
        } else if (mediaPlayer != null) {//而音乐/视频播放器已经初始化好
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取总时长
     * @return 毫秒
     */
    public int getDuration() {
        // Same null rule as getCurrentPosition; 0 is returned before onCreate and after onStop.
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 从指定位置播放
     * @param msec 毫秒
     */
    public void seekTo(int msec){
        if(mediaPlayer!=null){
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Toggles playback and returns true only when this call paused it. Resuming, or a null player,
     * returns false. For example, a playing video is paused and true is returned; calling again
     * resumes it and returns false.
     */
    public boolean pause() {
        boolean paused = false;
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            ToastUtils.showShort(mContext,"继续播放");
            paused = false;
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ToastUtils.showShort(mContext,"暂停播放");
            paused = true;
        }
        return paused;
    }

    /**
     * 是否停止播放
     * @return true：已经停止 false：未停止
     */
    public boolean isStop(){
        // mediaPlayer is set back to null only when the presentation is dismissed, so after onCreate
        // this stays false even when playback has ended.
        return mediaPlayer==null;
    }
}
