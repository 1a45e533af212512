/*
 * Shows a class record's other resources as a three-column grid built from a JSON list in the
 * fragment arguments, opens a tapped item in ScreenActivity, and lets the user take a photo that
 * is compressed, uploaded and then attached to the record. When the list is present, each item
 * whose file is not yet in bunchDir is queued into one okdownload DownloadContext. A modal dialog
 * with a total bar and five reusable per-task rows shows the progress, and each finished task
 * writes its local path back onto its entity before the grid is refreshed. The camera file
 * survives recreation through the saved instance state.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Adapter.OtherCardAdapter;
import com.eldaren.weclassapp.ClassViewActivityOne;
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

public class OthersFragment extends Fragment {
    private OtherCardAdapter otherCardAdapter;

    /**
     * Id of the class record: handed to the adapter, sent as "id" when a photo is attached, and
     * passed to the parent activity's refresh.
     */
    private int kclassRecId;
    private Context mContext;
    private TextView message;
    /**
     * Replaced by the parsed list in onCreateView; Gson yields null when the "others" argument is
     * missing, and then neither the message is hidden nor a download started.
     */
    private ArrayList<OthersEntity> othersEntities = new ArrayList<>();
    private RecyclerView recyclerView;
    private ScrollView others_container;

    private Button take_photo;
    /**
     * Target of the current camera capture: set in useCamera, restored from saved state, and read
     * again in onActivityResult to decode and upload the photo.
     */
    private File file;
    private AlertDialog alertDownload = null;
    private AlertDialog.Builder builderDownload = null;
    /**
     * Request code that onActivityResult matches to tell the camera result apart from others.
     */
    private int REQUEST_CAMERA = 1111;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_others, container, false);
        Bundle bundleObject = getArguments();
        // getArguments() must be non-null here; the fragment is expected to be created with
        // "others" and "kclassRecId" set.
        String others = bundleObject.getString("others");
        kclassRecId = bundleObject.getInt("kclassRecId");
        mContext = getActivity();
        Gson gs = new Gson();
        // The anonymous TypeToken keeps the generic List<OthersEntity> type, which a plain class
        // literal would lose.
        othersEntities = gs.fromJson(others, new TypeToken<List<OthersEntity>>() {
        }.getType());


        message = view.findViewById(R.id.message);
        if (othersEntities != null)
        {
            message.setVisibility(View.INVISIBLE);
            container.removeView(message);
        }



        recyclerView = (RecyclerView) view.findViewById(R.id.class_recycler_view_courseware);
        otherCardAdapter = new OtherCardAdapter(getActivity(), othersEntities, kclassRecId);
        otherCardAdapter.setItemClickListener(new OtherCardAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view,int position) {
                // position indexes the same list object that was handed to the adapter, so the
                // tapped card and the entity match.
                OthersEntity othersEntity = othersEntities.get(position);
                // Items of type 100 are refused for screening; every other type is opened.
                if (othersEntity.getType() == 100){
                    ToastUtils.showLong(getActivity(), "当前文件类型不支持投屏");
                }else {
                    // Local copies live at bunchDir/fileId, the same path rule initAction uses to
                    // decide what to download, so a finished download is picked up here.
                    String fileDir = MyApplication.bunchDir.toString()+"/"+othersEntity.getFileId();
                    boolean fileExists = FileUtils.isFileExists(fileDir);
                    if (fileExists)
                    {
                        // Only when the copy exists does the entity sent to ScreenActivity carry
                        // the local path; otherwise it goes with whatever it already holds.
                        othersEntity.setLocalFileId(fileDir);
                    }
                    Intent intent = new Intent(getActivity(), ScreenActivity.class);
                    intent.putExtra("othersEntity", othersEntity);
                    intent.putExtra("actionBarTitle", othersEntity.getName());
                    startActivity(intent);
                }
            }
        });
        // Three cards per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(otherCardAdapter);
        recyclerView.setNestedScrollingEnabled(true);

        take_photo = view.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for the app's permission set: a rationale dialog first when needed, the
                // camera once all are granted, and a settings dialog only when some are denied for
                // good.
                PermissionUtils.permission(MyApplication.permissions)
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                DialogHelper.showRationaleDialog(shouldRequest);
                            }
                        })
                        .callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> granted) {
                    useCamera();
                    LogUtils.d(granted);
                }

                @Override
                public void onDenied(List<String> deniedForever, List<String> denied) {
                    // A plain denial is only logged; just permanently denied permissions lead to
                    // the app settings dialog, since the system will no longer ask.
                    if (!deniedForever.isEmpty()) {
                        DialogHelper.showOpenAppSettingDialog();
                    }
                    LogUtils.d(deniedForever, denied);
                }
            })

                        .theme(new PermissionUtils.ThemeCallback() {
                            @Override
                            public void onActivityCreate(Activity activity) {
                                // The helper activity that hosts the permission request is shown
                                // full screen.
                                ScreenUtils.setFullScreen(activity);
                            }
                        }).request();
            }
        });


        /*start to download others*/
        if (othersEntities != null)
        {
            // A throwaway Button serves only as the holder of the "batch running" tag inside
            // initAction.
            Button statButton = new Button(getActivity());
            initAction(statButton);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera's photo comes back to a new process too: its file is found again here.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the capture file so the check in onViewCreated can recover it after the process
        // was recreated.
        outState.putSerializable("file", file);
    }

    private void useCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is the current time in milliseconds plus ".jpg", under a "test" folder of
        // external storage, so each shot gets its own file.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        // The folder must exist before the camera app writes into it.
        file.getParentFile().mkdirs();

        // A FileProvider content URI is handed to the camera instead of a raw path; the authority
        // string must match a provider declared in the manifest or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of this request is handled; a cancelled capture leaves the file
        // untouched and nothing is uploaded.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {

            // This URI is built only for the log line; the decode below reads the file path
            // directly.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);
            Log.e("TAG", "---------" + uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // false is the default, so the whole bitmap is decoded, not just its bounds.
            options.inJustDecodeBounds= false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
            // The compressed bitmap is uploaded under the capture file's own name, e.g.
            // "1700000000000.jpg".
            Bitmap resultPic = ImageUtil.compressImage(bitmap);
            String picName = file.getName();
            uploadBitmap(resultPic, picName);
        }

    }


    /**
     * Two requests in a row: the bitmap upload, and on its success a post to createUpdateOther4Rec
     * that links the stored picture to kclassRecId, after which the parent activity refreshes its
     * list.
     */
    private void uploadBitmap(final Bitmap bitmap, final String picName){
        ProgressDialogUtils.showProgressDialog(getActivity(), getString(R.string.uploading));
        HttpUtil.getInstance().uploadBitmap(bitmap, picName, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject entity) {
                try {
                    // A missing "success" key makes getBoolean throw JSONException, which ends in
                    // the catch below without attaching anything.
                    if (entity.getBoolean("success")){
                        Log.i("Messsage","upload success");

                        Gson gs = new Gson();
                        // The same JSON is read again through Gson to get the new uuid, file name
                        // and thumbnail URL of the stored picture.
                        HttpPicResult httpPicResult = gs.fromJson(entity.toString(), new TypeToken<HttpPicResult>(){}.getType());
                        //构建createUpdateOther4Rec的参数
                        Map<String,Object>params = new HashMap<>();
                        params.put("convertCharset","false");
                        params.put("id", kclassRecId);
                        params.put("fileId",httpPicResult.getNewUuid());
                        params.put("locale","zh_CN");
                        params.put("name",httpPicResult.getFileName());
                        params.put("thumbnailUrl",httpPicResult.getThumbnailUrl());
                        // The attached photo is recorded as type 10, not the 100 that the item
                        // click refuses to screen.
                        params.put("type", 10);

                        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "REST/createUpdateOther4Rec", params,
                                new HttpCallBack<JSONArray>() {
                                    @Override
                                    public void onSuccess(JSONArray response) {

                                        // The cast assumes the hosting activity is a
                                        // ClassViewActivityOne; any other host would throw
                                        // ClassCastException here.
                                        ClassViewActivityOne parentActivity = (ClassViewActivityOne)mContext;
                                        parentActivity.refreshVoteList(kclassRecId, false , true);
                                    }

                                    @Override
                                    public void onFail(String errMsg) {
                                        Log.d("fail",errMsg);
                                    }
                                });
                    }else {
                        Log.i("Unexpected","upload failed");
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
                // The progress dialog is closed as soon as the upload answer is handled, whether
                // it succeeded or not, without waiting for the attach request.
                ProgressDialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onFail(String errMsg)
            {
                ProgressDialogUtils.hideProgressDialog(getActivity());
                Log.d("fail",errMsg);
            }
        });
    }

    /**
     * Keys for the per-task tags: INDEX_TAG holds the task's position in the batch,
     * CURRENT_PROGRESS the last offset seen by the progress callback.
     */
    private static final int INDEX_TAG = 1;
    private static final int CURRENT_PROGRESS = 2;

    private DownloadListener listener;

    private SpeedCalculator speedCalculator;

    private TextView bunchInfoTv;
    private ProgressBar bunchProgressBar;


    /**
     * The batch started by initAction; kept so a second call can stop it.
     */
    private DownloadContext downloadContext;
    //quene数量
    private int totalCount;
    //已下载完成数
    private int currentCount;

    /**
     * Shows finished tasks over queued tasks plus the speed text, e.g. 2 of 5 done gives a total
     * bar with max 5 and progress 2.
     */
    private void updateBunchInfoAndProgress() {
        bunchInfoTv.setText("总进度: " + currentCount + "/" + totalCount
                + "(" + speedCalculator.speed() + ")");
        bunchProgressBar.setMax(totalCount);
        bunchProgressBar.setProgress(currentCount);
    }

    /**
     * increaseBytes is the task's current offset, not a delta: the bytes added since the last call
     * are that offset minus the one stored under CURRENT_PROGRESS, e.g. 10240 - 4096 = 6144 bytes,
     * or the full offset on the first call.
     */
    private void calcSpeed(final DownloadTask task, long increaseBytes) {
        final Object tag = task.getTag(CURRENT_PROGRESS);
        final long lastProgressByte = tag == null ? 0 : (long) tag;

        speedCalculator.downloading(increaseBytes - lastProgressByte);

        updateBunchInfoAndProgress();
    }



    /**
     * Returns the row already bound to this task id, else claims the first free row (id 0) for it;
     * with all five rows busy it returns null and that task's text and bar are simply not shown.
     */
    TaskViews findValidTaskViewsWithId(int id) {
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == id) {
                return taskViews;
            }
        }

        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == 0) {
                taskViews.id = id;
                return taskViews;
            }
        }

        return null;
    }

    private void fillPbInfo(DownloadTask newTask, String infoWithoutIndex) {
        // The cast needs the INDEX_TAG set in initAction's bind loop; a task without it would
        // throw here.
        final int index = (int)newTask.getTag(INDEX_TAG);
        TaskViews taskViews = findValidTaskViewsWithId(newTask.getId());
        if (taskViews != null) {
            taskViews.infoTv.setText("任务: " + index + " [" + infoWithoutIndex + "]");
        }
    }

    /**
     * Resetting the id to 0 frees the row so the next task without a row can claim it.
     */
    void releaseTaskViewsWithId(int id) {
        for (TaskViews taskViews : taskViewsArray) {
            if (taskViews.id == id) {
                taskViews.id = 0;
            }
        }
    }

    private TaskViews[] taskViewsArray;

    /**
     * One of the five progress rows in the download dialog; id 0 means free, any other value is
     * the download task currently shown in it.
     */
    private static class TaskViews {
        int id = 0;
        final ProgressBar progressBar;
        final TextView infoTv;

        /**
         * Both constructors look up the same two views, one from an Activity and one from an
         * inflated View.
         */
        TaskViews(Activity parentView, @IdRes int infoTvId, @IdRes int pbId) {
            progressBar = parentView.findViewById(pbId);
            infoTv = parentView.findViewById(infoTvId);
        }

        TaskViews(View parentView, @IdRes int infoTvId, @IdRes int pbId) {
            progressBar = parentView.findViewById(pbId);
            infoTv = parentView.findViewById(infoTvId);
        }
    }

    /**
     * Builds the per-task listener: start, retry and connect only relabel the task's row, progress
     * also feeds the speed and the row bar, and task end records the file and advances the total.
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
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long total) {
                fillPbInfo(task, "连接");
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long total) {
                // Must run before the new offset is stored below, since calcSpeed subtracts the
                // previously stored one.
                calcSpeed(task, currentOffset);

                fillPbInfo(task, "下载中");

                final int id = task.getId();
                task.addTag(CURRENT_PROGRESS, currentOffset);
                TaskViews taskViews = findValidTaskViewsWithId(id);
                if (taskViews != null && taskViews.progressBar != null) {
                    // The row bar gets this task's offset and total length.
                    ProgressDialogUtils.calcProgressToView(taskViews.progressBar, currentOffset, total);
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                                @NonNull Listener1Assist.Listener1Model model) {
                // Without a file nothing else runs: the entity gets no path, currentCount is not
                // advanced and the row is not freed.
                if (task.getFile()== null)
                {
                    return;
                }
                fillPbInfo(task, "结束 " + cause);
                //下载结束后，将所有的本地存储的路径放入
                ((OthersEntity) task.getTag()).setLocalFileId(task.getFile().getAbsolutePath());
                // Advanced once per ended task; the total bar reaches totalCount when every task
                // has ended with a file.
                currentCount++;
                updateBunchInfoAndProgress();
                // The finished task's row is freed for queued tasks.
                releaseTaskViewsWithId(task.getId());
            }
        };
    }

    /**
     * Collects the entities whose bunchDir/fileId copy is missing, then starts one parallel batch
     * that fetches each one's thumbnailUrl into bunchDir, with a dialog showing the progress.
     */
    private void initAction(final View statBtn)
    {
        //构造待下载的others列表
        ArrayList<String> toBeDownloadUrlList = new ArrayList<>();
        final ArrayList<OthersEntity> toBeDownloadedList = new ArrayList<>();
        for (int index =0 ;index < othersEntities.size();index++)
        {
            String fileDir = MyApplication.bunchDir.toString()+"/"+othersEntities.get(index).getFileId();
            boolean fileExists = FileUtils.isFileExists(fileDir);
            if (!fileExists)
            {
                // URL list and entity list are appended together, so index i refers to the same
                // item in both.
                toBeDownloadUrlList.add(othersEntities.get(index).getThumbnailUrl());
                toBeDownloadedList.add(othersEntities.get(index));
            }
        }

        final String[] mUrls = (toBeDownloadUrlList.toArray(new String[0]));
        // When every file already exists, neither dialog nor batch is created.
        if (mUrls.length > 0){
            // Must precede the start below: this call creates the listener, the row views and the
            // total views that the callbacks use.
            displayDownloadDialog();
            // A non-null tag marks a batch still running on this button; the call then stops that
            // batch instead of starting another.
            if (statBtn.getTag() != null) {
                downloadContext.stop();
                return;
            }
            final long startTime = SystemClock.uptimeMillis();
            // Marks the batch as running until queueEnd clears it.
            statBtn.setTag(new Object());
            // Files land in bunchDir, and progress callbacks arrive at most every 300 ms per task.
            // The folder is made before the tasks run: parallel tasks each making a missing one fail
            // all but the first.
            MyApplication.bunchDir.mkdirs();
            final DownloadContext.Builder builder = new DownloadContext.QueueSet()
                    .setParentPathFile(MyApplication.bunchDir)
                    .setMinIntervalMillisCallbackProcess(300)
                    .commit();

            Log.d("BunchActivity", "before bind bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
            for (int i = 0; i < mUrls.length; i++) {
                // Each task carries its batch index for the row label and its entity for taskEnd
                // to write the local path into.
                builder.bind(mUrls[i]).addTag(INDEX_TAG, i).setTag(toBeDownloadedList.get(i));
            }
            // Counters are reset for the new batch before any callback can run.
            totalCount = mUrls.length;
            currentCount = 0;
            Log.d("BunchActivity", "before build bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
            downloadContext = builder.setListener(new DownloadContextListener() {
                @Override
                public void queueEnd(@NonNull DownloadContext context) {

                    // When the whole queue has ended: clear the running mark, close the dialog and
                    // redraw the grid with the new local paths.
                    statBtn.setTag(null);
                    alertDownload.cancel();
                    otherCardAdapter.notifyDataSetChanged();
                }

                @Override
                public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause,
                                    @Nullable Exception realCause, int remainCount) {
                }
            }).build();
            // A fresh speed meter per batch; it must exist before the first progress callback.
            speedCalculator = new SpeedCalculator();
            Log.d("BunchActivity", "before bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
            // false asks okdownload for parallel rather than serial runs, which is why several
            // rows can be busy at once.
            downloadContext.start(listener, false);
            Log.d("BunchActivity", "start bunch task consume " + (SystemClock.uptimeMillis() - startTime) + "ms");
        }
    }

    /**
     * Rebuilds the dialog, the listener and the five rows on each call, so the fields always point
     * to the views of the dialog now shown.
     */
    private void displayDownloadDialog()
    {
        alertDownload = null;
        builderDownload = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View v = inflater.inflate(R.layout.create_download_dialog, null);

        initListener();
        bunchInfoTv = (TextView)v.findViewById(R.id.bunch_info_tv);
        bunchProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        taskViewsArray = new TaskViews[] {
                new TaskViews(v, R.id.pb1_info_tv, R.id.progressBar1),
                new TaskViews(v, R.id.pb2_info_tv, R.id.progressBar2),
                new TaskViews(v, R.id.pb3_info_tv, R.id.progressBar3),
                new TaskViews(v, R.id.pb4_info_tv, R.id.progressBar4),
                new TaskViews(v, R.id.pb5_info_tv, R.id.progressBar5)
        };
        View titleView = inflater.inflate(R.layout.dialog_title,null);
        TextView customTitle = titleView.findViewById(R.id.dialog_title);
        customTitle.setText(R.string.downloadResource);
        // setCancelable(false) keeps back and outside taps from closing it; the empty "取消" handler
        // only lets the button dismiss the dialog, and the batch keeps running.
        alertDownload = builderDownload.setCustomTitle(titleView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setView(v).setCancelable(false).create();//获取Dialog
        alertDownload.show();
    }

}
