/*
 * Shows a dialog with a three-column grid of the class record's entries, parsed from the JSON in
 * the "others" argument, and keeps that list in sync with the files on the device. Tapping an
 * entry opens ScreenActivity with it, attaching the path of its file in bunchDir when that file
 * exists. The photo button asks for permissions, has the camera write into a FileProvider file,
 * then compresses and uploads that photo, appends a new entry to the grid and posts its details to
 * the server. When the view is built, entries with no file in bunchDir are downloaded in parallel
 * through an okdownload DownloadContext while a modal dialog shows overall progress and up to five
 * per-task bars. The list shared with the adapter, the five task slots and the
 * currentCount/totalCount pair are the state these paths share.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Adapter.OtherCardAdapter;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.HttpPicResult;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOthersFragment extends DialogFragment {
    /**
     * Path the camera is asked to write into; set by useCamera and read back in onActivityResult.
     */
    private File file;
    /**
     * Request code that onActivityResult matches against to recognise the camera's result.
     */
    private int REQUEST_CAMERA = 1111;
    private RecyclerView recyclerView;
    private OtherCardAdapter otherCardAdapter;
    /**
     * Replaced in onCreateView, before the adapter is built, by the parsed list or a fresh empty
     * one. The adapter, the click listener, the upload callback and initAction all work on that
     * same instance.
     */
    private ArrayList<OthersEntity> othersEntities = new ArrayList<>();
    private Context mContext;
    /**
     * Defaults to 0 when the argument is absent; sent as "id" on upload and set on every entity
     * created here.
     */
    private int kclassRecId;
    private Button take_photo;
    private TextView message;
    /**
     * Built by displayDownloadDialog and cancelled in queueEnd once every download task has ended.
     */
    private AlertDialog alertDownload = null;
    private AlertDialog.Builder builderDownload = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo comes back to a new process too: its file is found again here.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a recreated fragment would have no file
        // for onActivityResult to decode.
        outState.putSerializable("file", file);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_others, container, false);
        // The no-title feature has to be requested before the dialog gets its content view, which
        // DialogFragment sets only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundleObject = this.getArguments();
        // The arguments bundle is read without a null check, so callers must always supply it.
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        String others = bundleObject.getString("others");

        mContext = getActivity();
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, which leads to the else branch below.
        // Input "[]" gives an empty list instead, which still hides the message.
        othersEntities = gson.fromJson(others, new TypeToken<List<OthersEntity>>() {
        }.getType());

        message = view.findViewById(R.id.message);
        if (othersEntities != null) {
            message.setVisibility(View.GONE);
        } else {
            // An empty list that the adapter shares, so that a photo taken here can join it.
            othersEntities = new ArrayList<>();
        }
        recyclerView = view.findViewById(R.id.class_recycler_view_courseware);
        otherCardAdapter = new OtherCardAdapter(getActivity(), othersEntities, kclassRecId);
        otherCardAdapter.setItemClickListener(new OtherCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The position indexes the same list the adapter draws from, so items added by an
                // upload are reachable here.
                OthersEntity othersEntity = othersEntities.get(postion);
                // Entries of type 100 stop here with a toast and never reach ScreenActivity.
                if (othersEntity.getType() == 100) {
                    ToastUtils.showLong(getActivity(), "当前文件类型不支持投屏");
                    return;
                }
                // Same bunchDir-plus-fileId path that initAction checks to decide whether an entry
                // needs downloading.
                String filePath = MyApplication.bunchDir.toString() + "/" + othersEntity.getFileId();
                boolean isFileExists = FileUtils.isFileExists(filePath);
                if (isFileExists) {
                    // When the file is absent, the entity keeps whatever localFileId it already
                    // has, such as one set by the download listener's taskEnd.
                    othersEntity.setLocalFileId(filePath);
                }
                Intent intent = new Intent(getActivity(), ScreenActivity.class);
                // The entity travels as an Intent extra, so OthersEntity has to be Parcelable or
                // Serializable for this call to compile.
                intent.putExtra("othersEntity", othersEntity);
                intent.putExtra("actionBarTitle", othersEntity.getName());
                startActivity(intent);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(otherCardAdapter);
        recyclerView.setNestedScrollingEnabled(true);

        take_photo = view.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is started only from onGranted, after every permission in
                // MyApplication.permissions is granted. A rationale dialog can appear first.
                PermissionUtils.permission(MyApplication.permissions).rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showRationaleDialog(shouldRequest);
                    }
                }).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        useCamera();
                        LogUtils.d(granted);
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        // Only permanent denials open the settings dialog; ordinary denials are
                        // just logged, and the user can tap the button again.
                        if (!deniedForever.isEmpty()) {
                            DialogHelper.showOpenAppSettingDialog();
                        }
                        LogUtils.d(deniedForever, denied);
                    }
                }).theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        ScreenUtils.setFullScreen(activity);
                    }
                }).request();

            }
        });
        //init action
        if (othersEntities != null) {
            // The list is never null at this point because the else branch above replaced it. The
            // new Button is never shown; it only holds initAction's busy flag in its tag, so each
            // new view starts its own download run.
            Button btn = new Button(getActivity());
            initAction(btn);
        }

        return view;
    }

    @Override
    public void onResume() {
        // Sizes the dialog to 80% of the display width. For example, a 1080 px wide display gives
        // an 864 px wide dialog.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(wlp);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applies the same 80% width as onResume, here right after super.onStart.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(wlp);
    }

    private void useCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each shot gets a new name of the form "<millis>.jpg" in a "test" folder on external
        // storage. mkdirs creates that folder if needed, and its return value is ignored.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        // getUriForFile throws unless this authority belongs to a FileProvider whose configured
        // paths cover this file.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);
        //添加权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With EXTRA_OUTPUT the camera writes the full image into the file, so onActivityResult
        // reads the file and ignores the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        // Started from the fragment, so the result is routed back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored. The file read here comes from the latest
        // useCamera call or from the saved instance state.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // This URI is only logged; decoding reads the file path directly.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);
            Log.e("TAG", "---------" + contentUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds false asks for a full pixel decode; decodeFile returns null if
            // the file can't be decoded.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            Bitmap resizeBmp = ImageUtil.compressImage(bitmap);
            // The upload name is the generated "<millis>.jpg" name, not a user-chosen one.
            String fileName = file.getName();
            uploadBitmap(resizeBmp, fileName);
        }
    }

    private void uploadBitmap(Bitmap bitmap, String fileName) {
        // The progress dialog is hidden on every path through the callbacks. On success it is
        // hidden after the try/catch, so a JSONException does not leave it showing.
        ProgressDialogUtils.showProgressDialog(this.getActivity(), getString(R.string.uploading));
        HttpUtil.getInstance().uploadBitmap(bitmap, fileName, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without a boolean "success" key throws JSONException and reaches
                    // the catch below, so no entity is added.
                    Boolean result = response.getBoolean("success");
                    if (result == true) {
                        Log.i("Messsage", "upload success");
                        Gson gson = new Gson();
                        // The whole response is mapped onto HttpPicResult to read the new id, the
                        // file name and the thumbnail URL.
                        HttpPicResult picInfo = gson.fromJson(response.toString(), HttpPicResult.class);
                        Map<String, Object> param = new HashMap<>();
                        // The server parameters carry the same fileId, name, thumbnail and type 10
                        // as the local entity built below, so both describe the same upload.
                        param.put("convertCharset", "false");
                        param.put("id", kclassRecId);
                        param.put("fileId", picInfo.getNewUuid());
                        param.put("locale", "zh_CN");
                        param.put("name", picInfo.getFileName());
                        param.put("thumbnailUrl", picInfo.getThumbnailUrl());
                        param.put("type", 10);
                        OthersEntity othersEntity = new OthersEntity();
                        othersEntity.setFileId(picInfo.getNewUuid());
                        othersEntity.setKclassRecId(kclassRecId);
                        othersEntity.setName(picInfo.getFileName());
                        othersEntity.setThumbnailUrl(picInfo.getThumbnailUrl());
                        othersEntity.setType(10);
                        // The entry is added and the grid redrawn before the metadata POST. Its
                        // callbacks do nothing to the list, so the entry stays even if that POST
                        // fails.
                        othersEntities.add(othersEntity);
                        otherCardAdapter.notifyDataSetChanged();
                        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "REST/createUpdateOther4Rec", param, new HttpCallBack<JSONArray>() {
                            @Override
                            public void onSuccess(JSONArray json) {
                            }

                            @Override
                            public void onFail(String msg) {
                                Log.d("fail", msg);
                            }
                        });
                    } else {
                        Log.i("Unexpected", "upload failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressDialogUtils.hideProgressDialog(ActivityOthersFragment.this.getActivity());
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(ActivityOthersFragment.this.getActivity());
                Log.d("fail", msg);

            }
        });
    }

    /**
     * Keys for tags stored on each DownloadTask: INDEX_TAG holds the task's position in the URL
     * array, and CURRENT_PROGRESS holds the offset seen in its last progress call.
     */
    private final static int INDEX_TAG = 1;
    private final static int CURRENT_PROGRESS = 2;

    /**
     * Created fresh in initAction just before the queue starts; updateBunchInfoAndProgress reads
     * it.
     */
    private SpeedCalculator speedCalculator;

    /**
     * currentCount and totalCount drive both the summary text and the overall progress bar;
     * initAction resets them for each run.
     */
    private int currentCount;
    private int totalCount;
    private TextView bunchInfoTv;
    private ProgressBar bunchProgressBar;
    /**
     * Five label-and-bar slots from the download dialog, handed out to running tasks by
     * findValidTaskViewsWithId.
     */
    private TaskViews[] taskViewsArray;
    private DownloadListener listener;
    private DownloadContext downloadContext;

    /**
     * Called after each progress step and after each finished task. With 2 of 5 done the text
     * reads "总进度: 2/5(<speed>)" and the bar has max 5 and progress 2.
     */
    private void updateBunchInfoAndProgress() {
        // 当前进度， 总数, 速度
        bunchInfoTv.setText("总进度: " + currentCount + "/" + totalCount + "(" + speedCalculator.speed() + ")");
        bunchProgressBar.setMax(totalCount);
        bunchProgressBar.setProgress(currentCount);
    }

    /**
     * increaseBytes is the task's current offset, not a delta. Subtracting the previous offset
     * stored under CURRENT_PROGRESS (0 the first time) gives the bytes since the last call:
     * offsets 4096 then 10240 feed 4096 and then 6144.
     */
    private void calcSpeed(final DownloadTask task, final long increaseBytes) {

        Object tag = task.getTag(CURRENT_PROGRESS);

        long lastTimeCurrentOffset = tag == null ? 0 : (long)tag;
        long increase = increaseBytes - lastTimeCurrentOffset;

        speedCalculator.downloading(increase);

        updateBunchInfoAndProgress();
    }

    /**
     * Pairs one slot's bar and label with the id of the task using it; an id of 0 marks the slot
     * as free.
     */
    private static class TaskViews {
        final ProgressBar progressBar;
        final TextView infoTv;

        int id = 0;

        TaskViews(@NonNull Activity activity, @IdRes int infoId, @IdRes int progressId) {
            progressBar = activity.findViewById(progressId);
            infoTv = activity.findViewById(infoId);
        }
        TaskViews(@NonNull View view, @IdRes int infoId, @IdRes int progressId) {
            progressBar = view.findViewById(progressId);
            infoTv = view.findViewById(infoId);
        }
    }

    @Nullable
    TaskViews findValidTaskViewsWithId(int taskId) {
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == taskId) return taskViews;
        }

        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == 0) {
                taskViews.id = taskId;
                return taskViews;
            }
        }

        return null;
    }

    private void fillPbInfo(final DownloadTask task, final String prefix) {
        // Every task bound in initAction carries INDEX_TAG, so the unboxing here has a value. The
        // label reads like "任务: 3 [下载中]".
        int index = (int) task.getTag(INDEX_TAG);
        TaskViews taskViews = findValidTaskViewsWithId(task.getId());
        if (taskViews != null)
            taskViews.infoTv.setText("任务: " + index + " [" + prefix + "]");
    }

    void releaseTaskViewsWithId(int taskId) {
        // Freeing the slot lets a later task claim it through findValidTaskViewsWithId.
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == taskId) {
                taskViews.id = 0;
            }
        }
    }

    /**
     * A new listener is built for each dialog. displayDownloadDialog calls this before initAction
     * starts the queue with the listener.
     */
    private void initListener(){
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
                    // calcSpeed has to run before the new offset is stored below; otherwise it
                    // would compare the offset with itself and always report 0 bytes.
                    calcSpeed(task, currentOffset);

                    fillPbInfo(task, "下载中");
                    int id = task.getId();
                    // 记录当前下载位置，用于下次计算速度增量
                    task.addTag(CURRENT_PROGRESS, currentOffset);

                    TaskViews taskViews = findValidTaskViewsWithId(id);
                    // With no free slot, only the per-task bar is skipped; the summary was already
                    // updated by calcSpeed.
                    if (taskViews == null) return;
                    if (taskViews.progressBar == null) return;

                    ProgressDialogUtils.calcProgressToView(taskViews.progressBar, currentOffset, totalLength);
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause,
                        @NonNull Listener1Assist.Listener1Model model) {
                    // Only a task that has a file counts toward currentCount. Its file goes on the
                    // entry it was queued for, and its slot is released only after the totals are
                    // redrawn.
                    if (task.getFile() != null) {
                        fillPbInfo(task, "结束 " + cause);
                        ((OthersEntity) task.getTag()).setLocalFileId(task.getFile().getAbsolutePath());
                        currentCount += 1;
                        updateBunchInfoAndProgress();
                        releaseTaskViewsWithId(task.getId());
                    }
                }
            };
    }

    /**
     * The view argument only carries the busy flag in its tag. needDownloadedFile and
     * needDownloadedEntities are filled in the same order, so index i in one matches index i in
     * the other.
     */
    private void initAction(View view) {

        ArrayList<String> needDownloadedFile = new ArrayList<>();
        ArrayList<OthersEntity> needDownloadedEntities = new ArrayList<>();
        for (int i = 0; i < othersEntities.size(); i++) {
            boolean fileExist = FileUtils.isFileExists(MyApplication.bunchDir.toString() + "/" + othersEntities.get(i).getFileId());
            if (!fileExist) {
                // The URL queued for a missing entry is its thumbnail URL.
                needDownloadedFile.add(othersEntities.get(i).getThumbnailUrl());
                needDownloadedEntities.add(othersEntities.get(i));
            }

        }
        final String[] urls = needDownloadedFile.toArray(new String[0]);

        // When every file already exists, no dialog is shown and nothing is downloaded.
        if (urls.length > 0) {
            displayDownloadDialog();

            // A null tag starts a run; a tag set by an earlier call on the same view stops the
            // running context instead.
            if (view.getTag() == null) {
                // startTime is used only for the timing logs below.
                final long startTime = SystemClock.uptimeMillis();

                view.setTag(new Object());

                // The folder is made before the tasks run: parallel tasks each making a missing one fail
                // all but the first.
                MyApplication.bunchDir.mkdirs();
                // The queue set makes every bound task save its file under bunchDir.
                DownloadContext.Builder builder = new DownloadContext.QueueSet()
                        .setParentPathFile(MyApplication.bunchDir)
                        .setMinIntervalMillisCallbackProcess(300)
                        .commit();
                Log.d("BunchActivity", "before bind bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");

                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    // Each task gets its position, used for the slot label, and its entity, used
                    // by taskEnd. The second missing entry, for example, gets index 1 and its own
                    // OthersEntity.
                    builder.bind(url).addTag(INDEX_TAG, i).setTag(needDownloadedEntities.get(i));
                }

                // The total counts queued URLs, so the summary reaches totalCount only if every
                // task ends with a file.
                totalCount = urls.length;
                currentCount = 0;
                Log.d("BunchActivity", "before build bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
                downloadContext = builder
                        .setListener(new DownloadContextListener() {
                            @Override
                            public void queueEnd(@NonNull DownloadContext context) {
                                // Clearing the tag ends the busy state. The dialog is then closed
                                // and the grid redrawn to show the paths set in taskEnd.
                                view.setTag(null);
                                alertDownload.cancel();
                                otherCardAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task,
                                    @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {
                            }
                        })
                        .build();


                // A fresh calculator per run keeps a previous run's bytes out of the speed text.
                speedCalculator = new SpeedCalculator();
                Log.d("BunchActivity", "before bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
                // false selects parallel rather than serial execution, which is why the folder is
                // created beforehand.
                downloadContext.start(listener, false);
                Log.d("BunchActivity", "start bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
            } else {
                downloadContext.stop();
            }
        }


    }

    /**
     * Must run before the queue starts: it creates the listener and binds the summary views and
     * slots that the callbacks write to.
     */
    private void displayDownloadDialog() {
        alertDownload = null;
        builderDownload = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflaterDownload = LayoutInflater.from(getActivity());
        View layout = inflaterDownload.inflate(R.layout.create_download_dialog, null);
        initListener();
        // 各种元素
        bunchInfoTv = (TextView) layout.findViewById(R.id.bunch_info_tv);
        bunchProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        // Five slots means at most five tasks show a bar at once; the rest still download and
        // count toward the summary.
        taskViewsArray = new TaskViews[5];
        taskViewsArray[0] = new TaskViews(layout, R.id.pb1_info_tv, R.id.progressBar1);
        taskViewsArray[1] = new TaskViews(layout, R.id.pb2_info_tv, R.id.progressBar2);
        taskViewsArray[2] = new TaskViews(layout, R.id.pb3_info_tv, R.id.progressBar3);
        taskViewsArray[3] = new TaskViews(layout, R.id.pb4_info_tv, R.id.progressBar4);
        taskViewsArray[4] = new TaskViews(layout, R.id.pb5_info_tv, R.id.progressBar5);

        View mTitleView = inflaterDownload.inflate(R.layout.dialog_title, null);
        TextView customTitle = (TextView) mTitleView.findViewById(R.id.dialog_title);
        customTitle.setText(R.string.downloadResource);
        // The empty handler only lets the button close the dialog, as AlertDialog buttons do by
        // default; nothing here stops the downloads. setCancelable(false) leaves this button as
        // the only way to close the dialog early.
        alertDownload = builderDownload.setCustomTitle(mTitleView).setNegativeButton("取消",
                                                                                  new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                              }
                          })
                          .setView(layout)
                          .setCancelable(false)
                          .create();
        alertDownload.show();
    }

}
