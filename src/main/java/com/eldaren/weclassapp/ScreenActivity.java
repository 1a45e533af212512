/*
 * Shows one image full screen with the system bars hidden and lets the user turn it in 90-degree
 * steps or leave. The image comes from a local file when the entity has a local file id, and
 * otherwise from the server through Glide. The OthersEntity arrives in the launching Intent under
 * the key "othersEntity". Each turn rebuilds the bitmap from the unturned image returned by
 * image(), using the total angle kept in rotation. onResume and onStop also set and clear the
 * application-wide same-screen flag and call MyApplication's presentation helpers.
 */
package com.eldaren.weclassapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.RemotePresention.RemoteImagePresentation;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.eldaren.weclassapp.images.PinchImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ScreenActivity extends AppCompatActivity implements View.OnClickListener{
    private final String TAG = ScreenActivity.class.getSimpleName();
    private OthersEntity othersEntity;
    private PinchImageView pinchImageView;
    private FloatingActionButton btn_nav_back;
    private FloatingActionButton btn_rotate_left;
    private FloatingActionButton btn_rotate_right;

    /**
     * Total angle in degrees, kept between -270 and 270 by the % in onClick.
     */
    private int rotation = 0;
    /**
     * The image as the server sent it, once loaded; the turns start from it when there is no
     * local file.
     */
    private Bitmap serverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_screen);
        // The launching Intent must carry this extra, because the code below dereferences it
        // without a check.
        othersEntity = (OthersEntity) getIntent().getSerializableExtra("othersEntity");
        BarUtils.setNavBarVisibility(this, false);
        BarUtils.setStatusBarVisibility(this, false);
        pinchImageView = (PinchImageView) findViewById(R.id.vv_image);

        if (StringUtils.isEmpty(othersEntity.getLocalFileId())) {
            ProgressDialogUtils.showProgressDialog(this, "loading...");
            // The thumbnail URL is reused at a larger size: a URL containing width=200&height=200
            // is requested with width=400&height=400, and any other URL is loaded unchanged.
            String url = MyApplication.appBaseUrl + othersEntity.getThumbnailUrl().replaceAll("width=200&height=200", "width=400&height=400");
            Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean b) {
                    ProgressDialogUtils.hideProgressDialog(ScreenActivity.this);
                    ToastUtils.showLong(ScreenActivity.this, "数据加载失败");
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                    ProgressDialogUtils.hideProgressDialog(ScreenActivity.this);
                    // serverImage stays null until this runs, so until then image() returns null
                    // for a server-loaded picture.
                    serverImage = ConvertUtils.drawable2Bitmap(glideDrawable);
                    return false;
                }
            }).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(pinchImageView);
        } else {
            // The local file is decoded from its path here and again on every turn through
            // image().
            pinchImageView.setImageBitmap(ImageUtils.getBitmap(othersEntity.getLocalFileId()));
        }

        btn_nav_back = (FloatingActionButton) findViewById(R.id.btn_nav_back);
        btn_rotate_left = (FloatingActionButton) findViewById(R.id.btn_rotate_left);
        btn_rotate_right = (FloatingActionButton) findViewById(R.id.btn_rotate_right);
        btn_rotate_left.setOnClickListener(this);
        btn_rotate_right.setOnClickListener(this);
        btn_nav_back.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        MyApplication.setSameScreen(true);
        if (!MyApplication.isSameScreen()) {
            if (MyApplication.remoteDisplay == null) {
                MyApplication.remoteDisplay = Utils.getRemoteDisplay(this);
            }
            if (MyApplication.remoteDisplay != null) {
                if (MyApplication.imagePresentation == null) {
                    MyApplication.imagePresentation = new RemoteImagePresentation(this, MyApplication.remoteDisplay);
                    MyApplication.imagePresentation.show();
                } else {
                    MyApplication.imagePresentation.show();
                }
            } else {
                ToastUtils.showLong(this, "当前没有投影设备连接！");
            }
        } else {
            MyApplication.hidePresentation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the same-screen flag that onResume set once this screen is no longer visible.
        if (MyApplication.isSameScreen()) {
            MyApplication.setSameScreen(false);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** The unturned image: the local file's, or the server's when the local file id is empty. */
    private Bitmap image() {
        return StringUtils.isEmpty(othersEntity.getLocalFileId()) ? serverImage : ImageUtils.getBitmap(othersEntity.getLocalFileId());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_back:
                // Returns RESULT_CANCELED with an empty Intent, so the caller gets no data back.
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.btn_rotate_left:
                // Both buttons share one angle, and Java's % keeps the sign. Turning left from 0
                // gives -90, -180, -270, then 0, and a right turn from -90 gives 0. The angle is a
                // total applied to the unturned image (see image()), not added to the one on screen, and
                // it turns around the view's centre.
                rotation = (rotation - 90) % 360;
                Bitmap bmLeft = ImageUtils.rotate(image(), rotation, pinchImageView.getWidth()/2, pinchImageView.getHeight()/2);
                pinchImageView.setImageBitmap(bmLeft);
                break;
            case R.id.btn_rotate_right:
                // Right turns run 0, 90, 180, 270, then back to 0; after a left turn to -180, a
                // right turn gives -90.
                rotation = (rotation + 90) % 360;
                Bitmap bmRight = ImageUtils.rotate(image(), rotation, pinchImageView.getWidth()/2, pinchImageView.getHeight()/2);
                pinchImageView.setImageBitmap(bmRight);
                break;
        }
    }
}
