/*
 * Shows a single image on a secondary display, either fetched with Glide from a URL or taken from
 * the bundled banner. The layout holds two ImageViews and only one is visible at a time. onCreate
 * shows remoteContent with the URL passed to the constructor, while showDefaultImage switches to
 * remoteImage, loads the client's logo and shows the window. setRemoteResource loads into
 * remoteImage without touching visibility.
 */
package com.eldaren.weclassapp.RemotePresention;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldaren.weclassapp.Entities.Client;
import com.eldaren.weclassapp.Entities.UserInfo;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.StringUtils;

public class RemoteImagePresentation extends Presentation {

    private Context mContext;
    private ImageView mRemoteImage;
    private ImageView mRemoteContent;
    /**
     * Image address, set by the three-argument constructor or rebuilt from the client logo in
     * showDefaultImage. When StringUtils.isEmpty reports it empty, the banner drawable is shown
     * instead.
     */
    private String url;

    public RemoteImagePresentation(Context outerContext, Display display) {
        super(outerContext, display);
        this.mContext = outerContext;
        if (outerContext instanceof Activity) {
            // its window lives in that activity's window; the activity dismisses it at its end
            setOwnerActivity((Activity) outerContext);
        }
    }

    public RemoteImagePresentation(Context outerContext, Display display,String url) {
        super(outerContext, display);
        this.mContext = outerContext;
        this.url=url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_display);
        mRemoteImage = (ImageView) findViewById(R.id.remoteImage);
        mRemoteContent = (ImageView)findViewById(R.id.remoteContent);
        mRemoteImage.setVisibility(View.GONE);
        mRemoteContent.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(url)) {
            mRemoteContent.setImageResource(R.drawable.remote_banner);
        } else {
            // The load runs asynchronously. Memory caching stays on and DiskCacheStrategy.ALL
            // caches on disk, so showing the same URL again can come from cache.
            Glide.with(mContext).load(url).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(mRemoteContent);
        }
    }

    /**
     * 设置第二屏展示网络资源
     * @param url
     */
    public void setRemoteResource(String url){
         // Only the image changes here. After onCreate remoteImage is GONE, so the result is seen
         // only once showDefaultImage has made that view visible.
         mRemoteImage = (ImageView) findViewById(R.id.remoteImage);
         Glide.with(mContext).load(url).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(mRemoteImage);
    }

    /**
     * 无数据则调用默认图片
     */
    public void showDefaultImage() {
        UserInfo userInfo = MyApplication.getUserInfo(mContext);
        // Without user info or a logo, url keeps its previous value, for example the one from the
        // constructor, and the banner is used only if that is empty too.
        if (userInfo != null) {
            Client client = userInfo.getClient();
            if (!StringUtils.isEmpty(client.getLogo())) {
                url = MyApplication.fileBaseUrl + client.getLogo();
            }
        }
        //恢复默认设置
        // Inflates the layout first on a presentation not shown yet, so its onCreate runs now
        // and not in show() below, which would undo the visibility set here.
        create();
        mRemoteImage = (ImageView) findViewById(R.id.remoteImage);
        mRemoteContent = (ImageView)findViewById(R.id.remoteContent);
        mRemoteImage.setVisibility(View.VISIBLE);
        mRemoteContent.setVisibility(View.GONE);
        if (StringUtils.isEmpty(url)) {
            mRemoteImage.setImageResource(R.drawable.remote_banner);
        } else {
            Glide.with(getContext()).load(url).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(mRemoteImage);
        }
        show();
    }
}
