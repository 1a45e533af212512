/*
 * Shows a class record's shared items in a three-column grid, keeps their files cached in a local
 * folder, and adds new photos to the record. The item list starts from a JSON string in the
 * arguments; a refresh reloads it from the server, and a new photo is compressed, uploaded,
 * registered on the record and appended to it. Each of these paths ends in initAction, which
 * queues every missing file as one batch of parallel downloads, shows a dialog with an overall bar
 * and five per-task rows, and on each finished task writes the local path onto its item. Tapping
 * an item opens a viewer chosen by its type, passing that local path when the file already exists.
 * displayDownloadDialog must run before a batch starts, since it creates the listener and the rows
 * the callbacks write to.
 */
package com.eldaren.weclassapp.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Adapter.OtherCardAdapter;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.HttpPicResult;
import com.eldaren.weclassapp.MediaActivity;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.ScreenActivity;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ImageUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.helper.DialogHelper;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassShareFragment extends Fragment implements View.OnClickListener {

    private View view_share;
    private ImageView back_main;
    private RecyclerView recyclerView;
    private final String TAG = "ClassShareFragment";
    private Context mContext;
    private Gson gson;
    private Button refresh_share;
    /**
     * Backs the grid and the item clicks; each adapter built here receives this same list
     * reference, so local paths written onto its entries by downloads are seen through it.
     * Replaced wholesale on refresh, where Gson can make it null.
     */
    private ArrayList<OthersEntity> othersEntities = new ArrayList<>();
    private OtherCardAdapter otherCardAdapter;
    /**
     * Record id from the arguments; sent with the refresh fetch and the photo registration, and
     * handed to every adapter built here.
     */
    private int kclassRecId;
    private TextView message;
    private FrameLayout parentView;
    /**
     * Download dialog of the current batch; rebuilt by displayDownloadDialog and cancelled when
     * the queue ends.
     */
    private AlertDialog alertDownload = null;

    private AlertDialog.Builder builderDownload = null;
    /**
     * Overall text and bar inside the download dialog; set in displayDownloadDialog before any
     * batch callback writes to them.
     */
    private TextView bunchInfoTv;
    private ProgressBar bunchProgressBar;
    /**
     * Five rows, at most one per running task; a row with id 0 is free, otherwise it holds the
     * okdownload task id it is showing.
     */
    private TaskViews[] taskViewsArray;
    /**
     * Tasks finished with a file versus tasks queued in the batch; both are reset when initAction
     * builds a batch and are shown as, for example, 2/5 in the overall text.
     */
    private int currentCount;
    private int totalCount;
    /**
     * The running batch; initAction stops it when the same view asks again while its tag is still
     * set.
     */
    private DownloadContext downloadContext;
    private DownloadListener listener;
    private SpeedCalculator speedCalculator;
    /**
     * Keys for values stored on each DownloadTask: the task's index in the batch, and the last
     * byte offset seen, which calcSpeed subtracts from.
     */
    private static final int INDEX_TAG = 1;
    private static final int CURRENT_PROGRESS = 2;
    private int REQUEST_CAMERA = 1111;
    /**
     * Where the camera writes the photo; kept across a process restart through the saved state so
     * onActivityResult can still read it.
     */
    private File file;
    private Button take_photo;
    private int kclassId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo comes back to a new process too: its file is found again here.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same "file" key that onCreate reads back; null is stored when no photo has been taken
        // yet.
        outState.putSerializable("file", file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_share = inflater.inflate(R.layout.layout_class_share, container, false);
        // The container must be a FrameLayout or this cast throws; setContentViewVisible later
        // searches it for fixed_content.
        parentView = (FrameLayout) container;

        back_main = (ImageView) view_share.findViewById(R.id.back_main);
        back_main.setOnClickListener(this);

        // The arguments must be set: "others" holds the items as a JSON array string, and the two
        // ints read as 0 when absent.
        Bundle bundleObject = getArguments();

        String others = bundleObject.getString("others");

        kclassRecId = bundleObject.getInt("kclassRecId");

        kclassId = bundleObject.getInt("kclassId");

        mContext = getActivity();

        gson = new Gson();

        // Gson returns null for a null or empty string, in which case the field keeps its previous
        // value, an empty list on first creation.
        if (gson.fromJson(others, new TypeToken<List<OthersEntity>>(){}.getType()) != null) {
            othersEntities = gson.fromJson(others, new TypeToken<List<OthersEntity>>(){}.getType());
        }

        message = (TextView) view_share.findViewById(R.id.message);

        // The check passes for an empty list as well, so the message starts hidden even with no
        // items; a refresh shows it again when the list is empty.
        if (othersEntities != null) {
            message.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) view_share.findViewById(R.id.class_recycler_view_courseware);
        otherCardAdapter = new OtherCardAdapter(mContext, othersEntities, kclassRecId, message);

        // Positions index into othersEntities, so the adapter and the field must hold the same
        // list.
        otherCardAdapter.setItemClickListener(new OtherCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                goToProjection(position);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(otherCardAdapter);
        recyclerView.setNestedScrollingEnabled(true);

        refresh_share = (Button) view_share.findViewById(R.id.refresh_share);
        refresh_share.setOnClickListener(this);

        take_photo = (Button) view_share.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is launched only from onGranted; when any permission is denied for
                // good the user is offered the app settings, and otherwise nothing happens until
                // the next tap.
                PermissionUtils.permission(MyApplication.permissions)
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                DialogHelper.showRationaleDialog(shouldRequest);
                            }
                        })
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                useCamera();
                                LogUtils.d(permissionsGranted);
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                if (!permissionsDeniedForever.isEmpty()) {
                                    DialogHelper.showOpenAppSettingDialog();
                                }
                                LogUtils.d(permissionsDeniedForever, permissionsDenied);
                            }
                        })
                        .theme(new PermissionUtils.ThemeCallback() {
                            @Override
                            public void onActivityCreate(Activity activity) {
                                ScreenUtils.setFullScreen(activity);
                            }
                        })
                        .request();
            }
        });

        // A throwaway Button carries the busy tag, and its tag starts null, so this always builds
        // a new batch for the files missing at open rather than stopping one.
        if (othersEntities != null) {
            Button button = new Button(mContext);
            initAction(button);
        };

        return view_share;
    }

    private void setContentViewVisible(){
        parentView.findViewById(R.id.fixed_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_main:
                // Removes this screen and makes the content underneath visible again in the same
                // container.
                getFragmentManager().beginTransaction().remove(this).commit();
                setContentViewVisible();
                break;
            case R.id.refresh_share:
                // Disabled until the fetch answers, on either path, so taps cannot start
                // overlapping fetches.
                setBtnStatus(false);
                KClassRest.fetchClassRec(kclassRecId, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        ClassRecInfoEntity classRecInfoEntity = gson.fromJson(data.toString(), ClassRecInfoEntity.class);
                        updateUI(classRecInfoEntity);
                        // refresh_share holds the busy tag: a refresh while its previous batch
                        // still runs, with files still missing, stops that batch instead of
                        // starting another.
                        initAction(refresh_share);

                        // Kept app-wide; the photo registration later writes its returned item
                        // array into this same entity.
                        MyApplication.setClassRecInfoEntity(classRecInfoEntity);
                        setBtnStatus(true);

                        // Unlike at creation, an empty or null list shows the message here.
                        if (othersEntities == null || othersEntities.size() == 0) {
                            message.setVisibility(View.VISIBLE);
                        } else {
                            message.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(final String reason) {
                        setBtnStatus(true);
                        ToastUtils.showLong(mContext, reason);
                    }
                });
            default:
                break;
        }


    }
    /**
     * Replaces the list from the record's others JSON and builds a new adapter and layout manager
     * around it, dropping the old adapter; a null parse result is passed to the adapter as is.
     */
    public void updateUI(ClassRecInfoEntity classRecInfoEntity) {
        othersEntities = gson.fromJson(classRecInfoEntity.getOthers(), new TypeToken<List<OthersEntity>>(){}.getType());

        if (othersEntities != null) {
            message.setVisibility(View.GONE);
        }

        otherCardAdapter = new OtherCardAdapter(mContext, othersEntities, kclassRecId,message);
        otherCardAdapter.setItemClickListener(new OtherCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                goToProjection(position);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(otherCardAdapter);
        recyclerView.setNestedScrollingEnabled(true);

    }

    /**
     * Picks the viewer by type: 100 is refused with a toast, 10 opens ScreenActivity, anything
     * else MediaActivity. A file already cached as bunchDir/fileId, for example bunchDir + "/abc"
     * for fileId "abc", is put on the item as its local path before the item goes into the intent.
     */
    private void goToProjection(int position) {
        OthersEntity othersEntity = othersEntities.get(position);
        if (othersEntity.getType() == 100) {
            ToastUtils.showLong(getActivity(), "当前文件类型不支持投屏");
        } else if (othersEntity.getType() == 10) {
            final String imagePath = MyApplication.bunchDir.toString() + "/" + othersEntity.getFileId();
            final boolean fileExists =  FileUtils.isFileExists(imagePath);
            if (fileExists) {
                othersEntity.setLocalFileId(imagePath);
            }

            Intent intent = new Intent(mContext, ScreenActivity.class);
            intent.putExtra("othersEntity", othersEntity);
            intent.putExtra("actionBarTitle", othersEntity.getName());
            startActivity(intent);
        } else {
            final String filePdfPath = MyApplication.bunchDir.toString() + "/" +  othersEntity.getFileId();
            final boolean fileExists =  FileUtils.isFileExists(filePdfPath);
            if (fileExists) {
                othersEntity.setLocalFileId(filePdfPath);
            }

            Intent intent = new Intent(mContext, MediaActivity.class);
            intent.putExtra("othersEntity", othersEntity);
            intent.putExtra("actionBarTitle", othersEntity.getName());
            startActivity(intent);
        }
    }

    /**
     * Text and background follow the enabled state so the button reads as busy while a fetch runs.
     */
    private void setBtnStatus(boolean enable) {
        refresh_share.setEnabled(enable);
        if (enable) {
            refresh_share.setText("刷新");
            refresh_share.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));

        } else {
            refresh_share.setText("刷新...");
            refresh_share.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));

        }

    }

    /**
     * Disabled from when a photo comes back until the upload and registration finish or fail.
     */
    private void setTakePhotoBtnStatus(boolean enable) {
        take_photo.setEnabled(enable);
        if (enable) {
            take_photo.setText("拍照");
            take_photo.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));

        } else {
            take_photo.setText("处理中...");
            take_photo.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));

        }

    }

    /**
     * Builds a unique target named from the current time in milliseconds under a test folder on
     * external storage, and hands the camera a FileProvider content URI for it as the output.
     */
    private void useCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建File对象用于存储拍照的图片,sd卡目录+时间.jpg
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");

        // The folder may not exist yet, and a file cannot be written into a missing folder.
        file.getParentFile().mkdirs();
        // 跳转到调用系统相机
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri); // 指定存储路径，这样就可以保存原图了
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture is ignored, leaving the take-photo button as it was.
        if ((requestCode == REQUEST_CAMERA) && (resultCode == Activity.RESULT_OK)) {
            // The URI is only logged.
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file); //通过FileProvider创建一个content类型的Uri

            Log.e("TAG", "---------" + imageUri);

            // inJustDecodeBounds false decodes the full pixels, here on the main thread; only the
            // compression runs on the computation scheduler.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            setTakePhotoBtnStatus(false);

            Observable.just(file.getAbsolutePath())
                    .map(new Function<String, Bitmap>(){
                        @Override
                        public Bitmap apply(String s) throws Exception {
                            return ImageUtil.compressImage(bitmap);
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            String fileName = file.getName();
                            // Re-enabled only briefly: uploadBitmap disables it again at once.
                            setTakePhotoBtnStatus(true);
                            uploadBitmap(bitmap, fileName);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The photo could not be read or compressed: nothing is uploaded.
                            setTakePhotoBtnStatus(true);
                        }
                    });

        }
    }

    /**
     * Two requests in sequence: the bitmap upload returns the stored file's id, name and
     * thumbnail, and createUpdateOther4Rec then registers them on the record as a type 10 item.
     * The button stays disabled until the second request answers or either step fails.
     */
    private void uploadBitmap(Bitmap bitmap, String fileName) {
        ProgressDialogUtils.showProgressDialog(getActivity(), getString(R.string.uploading));

        setTakePhotoBtnStatus(false);

        HttpUtil.getInstance().uploadBitmap(bitmap, fileName, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // A reply without a usable success value throws JSONException, which
                            // is handled like a failed upload.
                            if (data.getBoolean("success")) {
                                Log.i("ClassShareFragment", "upload success");
                                HttpPicResult httpPicResult = gson.fromJson(data.toString(), HttpPicResult.class);

                                // Request fields for the new item on this record; fileId, name and
                                // thumbnailUrl come straight from the upload reply.
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("convertCharset", "false");
                                params.put("id", kclassRecId);
                                params.put("fileId", httpPicResult.getNewUuid());
                                params.put("locale", "zh_CN");
                                params.put("name", httpPicResult.getFileName());
                                params.put("thumbnailUrl", httpPicResult.getThumbnailUrl());
                                params.put("type", 10);

                                // The same item is added to the local list before the registration
                                // is sent, whatever that request's outcome.
                                OthersEntity othersEntity = new OthersEntity();
                                othersEntity.setFileId(httpPicResult.getNewUuid());
                                othersEntity.setKclassRecId(kclassRecId);
                                othersEntity.setName(httpPicResult.getFileName());
                                othersEntity.setThumbnailUrl(httpPicResult.getThumbnailUrl());
                                othersEntity.setType(10);
                                if (othersEntities == null) {
                                    othersEntities = new ArrayList<OthersEntity>();
                                }

                                othersEntities.add(othersEntity);

                                ProgressDialogUtils.showProgressDialog(getActivity(), getString(R.string.uploading));

                                HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "REST/createUpdateOther4Rec", params, new HttpCallBack<JSONArray>() {

                                    @Override
                                    public void onSuccess(JSONArray data) {
                                        // The returned array replaces the app-wide others JSON;
                                        // the fragment's own list keeps its locally built entry.
                                        MyApplication.getClassRecInfoEntity().setOthers(data.toString());

                                        if (othersEntities != null) {
                                            // A fresh Button again forces a new batch; the new
                                            // image is not cached yet, so its thumbnail URL is
                                            // queued.
                                            Button button = new Button(mContext);
                                            initAction(button);
                                        };
                                        setTakePhotoBtnStatus(true);
                                        ProgressDialogUtils.hideProgressDialog(getActivity());
                                    }

                                    @Override
                                    public void onFail(final String reason) {
                                        Log.e("ClassShareFragment", reason);
                                        ProgressDialogUtils.hideProgressDialog(getActivity());
                                        setTakePhotoBtnStatus(true);
                                    }
                                });

                            } else {
                                Log.i("ClassShareFragment", "upload failed");
                                setTakePhotoBtnStatus(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setTakePhotoBtnStatus(true);
                        }

                        // Reached on every path through this onSuccess, including right after the
                        // registration request is sent.
                        ProgressDialogUtils.hideProgressDialog(getActivity());
                    }

                    @Override
                    public void onFail(final String reason) {
                        ProgressDialogUtils.hideProgressDialog(getActivity());
                        Log.e("ClassShareFragment", reason);
                        setTakePhotoBtnStatus(true);
                    }
                }

        );
    }

    /**
     * Example: with 2 of 5 tasks done the text reads 总进度: 2/5 followed by the calculator's speed
     * in brackets, and the bar has max 5 and progress 2.
     */
    private void updateBunchInfoAndProgress() {
        bunchInfoTv.setText("总进度: " + currentCount + "/" + totalCount +"(" + speedCalculator.speed() +")");
        bunchProgressBar.setMax(totalCount);
        bunchProgressBar.setProgress(currentCount);
    }

    /**
     * Feeds the bytes gained since this task's last callback into the batch-wide speed. With 4096
     * stored under CURRENT_PROGRESS and currentOffset 10240, 6144 is added; the first callback
     * finds no tag and counts from 0.
     */
    private void calcSpeed(DownloadTask task, long currentOffset) {
        Object currentProgressTag = task.getTag(CURRENT_PROGRESS);
        long lastCurrentProgress = currentProgressTag == null ? 0 : (long)currentProgressTag;
        long diff = currentOffset - lastCurrentProgress;
        speedCalculator.downloading(diff);
        updateBunchInfoAndProgress();
    }

    /**
     * First returns the row already bound to this task id, else claims the first free row by
     * writing the id into it; with all five rows busy it returns null and that task is not shown.
     */
    TaskViews findValidTaskViewsWithId(int id) {
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == id) return taskViews;
        }

        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == 0) {
                taskViews.id = id;
                return taskViews;
            }
        }

        return null;
    }

    /**
     * One task row in the download dialog; id 0 marks it free.
     */
    private static class TaskViews {
        int id = 0;
        final ProgressBar progressBar;
        final TextView infoTv;

        TaskViews(Activity parent, @IdRes int infoId, @IdRes int pbId) {
            this.progressBar = (ProgressBar) parent.findViewById(pbId);
            this.infoTv = (TextView) parent.findViewById(infoId);
        }

        TaskViews(View parent, @IdRes int infoId, @IdRes int pbId) {
            this.progressBar = (ProgressBar) parent.findViewById(pbId);
            this.infoTv = (TextView) parent.findViewById(infoId);
        }

    }

    /**
     * Also claims a row for the task as a side effect. INDEX_TAG is set on every bound task, so
     * the unboxing cast has a value; with index 2 and flag 开始 the row reads 任务: 2 [开始].
     */
    private void fillPbInfo(DownloadTask task, String flag) {
        final int index = (int) task.getTag(INDEX_TAG);
        final TaskViews taskViews = findValidTaskViewsWithId(task.getId());
        if (taskViews != null) {
            taskViews.infoTv.setText("任务: " + index + " [" + flag + "]");
        }
    }

    /**
     * Frees the task's row so the next task can claim it.
     */
    void releaseTaskViewsWithId(int id) {
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == id) {
                taskViews.id = 0;
            }
        }
    }

    /**
     * Builds a new listener for each dialog, writing through the fragment fields into the views
     * created alongside it; progress callbacks are throttled to the 300 ms set on the QueueSet.
     */
    private void initListener() {
        listener = new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                fillPbInfo(task, "开始");
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                fillPbInfo(task, "重试");
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                fillPbInfo(task, "连接");
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Must run before CURRENT_PROGRESS is overwritten below, or every diff would be 0.
                calcSpeed(task, currentOffset);

                fillPbInfo(task, "下载中");

                final int taskId = task.getId();

                // Stored boxed as a Long, which the cast in calcSpeed expects.
                task.addTag(CURRENT_PROGRESS, currentOffset);

                final TaskViews taskViews = findValidTaskViewsWithId(taskId);
                if (taskViews != null) {
                    final ProgressBar progressBar = taskViews.progressBar;
                    if (progressBar != null) {
                        // Bar fill comes from currentOffset over totalLength through the helper.
                        ProgressDialogUtils.calcProgressToView(progressBar, currentOffset, totalLength);
                    }
                }

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                    // Only tasks that report a file are counted. The path goes on the entity the
                    // task was queued for, and the count then advances, which also moves the
                    // overall progress bar.
                    if (task.getFile() != null) {
                        fillPbInfo(task, "结束 " +cause);
                        // getTag() with no key returns the OthersEntity set on this task in
                        // initAction; writing its path updates that item inside othersEntities.
                        OthersEntity othersEntity = (OthersEntity) task.getTag();
                        othersEntity.setLocalFileId(task.getFile().getAbsolutePath());
                        currentCount++;
                        updateBunchInfoAndProgress();
                        releaseTaskViewsWithId(task.getId());
                    }
            }
        };
    }

    /**
     * Collects every item whose file is not yet in bunchDir and has a downloadable source: types
     * 20 and 30 fetch otherFileBaseUrl plus the file id, for example fileId "f1" gives
     * otherFileBaseUrl + "f1", and type 10 fetches only its thumbnail URL; other types are never
     * queued. The view's tag marks a batch started from it as running.
     */
    private void initAction(final View v) {
        // The two lists grow together, so index i in one matches index i in the other, and that
        // same i becomes the task's INDEX_TAG.
        final ArrayList<String> toBeDownloadUrlList = new ArrayList<>();
        final ArrayList<OthersEntity> toBeDownloadedList = new ArrayList<>();
        final String basePath = MyApplication.bunchDir.toString() + "/";

        if (othersEntities != null) {
            for (int i = 0; i < othersEntities.size(); i++) {
                boolean fileExists = FileUtils.isFileExists(basePath + othersEntities.get(i).getFileId());
                if (!fileExists) {
                    if (othersEntities.get(i).getType() == 20 || othersEntities.get(i).getType() == 30) {
                        toBeDownloadUrlList.add(MyApplication.otherFileBaseUrl + othersEntities.get(i).getFileId());
                        toBeDownloadedList.add(othersEntities.get(i));
                    } else if(othersEntities.get(i).getType() == 10) {
                        toBeDownloadUrlList.add(othersEntities.get(i).getThumbnailUrl());
                        toBeDownloadedList.add(othersEntities.get(i));
                    }
                }
            }
        }


        final String[] urls = toBeDownloadUrlList.toArray(new String[]{});
        // With nothing missing, no dialog is shown and no batch is touched.
        if (urls.length > 0) {
            // Runs before either branch because it also creates the listener, the rows and the
            // overall views the batch callbacks use.
            displayDownloadDialog();
            // A null tag means no batch from this view is running; the tag is set now and cleared
            // in queueEnd.
            if (v.getTag() == null) {
                final long startTime = SystemClock.uptimeMillis();
                v.setTag(new Object());

                // The folder is made before the tasks run: parallel tasks each making a missing one fail
                // all but the first.
                MyApplication.bunchDir.mkdirs();
                final DownloadContext.Builder builder = new DownloadContext.QueueSet()
                        .setParentPathFile(MyApplication.bunchDir)
                        .setMinIntervalMillisCallbackProcess(300)
                        .commit();
                Log.d("ClassShareFragment", "before bind bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
                for (int i = 0; i < urls.length; i++) {
                    // Task order follows urls, so task i downloads item i of toBeDownloadedList.
                    builder.bind(urls[i]).addTag(INDEX_TAG, i).setTag(toBeDownloadedList.get(i));
                }
                // Reset per batch so the overall count starts from 0 of the new total.
                totalCount = urls.length;
                currentCount = 0;

                Log.d("BunchActivity", "before build bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
                downloadContext = builder
                        .setListener(new DownloadContextListener() {
                            @Override
                            public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {

                            }

                            @Override
                            public void queueEnd(@NonNull DownloadContext context) {
                                // Clears the busy tag so the next call builds a new batch, closes
                                // the dialog, and redraws the grid with the local paths set in
                                // taskEnd.
                                v.setTag(null);

                                alertDownload.cancel();
                                otherCardAdapter.notifyDataSetChanged();
                            }
                        })
                        .build();
                // A fresh calculator per batch; progress callbacks read it, so it must exist
                // before start.
                speedCalculator = new SpeedCalculator();
                Log.d("BunchActivity", "before bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
                // false runs the tasks in parallel rather than one after another.
                downloadContext.start(listener, false);
                Log.d("BunchActivity", "start bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
            } else {
                // A second call for the same view while its batch runs stops that batch instead of
                // starting one.
                downloadContext.stop();
            }
        }

    }

    /**
     * Builds a fresh non-cancelable dialog each time with one overall bar and five task rows; the
     * 取消 button's handler is empty, so pressing it only closes the dialog while downloads go on.
     */
    private void displayDownloadDialog() {
        alertDownload = null;
        builderDownload = new AlertDialog.Builder(mContext);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.create_download_dialog, null);

        initListener();
        bunchInfoTv = (TextView) dialogView.findViewById(R.id.bunch_info_tv);
        bunchProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);

        // Five rows fixed by the layout; tasks beyond five running at once get no row.
        taskViewsArray = new TaskViews[]{
                new TaskViews(dialogView, R.id.pb1_info_tv, R.id.progressBar1),
                new TaskViews(dialogView, R.id.pb2_info_tv, R.id.progressBar2),
                new TaskViews(dialogView, R.id.pb3_info_tv, R.id.progressBar3),
                new TaskViews(dialogView, R.id.pb4_info_tv, R.id.progressBar4),
                new TaskViews(dialogView, R.id.pb5_info_tv, R.id.progressBar5),
        };
        final View title_view = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) title_view.findViewById(R.id.dialog_title)).setText(R.string.downloadResource);

        alertDownload = builderDownload.setCustomTitle(title_view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setView(dialogView)
                .setCancelable(false)
                .create();

        alertDownload.show();


    }
}
