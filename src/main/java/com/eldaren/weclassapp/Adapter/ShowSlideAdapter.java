/*
 * Builds the slide column for PreviewMiracastActivity, with one row per slide shown as an image, a
 * video or an audio entry according to the slide's type string. Image and video rows are inflated
 * again on each bind, from one of three layouts chosen by the activity's currentLayoutWidth. Audio
 * rows reuse recycled views. Images are decoded from a file named by the slide's file id in a
 * "bunch" directory, with an optional author logo loaded by Glide. Video thumbnails are read from
 * ACache, or created and cached on an io thread, and then set on the main thread.
 * setSelectPosition picks the row that is drawn light blue.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class ShowSlideAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * View types must stay in 0..TYPE_ITEM_COUNT-1.
     */
    private final int IMAGE = 0, VIDEO = 1, AUDIO = 2, TYPE_ITEM_COUNT = 3;
    private List<SlideEntity> slideEntityList;

    /**
     * -1 matches no position, so no row is highlighted until setSelectPosition is called.
     */
    private int defaultSelection = -1;

    /**
     * Assigned at the start of each getView so the video thumbnail task reads and writes the same
     * cache.
     */
    private ACache mCache;

    public ShowSlideAdapter(List<SlideEntity> mData, Context mContext) {
        this.slideEntityList = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return slideEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Picks the big, half or normal image layout from the hosting activity's current width, so the
     * context must be a PreviewMiracastActivity.
     */
    public View getImageConvertView(ViewGroup parent) {
        PreviewMiracastActivity previewMiracastActivity = (PreviewMiracastActivity) mContext;
        View convertView = null;
        switch(previewMiracastActivity.currentLayoutWidth){

            case WIDTH_BIG:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_image_big, parent, false);
                break;
            case WIDTH_HALF:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_image_half, parent, false);
                break;
            case WIDTH_NORMAL:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_image, parent, false);
                break;
            default:
                break;
        }

        return convertView;

    }

    /**
     * Same width switch as getImageConvertView, but returns the video row layouts.
     */
    public View getVideoConvertView(ViewGroup parent) {
        PreviewMiracastActivity previewMiracastActivity = (PreviewMiracastActivity) mContext;
        View convertView = null;
        switch(previewMiracastActivity.currentLayoutWidth){

            case WIDTH_BIG:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_video_big, parent, false);
                break;
            case WIDTH_HALF:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_video_half, parent, false);
                break;
            case WIDTH_NORMAL:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_video, parent, false);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mCache = ACache.get(mContext);

        final SlideEntity slideEntity = slideEntityList.get(position);

        // The view type decides both the layout and the holder class used below.
        final int item_type = getItemViewType(position);

        if (item_type == IMAGE) {
            // Image rows ignore convertView and inflate a new view each time, so a change to
            // currentLayoutWidth shows up at the next redraw.
            convertView = getImageConvertView(parent);
            final ImageViewHolder imageViewHolder = new ImageViewHolder();
            imageViewHolder.slideIndex = (TextView) convertView.findViewById(R.id.slide_Index);
            imageViewHolder.slideImage = (ImageView) convertView.findViewById(R.id.slide_image);
            imageViewHolder.slideLogo = (ImageView) convertView.findViewById(R.id.slide_logo);
            convertView.setTag(imageViewHolder);

            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            int height = params.height;

            convertView.setLayoutParams(params);

            // The index is shown 1-based: position 0 shows "1".
            imageViewHolder.slideIndex.setText(""+(position+1));
            final File bunchDir = new File(FileUtil.getParentFile(mContext),"bunch");
            // The local file is the bunch directory plus "/" plus the slide's file id.
            final String filePath = bunchDir.toString()+"/"+slideEntity.getFileId();

            boolean fileExists = FileUtils.isFileExists(filePath);

            if(!fileExists && StringUtils.isEmpty(slideEntity.getLocalFileId())){
                String downloadFileUrl = MyApplication.fileBaseUrl+slideEntity.getFileId();
            }

            imageViewHolder.slideImage.setMinimumHeight(360);
            // If the file is absent or cannot be decoded, decodeFile yields null and the image is
            // cleared; the minimum height keeps the image view at least 360 pixels tall either
            // way.
            imageViewHolder.slideImage.setImageBitmap(BitmapFactory.decodeFile(filePath));

            AuthorProfile authorProfile = MyApplication.getAuthorProfile(mContext);
            // The logo is loaded only when the author profile names one and the chosen layout has
            // a slide_logo view.
            if(!StringUtils.isEmpty(authorProfile.getSlideLogo()) && (imageViewHolder.slideLogo!=null)) {
                Glide.with(mContext).load(MyApplication.fileBaseUrl + authorProfile.getSlideLogo()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewHolder.slideLogo);
            }
        } else if (item_type == VIDEO) {

            final File bunchDir = new File(FileUtil.getParentFile(mContext),"bunch");
            // Video files follow the same bunch-directory naming as images, and this path feeds
            // thumbnail creation on a cache miss.
            final String filePath = bunchDir.toString()+"/"+slideEntity.getFileId();

            convertView = getVideoConvertView(parent);
            final VideoViewHolder videoViewHolder = new VideoViewHolder();
            videoViewHolder.slideIndex = (TextView) convertView.findViewById(R.id.slide_Index);
            videoViewHolder.slideImage = (ImageView) convertView.findViewById(R.id.slide_image);
            convertView.setTag(videoViewHolder);

            videoViewHolder.slideIndex.setText(""+(position+1));

            if(StringUtils.isEmpty(slideEntity.getLocalFileId())){
                String downloadFileUrl = MyApplication.fileBaseUrl+slideEntity.getFileId();
            }

            // Load the video thumbnail from the cache, or create and cache it, off the main thread
            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {

                    // The cache key is "videoThumbnail" plus the file id, so every row and every
                    // redraw showing the same file shares one stored thumbnail.
                    Bitmap videoBitmap = mCache.getAsBitmap("videoThumbnail"+slideEntity.getFileId());
                    if(videoBitmap == null){
                        videoBitmap = Utils.createVideoThumbnail(filePath);
                        mCache.put("videoThumbnail"+slideEntity.getFileId(), videoBitmap);
                    }
                    emitter.onNext(videoBitmap);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bitmap bitmap) {
                    // The holder belongs to the view inflated in this call, so the bitmap lands on
                    // that row's image.
                    videoViewHolder.slideImage.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged, and the row keeps an empty thumbnail.
                    Log.e("ShowSlideAdapter","get first video display Error");
                }

                @Override
                public void onComplete() {
                    Log.d("ShowSlideAdapter","get first video display complete");
                }
            });



        } else if (item_type == AUDIO) {
            AudioViewHolder audioViewHolder = null;
            // Audio rows are the only kind that reuse convertView; the three view types keep
            // recycled audio views apart from the others.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.two_columns_audio, parent, false);
                audioViewHolder = new AudioViewHolder();
                audioViewHolder.slideIndex = (TextView) convertView.findViewById(R.id.slide_Index);
                audioViewHolder.slideImage = (ImageView) convertView.findViewById(R.id.slide_image);
                convertView.setTag(audioViewHolder);
            } else {
                audioViewHolder = (AudioViewHolder) convertView.getTag();
            }
            audioViewHolder.slideIndex.setText(""+(position+1));

            if(StringUtils.isEmpty(slideEntity.getLocalFileId())){
                String downloadFileUrl = MyApplication.fileBaseUrl+slideEntity.getFileId();
            }

            // Audio rows show a fixed music-note icon instead of file content.
            audioViewHolder.slideImage.setImageResource(R.drawable.ic_music_note);
        }


        // Both branches set a color, so a reused audio view loses any earlier highlight.
        if(position == defaultSelection){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        final SlideEntity slideEntity = slideEntityList.get(position);
        String fileType = slideEntity.getType();
        // The codes "10", "20" and "30" map to image, video and audio; any other string is drawn
        // as an image.
        if (fileType.equals("10")) {
            return IMAGE;
        } else if (fileType.equals("20")) {
            return VIDEO;
        } else if (fileType.equals("30")) {
            return AUDIO;
        }
        return IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    /**
     * Negative positions and positions beyond the list size are ignored; an accepted one is stored
     * and every row is redrawn.
     */
    public void setSelectPosition(int position){
        if(position>=0 && position<=slideEntityList.size()){
            this.defaultSelection = position;
            notifyDataSetChanged();
        }
    }
    /**
     * Playback completion listener that shows a toast when the media has finished playing.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtils.showShort(mContext, "播放完成了");
        }
    }

    /**
     * The image and video holders are created anew on each bind and kept only as the view's tag.
     */
    private class VideoViewHolder {
        TextView slideIndex;
        ImageView slideImage;
    }

    private class ImageViewHolder {
        TextView slideIndex;
        ImageView slideImage;
        ImageView slideLogo;
    }

    private class AudioViewHolder {
        TextView slideIndex;
        ImageView slideImage;
    }

}
