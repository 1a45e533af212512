/*
 * Binds a list of OthersEntity attachments to cards in a RecyclerView. Each card shows the name, a
 * thumbnail chosen by the entity's type, and a delete icon. Deleting opens a confirm dialog and
 * then posts a removal request to the server. On success the entry is removed by fileId from the
 * shared list, the remaining list is written back as JSON into the application's class record, and
 * the adapter refreshes. The optional message view is shown once the list is empty. Card clicks go
 * to a MyItemClickListener, which each holder captures when it is created.
 */
package com.eldaren.weclassapp.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ACache;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;

public class OtherCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied: a successful delete removes entries from this same list, so
     * the caller's list shrinks too.
     */
    private List<OthersEntity> list;
    private MyItemClickListener mItemClickListener;
    private int kclassRecId;
    private Gson gs;
    private ACache mCache;
    /**
     * Optional empty-state view. The three-argument constructor leaves it null, and the delete
     * callback then skips the visibility toggle.
     */
    private TextView message;


    public OtherCardAdapter(Context context, List<OthersEntity> list, int kclassRecId) {
        this.context = context;
        this.list = list;
        this.kclassRecId = kclassRecId;
        inflater = LayoutInflater.from(context);
    }

    public OtherCardAdapter(Context context, List<OthersEntity> list, int kclassRecId, TextView message) {
        this.context = context;
        this.list = list;
        this.kclassRecId = kclassRecId;
        inflater = LayoutInflater.from(context);
        this.message = message;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's own root layout_params are not applied
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.activity_class_card, null);
        // The holder keeps whatever listener is set at this moment, so setItemClickListener must
        // be called before holders are created to reach every card.
        return new ViewHolder(view, mItemClickListener);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cache and Gson are fetched again on every bind; gs is later read by the delete
        // callback to serialize the list.
        mCache = ACache.get(context);
        gs = new Gson();
        final ViewHolder viewHolder = (ViewHolder) holder;
        final OthersEntity othersEntity = list.get(position);
        viewHolder.content.setText(othersEntity.getName());
        int fileType = othersEntity.getType();
        // Every card gets the delete icon and its own listener, whatever the file type.
        viewHolder.delete.setVisibility(View.VISIBLE);
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.warning))
                        .setContentText(context.getString(R.string.delete_warning))
                        .setConfirmText(context.getString(R.string.confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                // The request body describes the existing attachment with remove
                                // set to true. It uses id = kclassRecId and a type fixed at 10,
                                // whatever the entity's own type is.
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("fileId", othersEntity.getFileId());
                                params.put("id", kclassRecId);
                                params.put("name", othersEntity.getName());
                                params.put("remove", true);
                                params.put("studentId", null);
                                params.put("thumbnailUrl", othersEntity.getThumbnailUrl());
                                params.put("type", 10);
                                // The POST goes to appBaseUrl + REST/createUpdateOther4Rec, and
                                // the response is handled as a JSONArray.
                                HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "REST/createUpdateOther4Rec", params, new HttpCallBack<JSONArray>() {
                                    @TargetApi(Build.VERSION_CODES.N)
                                    @Override
                                    public void onSuccess(JSONArray response) {
                                        // The open confirm dialog is reused to show the outcome,
                                        // not closed and replaced.
                                        displayMsg(sweetAlertDialog, context.getString(R.string.delete_confirm));
                                        // Removes every entry whose fileId equals the deleted one,
                                        // so duplicates go too. Each entry in the list needs a
                                        // non-null fileId for equals to be called on it.
                                        list.removeIf(new Predicate<OthersEntity>() {
                                            @Override
                                            public boolean test(OthersEntity other) {
                                                return other.getFileId().equals(othersEntity.getFileId());
                                            }
                                        });
                                        // Keeps the application-wide class record in step with the
                                        // adapter by storing the whole remaining list as JSON.
                                        MyApplication.getClassRecInfoEntity().setOthers(gs.toJson(list));
                                        notifyDataSetChanged();
                                        if (message != null) {
                                            if (list == null || list.size() == 0) {
                                                message.setVisibility(View.VISIBLE);
                                            } else {
                                                message.setVisibility(View.GONE);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        Log.d("fail", msg);
                                        displayMsg(sweetAlertDialog, msg);

                                    }
                                });
                            }
                        }).showCancelButton(true)
                        .setCancelText(context.getString(R.string.cancel))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        });
                sweetAlertDialog.show();
            }
        });
        // Local copy path bunchDir/fileId. Image cards check whether this file exists, and video
        // cards build their thumbnail from it.
        String fileBunchName = MyApplication.bunchDir.toString() + "/" + othersEntity.getFileId();
        switch (fileType) {
            case 10://图片
                // Image source order: the local bunch file if present, else localFileId when
                // non-empty, else the remote thumbnail URL.
                boolean isExistFile = FileUtils.isFileExists(fileBunchName);
                if (isExistFile) {
                    Glide.with(context).load(fileBunchName).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imageView);
                } else {
                    if (StringUtils.isEmpty(othersEntity.getLocalFileId())) {
                        Glide.with(context).load(othersEntity.getThumbnailUrl()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imageView);
                    } else {
                        Glide.with(context).load(othersEntity.getLocalFileId()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imageView);
                    }
                }
                viewHolder.desc.setText(R.string.file_photo);
                break;
            case 20://视频
                // Video thumbnails are cached in ACache under "videoThumbnail" + fileId. The frame
                // is extracted from the local file only on a cache miss, and the result is stored
                // for later binds.
                Bitmap bitmap = mCache.getAsBitmap("videoThumbnail" + othersEntity.getFileId());
                if (bitmap == null) {
                    bitmap = Utils.createVideoThumbnail(fileBunchName);
                    mCache.put("videoThumbnail" + othersEntity.getFileId(), bitmap);
                }
                viewHolder.imageView.setImageBitmap(bitmap);
                viewHolder.desc.setText(R.string.file_video);
                break;
            case 30://音频
                // Audio cards show a fixed icon instead of a preview.
                viewHolder.imageView.setImageResource(R.drawable.ic_music_note);
                viewHolder.desc.setText(R.string.file_audio);
                break;
            case 100://其他
                // Type 100 always loads the remote thumbnail URL, with no local-file check.
                Glide.with(context).load(othersEntity.getThumbnailUrl()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imageView);
                viewHolder.desc.setText(R.string.file_other);
                break;
            default://其他
                // Any type other than 10, 20, 30 or 100 gets the default document icon.
                viewHolder.imageView.setImageResource(R.drawable.default_doc);
                viewHolder.desc.setText(R.string.file_other);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cards.
        return list == null ? 0 : list.size();
    }

    public void setItemClickListener(MyItemClickListener myItemClickListener) {
        this.mItemClickListener = myItemClickListener;
    }

    /**
     * Caches the four views of a card and reports clicks on the whole card to the listener
     * captured at construction.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView content;
        private TextView desc;
        private ImageView delete;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener myItemClickListener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.class_image);
            content = (TextView) itemView.findViewById(R.id.content);
            desc = (TextView) itemView.findViewById(R.id.desc);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            this.mListener = myItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Passes the holder's current position in the adapter, so the listener can index
                // into the list.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int postion);
    }

    /**
     * Turns the still-open dialog into a success-style info box with msg as text and a single
     * confirm button that dismisses it. It is used for both the success and the failure message.
     */
    private void displayMsg(final SweetAlertDialog sweetAlertDialog, String msg) {
        sweetAlertDialog
                .setTitleText(context.getString(R.string.info))
                .setContentText(msg)
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }
}
