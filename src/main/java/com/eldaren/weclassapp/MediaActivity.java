/*
 * Plays one video, described by the OthersEntity passed in the intent, in the standard JZVideo
 * player with system bars hidden and orientation fixed to landscape. The thumbnail is made from
 * the video once and then cached in ACache under a key built from the file id. On resume it checks
 * the shared same-screen flag in MyApplication to decide whether to show or hide the shared remote
 * presentation, and onStop clears that flag again. Pausing releases all players, and the back
 * button returns RESULT_CANCELED to the caller.
 */
package com.eldaren.weclassapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.blankj.utilcode.util.BarUtils;
import com.github.clans.fab.FloatingActionButton;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MediaActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "MediaActivity";
    private ACache mCache;
    private OthersEntity othersEntity;
    private FloatingActionButton btn_nav_back;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mCache = ACache.get(this);

        setContentView(R.layout.layout_media);

        // 取得视频信息
        Intent intent = getIntent();
        // The caller must put a serializable OthersEntity under the key othersEntity. Without it,
        // the getter calls below throw a NullPointerException.
        othersEntity = (OthersEntity) intent.getSerializableExtra("othersEntity");

        // 隐藏导航栏与状态栏
        BarUtils.setNavBarVisibility(this, false);
        BarUtils.setStatusBarVisibility(this, false);

        //取得视频的url
        String video_url = othersEntity.getLocalFileId();

        JZVideoPlayerStandard jzVideoPlayerStandard = findViewById(R.id.video_player);

        jzVideoPlayerStandard.setUp(video_url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, othersEntity.getName());

        // 视频缩略图优先从缓存中取
        Bitmap videoBitmap = mCache.getAsBitmap("videoThumbnail" + othersEntity.getFileId());
        // On a cache miss the thumbnail is generated and stored. For example, file id 42 is cached
        // as videoThumbnail42, and later launches skip the decode.
        if (videoBitmap == null){
            videoBitmap = Utils.createVideoThumbnail(video_url);
            mCache.put("videoThumbnail"+othersEntity.getFileId(), videoBitmap);
        }
        jzVideoPlayerStandard.thumbImageView.setImageBitmap(videoBitmap);

        // Both fields are static in the player library, so every later player in this process also
        // runs in landscape.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        btn_nav_back = this.findViewById(R.id.btn_nav_back);
        btn_nav_back.setOnClickListener(this);
   }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setSameScreen(true);
        // When the screen is not shared, the remote display is looked up lazily and the shared
        // presentation is created or shown again. Otherwise the presentation is hidden so the
        // video appears only on this device.
        if (!MyApplication.isSameScreen()) {
            if (MyApplication.remoteDisplay == null)
                MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
            if (MyApplication.remoteDisplay != null) {
                if (MyApplication.imagePresentation == null) {
                    MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                    MyApplication.imagePresentation.show();
                } else {
                    MyApplication.imagePresentation.show();
                }
            } else
                ToastUtils.showLong(this, "当前没有投影设备连接！");
        } else MyApplication.hidePresentation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag so the next screen to resume starts from not-same-screen.
        if (MyApplication.isSameScreen()) {
            MyApplication.setSameScreen(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the player leave full screen first. The activity closes only when the player did
        // not consume the press.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player so playback does not continue after the screen loses focus.
        JZVideoPlayer.releaseAllVideos();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy's default font applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_back:
                // An empty intent goes back with RESULT_CANCELED, so the caller receives no data.
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
