/*
 * Builds ViewPager pages from a list of slides and drives one MediaPlayer that all audio and video
 * pages share. instantiateItem resolves each slide's file, preferring a copy in the bunch
 * directory. It then inflates an image page for type "10", a SurfaceView page for "20" and "30",
 * and an empty image page otherwise. Media pages store their path in fileUrl and replace the
 * player; the surface callback binds that player to the page's surface, and play() loads fileUrl
 * into it.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldaren.weclassapp.Entities.AuthorProfile;
import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.PreviewMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

public class HorizontalPagerAdapter extends PagerAdapter {
    private final String TAG = "HorizontalPagerAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<SlideEntity> mSlideEntities;
    /**
     * The shared player: each media page replaces it and each image page releases it, so it is
     * often null and most callers check for that first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Surface of the most recently built media page; surfaceCreated sends the player's output to
     * this view, not to the holder it is handed.
     */
    private SurfaceView surfaceView;
    /**
     * Path of the most recently built media page, which play() passes to setDataSource.
     */
    private String fileUrl;


    private int position;

    public HorizontalPagerAdapter(Context context, ArrayList<SlideEntity> slideEntities) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSlideEntities = slideEntities;

    }


    @Override
    public int getCount() {
        return mSlideEntities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so every
        // rebuild runs the player replacement below again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SlideEntity slideEntity = mSlideEntities.get(position);
        String slideType = slideEntity.getType();
        // The local file id is the fallback; when a file named by fileId exists in the bunch
        // directory, that path replaces it.
        String url = slideEntity.getLocalFileId();
        // 使用bunch中的资源
        String filePath = MyApplication.bunchDir.toString() + "/" + slideEntity.getFileId();
        boolean fileExists = FileUtils.isFileExists(filePath);
        if (fileExists) {
            url = filePath;
        }
        View view = null;
        if (slideType.equals("10")) {
            view = mLayoutInflater.inflate(R.layout.activity_play_pager_item_remote, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item);
            // decodeFile reads the file on the calling thread and returns null when it cannot
            // decode it, which leaves the image empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(url));

            // Building an image page releases the shared player, so an earlier media page loses
            // it. play() and that page's surface create a new one when the field is null.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            ImageView slideLogo = (ImageView) view.findViewById(R.id.slide_logo);
            AuthorProfile authorProfile = MyApplication.getAuthorProfile(mContext);
            // The author logo is loaded only when the profile has a non-empty logo path, fetched
            // from fileBaseUrl plus that path.
            if (!StringUtils.isEmpty(authorProfile.getSlideLogo())) {
                Glide.with(mContext).load(MyApplication.fileBaseUrl + authorProfile.getSlideLogo()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(slideLogo);
            }
        } else if (slideType.equals("20") || slideType.equals("30")) {
            view = mLayoutInflater.inflate(R.layout.activity_play_pager_media, container, false);
            this.fileUrl = url;
            // A player left by an earlier media page is reset and released, so its playback ends
            // here; the new player shows nothing until surfaceCreated binds it.
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
            } else {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.mediaPlayer = new MediaPlayer();
            }
            this.surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().addCallback(callback);// 添加视频绘制界面;当绘制的界面发生变化的时候，会触发Surface中的一些回调方法

        } else {
            view = mLayoutInflater.inflate(R.layout.activity_play_pager_item_remote, container, false);

        }

        container.addView(view);
        return view;
    }


    /**
     * One callback instance is added to every media page's surface, so they all bind the same
     * shared player.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 将MediaPlayer的画面输出到SurfaceView
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Log.d(TAG, "surfaceCreated");
        }


        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            //进入后台时候，系统调用的方法，通过if语句我们记录了释放前视频播放的位置赋值给成员变量
            Log.d(TAG, "surfaceDestroyed");
            // Only a playing player updates the saved position; a paused one leaves the last value
            // in place.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                HorizontalPagerAdapter.this.position = mediaPlayer.getCurrentPosition();
            }
        }
    };


    /**
     * Returns the shared player to idle, loads fileUrl and prepares it synchronously; a bad path
     * ends in a toast and a prepare failure ends in a dialog.
     */
    public void play(int msec) {
        try {
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();// 播放音频需要使用类
                this.mediaPlayer.reset();// 播放过程中出错，想再播放一次，reset重新到了初始状态
            }
            // A playing player is stopped before the reset so the new source replaces it.
            if (this.mediaPlayer.isPlaying()) { // 停止当前的播放
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
            }
            // setDataSource is valid only from the idle state, which this reset gives whatever
            // state the player was in.
            this.mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置音频流类型为音乐

            mediaPlayer.setDataSource(fileUrl);// 设置播放的文件路径
            try {
                // prepare blocks until the source is ready; an IllegalStateException here opens an
                // error dialog instead of playing.
                this.mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("错误消息")
                        .setContentText("当前view已销毁，单击OK按钮返回课程结构页面并重新进入当前页面进行投屏")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // OK closes the dialog and finishes the host, so mContext must be
                                // a PreviewMiracastActivity or the cast throws.
                                sDialog.dismissWithAnimation();
                                ((PreviewMiracastActivity) mContext).finish();
                            }
                        }).show();
            }

            // 准备完成后的监听事件；这里会播放视频；会监听到视频准备完成后的事件
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // 准备完成
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(TAG, "装载完成");
                    mediaPlayer.start(); // 开始播放
                }
            });

            // 为mediaPlayer加上播放完成的监听事件
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // 播放完成
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            // mediaPlayer播放错误时候的监听事件
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // 播放时发生错误的响应
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error unhandled, so MediaPlayer goes on to call
                    // the empty completion listener.
                    return false;
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showLong(mContext, "路径错误");
        }
    }

    /**
     * 跳转到指定的播放位置
     *
     * @param msec
     */
    public void playWithProgress(int msec) {
        // Seeks to msec milliseconds; the field must hold a player.
        mediaPlayer.seekTo(msec);
    }

    public void replay() {
    }


    /**
     * 指定停止播放的资源
     */
    public void stop() {
        // Only a playing player is stopped; a paused one stays paused, and the player is kept, so
        // play() resets it before reuse.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
        }
    }

    /**
     * 暂停播放和继续播放切换实现的方法
     */
    public boolean pause() {
        // Toggles playback and returns true only when it just paused: a playing player gives true,
        // the next call resumes it and gives false, and no player gives false.
        if (this.mediaPlayer != null) {
            if (!this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.start();
                ToastUtils.showShort(mContext, "继续播放");
                return false;
            } else if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                ToastUtils.showShort(mContext, "暂停播放");
                return true;
            }
        }
        return false;
    }

    public boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }

    public void releaseResource() {
        // Stops a playing player; a playing, paused or stopped one is released and let go.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            // Clearing the field after release lets play() and surfaceCreated build a new player.
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the shared player is left as it is.
        container.removeView((View) object);
        Log.i(TAG, "destroyItem");
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }


    public int getDuration() {
        if (this.mediaPlayer != null) {
            // Duration in milliseconds, or 0 when no player exists.
            return this.mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        // The position in milliseconds whether or not the player is playing, or 0 when there is no
        // player.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            return this.mediaPlayer.getCurrentPosition();
        } else if (this.mediaPlayer != null) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
}
