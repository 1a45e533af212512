/*
 * Builds ViewPager pages from slides, playing audio and video locally in a JZVideoPlayerStandard
 * until a share toggle hands playback to the remote presentation kept in MyApplication.
 * instantiateItem resolves each file, preferring the bunch directory copy, and wires a media
 * page's play button, share toggle and seek bar. While sharing, remotePlay routes button presses
 * and seek-bar releases to the remote side. A background thread copies the remote position into
 * every seek bar in the container every 500 ms. Fields like seekBar, mediaUrl and view describe
 * the most recently built page, while exit and progressThread stop polling.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldaren.weclassapp.Entities.AuthorProfile;
import com.eldaren.weclassapp.Entities.SlideEntity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.PreviewMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.FileUtil;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class LocalHorizontalPagerAdapter extends PagerAdapter {
    private final String TAG = "HorizontalPagerAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<SlideEntity> mSlideEntities;
    /**
     * Path of the most recently built media page.
     */
    private String mediaUrl;

    private View view;
    private ImageView slideLogo;

    /**
     * True from a successful share-on until share-off; it decides whether the play button and seek
     * bar act on the remote presentation or on the local player.
     */
    private boolean remotePlay;

    /**
     * Every page build clears it and every page removal sets it; the poll loop checks it before
     * each update.
     */
    private volatile boolean exit = false;
    /**
     * The one progress thread that polls; a thread that is no longer this one ends its loop.
     */
    private volatile Thread progressThread;
    /**
     * 是否分屏播放
     */
    private boolean isPlaying = false;
    /**
     * Seek bar of the most recently built media page, returned by getSeekBar; null until a media
     * page is built.
     */
    private SeekBar seekBar;

    private Button play_pause;
    private ToggleButton buttonShare;
    /**
     * One listener serves every page's seek bar; only a released drag matters, and only while
     * sharing.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (remotePlay) {
                // The bar's maximum is the remote duration, so progress is a position in
                // milliseconds: releasing at 30000 seeks the remote player to 30000 ms.
                int progress = seekBar.getProgress();
                Log.d(TAG, "" + progress);
                MediaPlayer mediaPlayer = MyApplication.remoteMiracastPresentation.getMediaPlayerInstance();
                // The seek is skipped while the remote presentation has no player.
                if (mediaPlayer != null) {
                    MyApplication.remoteMiracastPresentation.playWithProgress(progress);
                }
            }
        }
    };
    /**
     * Only the third constructor sets this; share-on calls initRemoteDisplay on it when no remote
     * presentation exists yet.
     */
    private PreviewMiracastActivity mPreviewMiracastActivity;
    private int mCurrentIndex;
    private ACache mCache;

    public LocalHorizontalPagerAdapter(Context context, ArrayList<SlideEntity> slideEntities) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSlideEntities = slideEntities;

    }

    public LocalHorizontalPagerAdapter(Context context, ArrayList<SlideEntity> slideEntities, int currentIndex) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSlideEntities = slideEntities;
        this.mCurrentIndex = currentIndex;
    }

    public LocalHorizontalPagerAdapter(Context context, ArrayList<SlideEntity> slideEntities, PreviewMiracastActivity previewMiracastActivity) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSlideEntities = slideEntities;
        this.mPreviewMiracastActivity = previewMiracastActivity;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public boolean isRemotePlay() {
        return remotePlay;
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
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        mCache = ACache.get(mContext);
        SlideEntity slideEntity = mSlideEntities.get(position);
        String slideType = slideEntity.getType();
        String url = slideEntity.getLocalFileId();
        // 优先使用bunch中的资源
        File bunchDir = new File(FileUtil.getParentFile(mContext), "bunch");
        String filePath = bunchDir.toString() + "/" + slideEntity.getFileId();
        boolean fileExists = FileUtils.isFileExists(filePath);
        if (fileExists) {
            url = filePath;
        }
        exit = false;
        view = null;
        if (slideType.equals("10")) {
            view = mLayoutInflater.inflate(R.layout.activity_play_pager_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item);
            Glide.with(mContext).load(url).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            // The logo field is overwritten by each image page.
            slideLogo = (ImageView) view.findViewById(R.id.slide_logo);
            AuthorProfile authorProfile = MyApplication.getAuthorProfile(mContext);
            if (!StringUtils.isEmpty(authorProfile.getSlideLogo())) {
                Glide.with(mContext).load(MyApplication.fileBaseUrl + authorProfile.getSlideLogo()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(slideLogo);
            }
        } else if (slideType.equals("20") || slideType.equals("30")) {

            this.mediaUrl = url;
            view = mLayoutInflater.inflate(R.layout.activity_play_pager_media_local, container, false);

            ImageView local_screen = (ImageView) view.findViewById(R.id.local_screen);
            JZVideoPlayerStandard jzVideoPlayerStandard = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);

            // The player starts in normal inline mode, with the HTML-rendered slide description as
            // its title.
            jzVideoPlayerStandard.setUp(mediaUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, Html.fromHtml(slideEntity.getDescription()));
            // The thumbnail is cached per file id and made from the file the page plays.
            Bitmap videoBitmap = mCache.getAsBitmap("videoThumbnail" + slideEntity.getFileId());
            // On a cache miss the thumbnail is built from the resolved file and stored under the
            // same key, so later builds of any page with this fileId reuse it.
            if (videoBitmap == null) {
                videoBitmap = Utils.createVideoThumbnail(url);
                mCache.put("videoThumbnail" + slideEntity.getFileId(), videoBitmap);
            }
            jzVideoPlayerStandard.thumbImageView.setImageBitmap(videoBitmap);
            // 全屏和普通状态下的屏幕方向

            JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            seekBar = (SeekBar) view.findViewById(R.id.pager_seekBar);

            Drawable thumb = seekBar.getThumb();
            thumb.setColorFilter(mContext.getResources().getColor(R.color.primary_green_dark), PorterDuff.Mode.SRC_ATOP);


            seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

            play_pause = (Button) view.findViewById(R.id.play_pause);
            play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While sharing, the remote presentation toggles playback and its result
                    // becomes isPlaying; otherwise a simulated tap on the start button toggles
                    // local playback.
                    if (remotePlay) {
                        isPlaying = MyApplication.remoteMiracastPresentation.actionPauseMedia();
                    } else {
                        jzVideoPlayerStandard.startButton.performClick();
                    }


                }
            });

            buttonShare = (ToggleButton) view.findViewById(R.id.share_screen);
            buttonShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On share-on the local player is reset, released and swapped for the
                    // local_screen image before the remote side takes over.
                    if (isChecked) {
                        jzVideoPlayerStandard.resetProgressAndTime();
                        jzVideoPlayerStandard.release();
                        isPlaying = true;
                        jzVideoPlayerStandard.setVisibility(View.GONE);

                        local_screen.setVisibility(View.VISIBLE);

                        boolean initDiaplay;
                        // A remote presentation is created through the activity only when none
                        // exists; an existing one counts as success.
                        if (MyApplication.remoteMiracastPresentation == null) {
                            initDiaplay = mPreviewMiracastActivity.initRemoteDisplay();
                        } else {
                            initDiaplay = true;
                        }
                        // If setup fails nothing below runs: remotePlay is not set and the local
                        // player stays hidden until the toggle is turned off.
                        if (initDiaplay) { // 初始化成功，设置状态为远程投屏状态
                            remotePlay = true;
                            setVisibility(container, View.VISIBLE);
                            // Remote playback starts at this page's index in the slide list; the
                            // bar maximum then becomes the remote duration, so progress values are
                            // milliseconds.
                            MyApplication.remoteMiracastPresentation.actionPlayTarget(position);
                            MyApplication.remoteMiracastPresentation.actionPlayMedia();
                            setSeekbarMax(container, MyApplication.remoteMiracastPresentation.getDuration());
                            // Each share-on starts a new poll thread and replaces progressThread,
                            // which ends any earlier loop at its next check.
                            updateProgressBar(container);
                        }
                    } else {
                        // Share-off shows the local player again and clearing progressThread ends
                        // polling; the remote media is stopped and the bars hidden only when a
                        // presentation exists.
                        remotePlay = false;
                        jzVideoPlayerStandard.setVisibility(View.VISIBLE);
                        local_screen.setVisibility(View.GONE);
                        progressThread = null;
                        if (MyApplication.remoteMiracastPresentation != null) {
                            MyApplication.remoteMiracastPresentation.actionStopMedia();
                            isPlaying = false;
                            seekBar.clearAnimation();
                            setVisibility(container, View.INVISIBLE);
                        }
                    }

                }
            });
        } else {
            view = mLayoutInflater.inflate(R.layout.activity_play_pager_item, container, false);
        }

        container.addView(view);
        return view;
    }

    /**
     * Applies to every page now in the container that has a pager_seekBar, not only the calling
     * page; pages without one, such as image pages, are skipped.
     */
    public void setVisibility(ViewGroup container, int visibility) {
        int childCount = container.getChildCount();
        SeekBar sb;
        for (int i = 0; i < childCount; i++) {
            View v = container.getChildAt(i);
            sb = (SeekBar) v.findViewById(R.id.pager_seekBar);
            if (sb != null) {
                sb.setVisibility(visibility);
            }
        }
    }

    public void setSeekbarProgress(ViewGroup container, int progress) {
        // Called from the poll thread; like setVisibility, it writes to every seek bar in the
        // container.
        int childCount = container.getChildCount();
        SeekBar sb;
        for (int i = 0; i < childCount; i++) {
            View v = container.getChildAt(i);
            sb = (SeekBar) v.findViewById(R.id.pager_seekBar);
            if (sb != null) {
                sb.setProgress(progress);

            }
        }
    }

    public void setSeekbarMax(ViewGroup container, int max) {
        // Gives every seek bar in the container the same maximum, so they all share the remote
        // duration's millisecond scale.
        int childCount = container.getChildCount();
        SeekBar sb;
        for (int i = 0; i < childCount; i++) {
            View v = container.getChildAt(i);
            sb = (SeekBar) v.findViewById(R.id.pager_seekBar);
            if (sb != null) {
                sb.setMax(max);

            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing any page, even an image page, stops polling through both exit and
        // progressThread.
        exit = true;
        progressThread = null;
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(mContext, "播放完成了", Toast.LENGTH_SHORT).show();
        }
    }

    // 定义一个线程，用于更新进度条
    private void updateProgressBar(final ViewGroup container) {
        // Polls the remote position every 500 ms until exit is set, sharing is turned off, a page
        // is destroyed or another share-on starts the next thread; an exception ends the loop.
        progressThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The identity check ends a replaced thread: after a second share-on, the
                    // first thread finds progressThread is no longer itself and returns.
                    while (!exit && progressThread == this) {
                        int current = MyApplication.remoteMiracastPresentation.getCurrentPosition();
                        // 修改进度条
                        setSeekbarProgress(container, current);
                        // 每500毫秒更新一次位置
                        sleep(500);
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt during sleep, ends polling for good.
                    e.printStackTrace();
                }
            }
        };
        progressThread.start();
    }

}
