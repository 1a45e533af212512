/*
 * Shows the results of a class record's after-class quizzes in an expandable list, one group per
 * quiz. onCreateView sends one getQuizResult request per quiz at once. Each callback stores a
 * usable response in a map keyed by quiz id and appends a flag to resultReq. Every callback then
 * calls parseHomework, which does its work only once the flag count equals the quiz count. It then
 * builds the child items in quiz order and installs the adapter and click handling. Tapping a
 * child opens either a projection screen or a quiz screen. A separate camera path decodes and
 * compresses a taken photo, uploads it, and puts the result into the current option's text and
 * image views.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eldaren.weclassapp.Adapter.VoteExpandableListAdapter;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.QuizResult;
import com.eldaren.weclassapp.Entities.QuizsEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.QuizActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ImageUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkFragment extends Fragment implements View.OnClickListener {

    private VoteExpandableListAdapter voteExpandableListAdapter;
    private ArrayList<QuizsEntity> testPaperEntities = new ArrayList<>();
    private ExpandableListView mExpandClassPaperListView;
    private int kclassRecId;
    private ImageView back_main;
    private FrameLayout parentView;
    private ScrollView scrollView_container;
    private TextView message;
    private File file;
    /**
     * Request code used to recognise the camera result in onActivityResult.
     */
    private int REQUEST_CAMERA = 1111;
    /**
     * Read from the arguments and passed unchanged to the adapter.
     */
    private String afterQuizIds;

    /**
     * This and currentoptionImage, together with file, must point at the option being edited
     * before a camera result arrives; onActivityResult and the upload callback write into them.
     */
    private EditText currentOptionText = null;

    private ImageView currentoptionImage = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // This content URI is only logged; decoding reads the file path directly.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);
            Log.e("TAG", "---------" + contentUri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Setting inJustDecodeBounds to false decodes the full bitmap rather than only its
            // size.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            Bitmap compressImage = ImageUtil.compressImage(bitmap);
            String fileName = file.getName();
            // The upload runs while the compressed bitmap is already shown below. The server's id
            // for the image is attached later as the image view's tag.
            uploadBitmap(compressImage, fileName);

            currentOptionText.setText(R.string.optionText);

            currentOptionText.setTextSize(12);

            currentoptionImage.setImageBitmap(compressImage);

        }
    }

    private void uploadBitmap(Bitmap bitmap, String fileName) {
        HttpUtil.getInstance().uploadBitmap(bitmap, fileName, new HttpCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    if (success) {
                        Log.i("Messsage", "upload success");
                        String imageUrl = response.getString("newUuid");
                        // The returned newUuid becomes the image view's tag, and the view is shown
                        // only after a successful upload.
                        currentoptionImage.setTag(imageUrl);
                        currentoptionImage.setVisibility(View.VISIBLE);
                    } else {
                        Log.i("Unexpected", "upload failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(getActivity(), msg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_homework, container, false);
        // The container is kept so that closing this fragment can show the fixed_content view
        // inside it again.
        parentView = (FrameLayout) container;
        back_main = (ImageView) view.findViewById(R.id.back_main);
        back_main.setOnClickListener(this);
        message = (TextView) view.findViewById(R.id.message);

        Bundle bundleObject = getArguments();
        kclassRecId = bundleObject.getInt("kclassRecId");
        afterQuizIds = bundleObject.getString("afterQuizIds");
        testPaperEntities = bundleObject.getParcelableArrayList("afterQuizs");
        if (testPaperEntities == null) testPaperEntities = new ArrayList<>();

        scrollView_container = (ScrollView) view.findViewById(R.id.scrollView_container);

        mExpandClassPaperListView = (ExpandableListView) view.findViewById(R.id.class_expand_vote_list);
        // Pressing the list stops the surrounding ScrollView from taking the gesture, so the list
        // can scroll itself. A cancel hands control back. Returning false leaves the event to the
        // list's own handling.
        mExpandClassPaperListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按住
                        scrollView_container.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:// 滑动取消
                        scrollView_container.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // One entry per finished request, whether it succeeded or failed. Its size, not its
        // contents, is what parseHomework checks.
        final ArrayList<Boolean> resultReq = new ArrayList<>();

        // Child lists for the adapter. parseHomework fills it with one list per quiz, in the same
        // order as testPaperEntities.
        final ArrayList<ArrayList<Item>> iData = new ArrayList<ArrayList<Item>>();

        // Responses keyed by quiz id, so results can be matched to quizzes whatever order they
        // arrive in.
        final HashMap<Integer, JSONObject> quizsEntityJSONObjectHashMap = new HashMap<>();

        if (testPaperEntities != null && testPaperEntities.size() > 0) {
            // Shown only when there are requests to wait for. parseHomework hides it after the
            // last callback, and each failed request also hides it.
            ProgressDialogUtils.showProgressDialog(getActivity(), getString(R.string.loading));
        }

        for (int i = 0; i < testPaperEntities.size(); i++) {

            final QuizsEntity quizsEntity = testPaperEntities.get(i);

            String url = MyApplication.appBaseUrl + "REST/getQuizResult";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
            builder.appendQueryParameter("quizId", "" + quizsEntity.getId());

            HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Only responses containing quesDescs are stored; every response is counted.
                    if (response.has("quesDescs")) {
                        quizsEntityJSONObjectHashMap.put(quizsEntity.getId(), response);
                        resultReq.add(true);
                        // Called after every response; only the call that brings the count up to
                        // the number of quizzes builds the list.
                        parseHomework(resultReq, iData, quizsEntityJSONObjectHashMap);
                    } else {
                        ToastUtils.showLong(getActivity(), "数据加载失败");
                        resultReq.add(false);
                        parseHomework(resultReq, iData, quizsEntityJSONObjectHashMap);
                    }
                }

                @Override
                public void onFail(String msg) {
                    // A failure still adds a flag, or the count would never reach the quiz count
                    // and the list would not be built.
                    resultReq.add(false);
                    parseHomework(resultReq, iData, quizsEntityJSONObjectHashMap);
                    ProgressDialogUtils.hideProgressDialog(getActivity());
                    Log.e("ClassTestFragment", msg);
                }
            });
        }


        // With quizzes present, the empty-state message is hidden and taken out of the container.
        if (testPaperEntities != null && testPaperEntities.size() != 0) {
            message.setVisibility(View.INVISIBLE);
            container.removeView(message);
        }

        // If this class record is already in the stored passed set, the set is written back with
        // its id added again.
        boolean passedClassRecIdExist = MyApplication.isPassedClassRecIdExist(getActivity(), "" + kclassRecId);
        if (passedClassRecIdExist) {
            markClassRecPassed();
        }
        return view;
    }

    private void parseHomework(final ArrayList<Boolean> resultReq
            , ArrayList<ArrayList<Item>> iData, HashMap<Integer, JSONObject> quizsEntityJSONObjectHashMap) {

        // True only on the call made by the last request to finish. Example: with 3 quizzes, the
        // third callback makes the size 3.
        if (resultReq.size() == testPaperEntities.size()) {

            QuizResult quizResult;

            Gson gson = new Gson();

            for (QuizsEntity entry : testPaperEntities) {
                try {
                    // A quiz whose response was not stored gives null here. Calling toString on it
                    // throws, and the catch below handles that case.
                    quizResult = gson.fromJson(quizsEntityJSONObjectHashMap.get(entry.getId()).toString(), QuizResult.class);
                    ArrayList<Item> lData = new ArrayList<Item>();

                    // Type 20 gives one child per question in quesDescs, keyed by question id.
                    // Type 10 gives a single summary child carrying the average score and the
                    // whole result. Any other type keeps an empty child list.
                    if (entry.getType() == 20) {
                        for (Map.Entry<Integer, String> entryone : quizResult.getQuesDescs().entrySet()) {
                            Item item = new Item(entryone.getKey(), entryone.getValue(), entry.getId());

                            if (quizResult.getAvaiPosts() != null && quizResult.getAvaiPosts().size() != 0) {
                                item.setStatus(quizResult.getAvaiPosts().get(entryone.getKey()));  //投屏的状态 0:没做，不能投屏
                            } else {
                                // Without avaiPosts every question gets status 0.
                                item.setStatus(0);
                            }

                            item.setType(20);

                            item.setQuesType(quizResult.getQuesTypes().get(entryone.getKey()));

                            if (quizResult.getQuesOptions() != null) {
                                item.setSubItems(quizResult.getQuesOptions().get(entryone.getKey()));
                            }
                            lData.add(item);
                        }
                    } else if (entry.getType() == 10) {
                        Item item = new Item();
                        item.setAveScore(quizResult.getAvgScore());
                        item.setType(10);
                        item.setQuizResult(quizResult);
                        lData.add(item);
                    }
                    iData.add(lData);
                } catch (Exception e) {
                    // A quiz whose request failed has no result: it gets an empty child list, so
                    // group n still matches child list n.
                    Log.e("HomeworkFragment", e.toString());
                    iData.add(new ArrayList<Item>());
                }
            }

            // The adapter is created only here. Until every request has reported, the list shows
            // nothing.
            voteExpandableListAdapter = new VoteExpandableListAdapter(true, testPaperEntities, afterQuizIds, kclassRecId, iData, getActivity());

            mExpandClassPaperListView.setAdapter(voteExpandableListAdapter);
            mExpandClassPaperListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Item child = voteExpandableListAdapter.getChild(groupPosition, childPosition);

                    QuizsEntity group = voteExpandableListAdapter.getGroup(groupPosition);

                    // Type 20 children open the projection screen, and only when their status is
                    // not 0. Type 10 children open QuizActivity with the stored result. The click
                    // is consumed in every case.
                    if (child.getType() == 20) {
                        if (child.getStatus() == 0) {
                            String msg = "未完成，不能投屏";
                            ToastUtils.showShort(getActivity(), msg);
                        } else {
                            OthersEntity othersEntity = new OthersEntity();
                            othersEntity.setType(40);

                            // Relative image address built from the record, quiz and question ids
                            // with a 500 by 300 size.
                            String imgUrl = "ImgManager?handler=com.jbiz.apps.kclass.business.QuizResultImg&kclassRecId=" + kclassRecId + "&quizId=" + child.getQuizId() + "&quesId=" + child.getId() + "&width=500" + "&height=300";
                            othersEntity.setThumbnailUrl(imgUrl);

                            othersEntity.setResult(true);
                            othersEntity.setChild(child);
                            Intent intent = new Intent(getActivity(), ProjectionMiracastActivity.class);
                            intent.putExtra("othersEntity", othersEntity);
                            // In this branch the child's type is 20, so the second title is the
                            // one used.
                            intent.putExtra("actionBarTitle", child.getType() == 10 ? "投票结果" : "试卷结果");
                            getActivity().startActivity(intent);
                        }
                    } else if (child.getType() == 10) {
                        Intent intent = new Intent(getActivity(), QuizActivity.class);
                        intent.putExtra("kclassRecId", kclassRecId);
                        intent.putExtra("actionBarTitle", group.getName());
                        intent.putExtra("quizResult", child.getQuizResult());
                        intent.putExtra("quizId", group.getId());
                        startActivity(intent);
                    }
                    return true;
                }
            });

            mExpandClassPaperListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                }
            });

            // Hidden after the list is set up, once every request has reported.
            ProgressDialogUtils.hideProgressDialog(getActivity());
        }
    }

    private void markClassRecPassed() {
        // Adds this record's id, as a string, to the stored set of passed records and saves the
        // set again.
        HashSet<String> kclassRecIdSet = MyApplication.getPassedClassRecIdSet(getActivity());
        kclassRecIdSet.add("" + kclassRecId);
        MyApplication.savePassedClassRecId(getActivity(), kclassRecIdSet);
    }

    /**
     * Asks the server to publish the homework for the given record and marks the record passed on
     * success. The progress dialog is hidden by either callback.
     */
    private void publishHomework(int kclassRecId) {
        ProgressDialogUtils.showProgressDialog(getActivity(), "Loading...");

        String url = MyApplication.appBaseUrl + "REST/publishHomework";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);

        HttpUtil.getInstance().request(builder.toString(),
                new HttpCallBack<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        ProgressDialogUtils.hideProgressDialog(getActivity());
                        markClassRecPassed();
                    }

                    @Override
                    public void onFail(String msg) {
                        ProgressDialogUtils.hideProgressDialog(getActivity());
                        ToastUtils.showLong(getActivity(), msg);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_main:
                // The fragment removes itself, and then the container's fixed_content view is made
                // visible again.
                getFragmentManager().beginTransaction().remove(this).commit();
                setContentViewVisible();
                break;
            default:
                break;
        }
    }

    private void setContentViewVisible() {
        parentView.findViewById(R.id.fixed_content).setVisibility(View.VISIBLE);
    }
}
