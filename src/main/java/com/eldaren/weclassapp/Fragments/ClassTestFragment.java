/*
 * Shows a class record's quizzes as an expandable list with their results, and lets the user build
 * a new quiz from questions and bind it to the record. onCreateView sends one result request per
 * quiz passed in the arguments, and parseTest builds the adapter only after every request has
 * answered, so group n stays paired with child list n. onClick switches between the list panel and
 * a create panel whose dialogs add or edit questions through updateRawBizObject; the finish button
 * then creates the quiz, binds it to the record, fetches its result and appends it as a new group.
 * A photo button stores its option views in shared fields before the camera starts, and
 * onActivityResult and uploadBitmap read them back. editQuestion uses the question list and
 * adapter that the create panel sets up, so it only works after that panel has been opened.
 */
package com.eldaren.weclassapp.Fragments;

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
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Adapter.ReadyQuestionListAdapter;
import com.eldaren.weclassapp.Adapter.VoteExpandableListAdapter;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.QuestionEntity;
import com.eldaren.weclassapp.Entities.QuizResult;
import com.eldaren.weclassapp.Entities.QuizsEntity;
import com.eldaren.weclassapp.Entities.UserInfo;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.QuizActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ImageUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.Utils.Utils;
import com.eldaren.weclassapp.helper.DialogHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试Fragment
 */

public class ClassTestFragment extends Fragment implements View.OnClickListener {

    private ImageView back_main;
    //所有投票
    private ArrayList<QuizsEntity> testPaperEntities = new ArrayList<>();
    /**
     * The container this fragment was inflated into, cast to FrameLayout in onCreateView. Leaving
     * the list panel looks up the fixed_content view inside it and shows it again.
     */
    private FrameLayout parentView;
    private View view;
    private TextView message;
    private LinearLayout vote_list_container;
    private LinearLayout vote_create_container;
    //课程Id
    private int kclassRecId;
    private Button vote_class;
    private Button vote_complete;
    private MaterialEditText vote_name;
    private Button create_question;
    private ListView ready_question_list;
    /**
     * Comma-separated ids of the quizzes bound to the class record, read from the arguments. After
     * a new quiz is bound, its id is appended after a comma, e.g. "3,8" becomes "3,8,15", and the
     * adapter is given the longer string.
     */
    private String quizIds;
    private UserInfo userInfo;
    private ReadyQuestionListAdapter readyQuestionListAdapter;
    private MaterialEditText vote_question;
    private Context mContext;
    private ScrollView scrollView_container;
    private ExpandableListView mExpandClassPaperListView;
    private VoteExpandableListAdapter voteExpandableListAdapter;
    //拍照保存的文件
    private File file;
    /**
     * Request code that onActivityResult matches; a result with any other code passes through that
     * method without effect.
     */
    private int REQUEST_CAMERA = 1111;
    //当前正在拍照的选项
    private EditText currentOptionText = null;
    /**
     * Together with currentOptionText, holds the option row whose photo button was tapped last.
     * Each tap overwrites both and nothing clears them, so a camera result goes to the most
     * recently tapped row, and the upload callback tags whatever row this field holds when the
     * reply arrives.
     */
    private ImageView currentoptionImage = null;
    //是否显示投票列表
    private boolean view_vote_list = true;

    /**
     * Starts the camera app and has it write the full-size photo into a new file that the file
     * field points to. onActivityResult reads the photo from that path, not from the returned
     * Intent, so the field must still hold this launch's file when the result arrives. It is
     * called only from the permission grant callbacks.
     */
    private void useCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds plus .jpg, so each launch writes a new
        // file in the test folder of external storage and replaces the previous value of the
        // field.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/"
                + System.currentTimeMillis() + ".jpg");
        // Creates the test folder when it is missing; mkdirs returns false without throwing when
        // the folder already exists, so repeated launches keep going.
        file.getParentFile().mkdirs();
        // FileProvider turns the file into a content Uri for the camera app. The authority string
        // must match a FileProvider declared for this app, otherwise getUriForFile throws
        // IllegalArgumentException and no camera starts.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Started through the fragment, so the result is delivered to this fragment's
        // onActivityResult with REQUEST_CAMERA.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Handles only the camera request code with RESULT_OK. It needs the file from useCamera and
     * the option views that a photo button stored in currentOptionText and currentoptionImage
     * before launching the camera; once the app was recreated meanwhile, no option row waits for
     * the photo, and it is left.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && currentoptionImage != null) {
            Log.e("TAG", "---------" + FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds false, decodeFile returns the pixels and not only the size,
            // so the whole camera image is decoded before it goes to ImageUtil.compressImage.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            Bitmap compressImage = ImageUtil.compressImage(bitmap);
            String fileName = file.getName();
            // The upload starts before the row is updated. The row shows the compressed bitmap at
            // once, but the server id that confirm sends lands in the image tag only when
            // uploadBitmap's success callback runs; until then the tag keeps its earlier value.
            uploadBitmap(compressImage, fileName);
            // The option's typed text is replaced by a fixed string resource at 12 sp, so a photo
            // row sends that resource text as its desc when the dialog is confirmed.
            currentOptionText.setText(R.string.optionText);
            currentOptionText.setTextSize(12.0f);
            currentoptionImage.setImageBitmap(compressImage);
        }
    }

    /**
     * Uploads the compressed bitmap under the camera file's name. When the reply's success flag is
     * true, the server's newUuid becomes the image view's tag, which both question dialogs read as
     * the option's imageUrl on confirm; a false flag is only logged and the tag stays as it was.
     */
    private void uploadBitmap(Bitmap bitmap, String fileName) {
        HttpUtil.getInstance().uploadBitmap(bitmap, fileName, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getBoolean throws JSONException when success is missing or not a boolean;
                    // the catch only prints the stack trace, so the user sees nothing and the tag
                    // is not set.
                    if (response.getBoolean("success")) {
                        Log.i("Messsage", "upload success");
                        String imageUrl = response.getString("newUuid");
                        // Reads the field at callback time, not the row that took the photo, so if
                        // another row's photo button was tapped meanwhile, that row receives this
                        // id.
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
                // A failed upload only shows the message as a toast; the row keeps its photo
                // preview while its tag is not updated.
                ToastUtils.showLong(getActivity(), msg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.layout_class_test, container, false);
        // The cast requires the fragment to be placed in a FrameLayout; any other container type
        // throws ClassCastException here.
        parentView = (FrameLayout) container;
        back_main = view.findViewById(R.id.back_main);
        back_main.setOnClickListener(this);
        message = view.findViewById(R.id.message);
        vote_list_container = view.findViewById(R.id.vote_list);
        vote_create_container = view.findViewById(R.id.vote_create);
        Bundle bundleObject = getArguments();
        // getArguments is used without a null check, so the fragment has to be created with a
        // Bundle carrying kclassRecId, quizIds and quizs. A missing kclassRecId key reads as 0,
        // and a missing quizIds key as null.
        kclassRecId = bundleObject.getInt("kclassRecId");
        quizIds = bundleObject.getString("quizIds");
        // getParcelableArrayList returns null when the quizs key is absent; the next line turns
        // that into an empty list, so the later size checks and the loop never meet null.
        testPaperEntities = bundleObject.getParcelableArrayList("quizs");
        if (testPaperEntities == null) testPaperEntities = new ArrayList<>();
        userInfo = MyApplication.getUserInfo(getActivity());
        mContext = getActivity();
        scrollView_container = view.findViewById(R.id.scrollView_container);
        mExpandClassPaperListView = view.findViewById(R.id.class_expand_vote_list);
        // The expandable list sits inside scrollView_container. On a press the scroll view is told
        // not to intercept the gesture, so vertical drags scroll the list itself; on a cancel the
        // scroll view may intercept again. Returning false leaves the event to the list's own
        // handling, so clicks and group expansion still work.
        mExpandClassPaperListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 禁止ScrollView截获触摸事件

                        scrollView_container.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 开放ScrollView截获触摸事件
                        scrollView_container.requestDisallowInterceptTouchEvent(false);
                        break;

                }
                return false;
            }
        });
        //用来确定调用次数
        ArrayList<Boolean> resultReq = new ArrayList<>();
        // One child list per quiz. parseTest fills it in the order of testPaperEntities, not in
        // the order the replies arrive.
        final ArrayList<ArrayList<Item>> iData = new ArrayList<ArrayList<Item>>();
        // Replies keyed by quiz id. A quiz whose request fails, or whose reply lacks quesDescs,
        // gets no entry here; two quizzes with the same id would share a single entry.
        final HashMap<Integer, JSONObject> quizsEntityJSONObjectHashMap = new HashMap<>();
        // The loading dialog appears only when there are replies to wait for; parseTest hides it
        // once the last one has been counted.
        if (testPaperEntities != null&&testPaperEntities.size()>0){
            ProgressDialogUtils.showProgressDialog(getActivity(), getString(R.string.loading));
        }
        // One getQuizResult request per quiz, with kclassRecId and quizId as query parameters. The
        // loop does not wait for replies, so they may come back in any order.
        for (int i = 0; i < testPaperEntities.size(); i++) {
            final QuizsEntity quizsEntity = testPaperEntities.get(i);
            String url = MyApplication.appBaseUrl + "REST/getQuizResult";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
            builder.appendQueryParameter("quizId", "" + quizsEntity.getId());
            // Each outcome, whether a reply with quesDescs, a reply without it or a failure, adds
            // exactly one entry to resultReq before calling parseTest, so the count reaches the
            // number of quizzes once, on the last reply. With three quizzes, the first two calls
            // see sizes 1 and 2 and do nothing; the third sees 3 and builds the list.
            HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A reply without quesDescs counts as answered but is not stored, so its quiz
                    // ends up with an empty child list after a toast.
                    if (response.has("quesDescs")) {
                        // Keyed by quiz id so parseTest can find each reply while walking the
                        // quizzes in list order.
                        quizsEntityJSONObjectHashMap.put(quizsEntity.getId(), response);
                        resultReq.add(true);
                        parseTest( resultReq, iData, quizsEntityJSONObjectHashMap);
                    } else {
                        ToastUtils.showLong(getActivity(), "数据加载失败");
                        resultReq.add(false);
                        parseTest( resultReq, iData, quizsEntityJSONObjectHashMap);
                    }
                }

                @Override
                public void onFail(String msg) {
                    // A failed request still counts as answered, so the remaining quizzes get
                    // their lists once all replies are in.
                    resultReq.add(false);
                    parseTest( resultReq, iData, quizsEntityJSONObjectHashMap);
                    // Hides the loading dialog as soon as one request fails, even while others are
                    // still running; parseTest hides it again after the last reply.
                    ProgressDialogUtils.hideProgressDialog(getActivity());
                    Log.e("ClassTestFragment", msg);
                }
            });
        }
        // With no quiz there is no reply to wait for: the empty list is built now, so that a new
        // quiz has a list to join.
        if (testPaperEntities.size() == 0) {
            parseTest(resultReq, iData, quizsEntityJSONObjectHashMap);
        }
        // Hides the empty-state message when at least one quiz was passed in; with none, the
        // message stays visible.
        if (testPaperEntities != null && testPaperEntities.size() != 0) {
            message.setVisibility(View.GONE);
        }
        vote_class = view.findViewById(R.id.vote_class);
        vote_class.setOnClickListener(this);
        // vote_complete gets its click listener only when the create panel is opened, and each
        // opening replaces the previous listener.
        vote_complete = view.findViewById(R.id.vote_complete);
        return view;
    }

    /**
     * Builds the expandable list once every quiz result request has answered; earlier calls fall
     * through. For each quiz in testPaperEntities order it parses the stored reply into a
     * QuizResult and makes a child list: one Item per question for type 20, a single summary Item
     * for type 10, and an empty list for any other type or any exception. A new adapter then
     * replaces any earlier one, and the child click listener is set on it.
     */
    private void parseTest(ArrayList<Boolean> resultReq, ArrayList<ArrayList<Item>> iData,
                           HashMap<Integer, JSONObject> quizsEntityJSONObjectHashMap) {
        // The sizes are compared with ==, so the build happens on the call that brings the count
        // to the quiz total. With zero quizzes the direct call from onCreateView matches at 0 and
        // 0 and builds an empty adapter.
        if (resultReq.size() == testPaperEntities.size()) {
            // Gson maps the reply's JSON field names onto QuizResult by reflection.
            Gson gson = new Gson();
            for (QuizsEntity entry : testPaperEntities) {
                try {
                    // A quiz whose request failed has no map entry, so get returns null and
                    // toString throws. The catch below logs this and gives the quiz an empty child
                    // list, so group n still matches child list n.
                    QuizResult quizResult = gson.fromJson(quizsEntityJSONObjectHashMap.get(entry.getId()).toString(), QuizResult.class);
                    ArrayList<Item> lData = new ArrayList<Item>();
                    // Each entry of quesDescs, keyed by question id, becomes one child Item
                    // holding that question's text and the quiz id, so a quiz with questions 4 and
                    // 9 gets two children.
                    if (entry.getType() == 20) {
                        for (Map.Entry<Integer, String> entryone : quizResult.getQuesDescs().entrySet()) {
                            Item item = new Item(entryone.getKey(), entryone.getValue(), entry.getId());
                            // When avaiPosts is present and not empty, the status is the value
                            // stored under this question's id; otherwise every child of the quiz
                            // gets status 0, which the child click below refuses to project.
                            if (quizResult.getAvaiPosts() != null && quizResult.getAvaiPosts().size() != 0) {
                                item.setStatus(quizResult.getAvaiPosts().get(entryone.getKey()));
                            } else {
                                item.setStatus(0);
                            }
                            item.setType(20);
                            // quesTypes is read without a null check; if it is missing, the
                            // NullPointerException reaches the catch, which drops all children of
                            // this quiz, including those already built.
                            item.setQuesType(quizResult.getQuesTypes().get(entryone.getKey()));
                            // quesOptions is optional; without it the children carry no sub-items.
                            if(quizResult.getQuesOptions()!=null){
                                item.setSubItems(quizResult.getQuesOptions().get(entryone.getKey()));
                            }
                            lData.add(item);
                        }

                    } else if (entry.getType() == 10) {
                        // A type 10 quiz gets exactly one child that carries the whole QuizResult
                        // and its average score; clicking it opens QuizActivity with that result.
                        Item item = new Item();
                        item.setAveScore(quizResult.getAvgScore());
                        item.setType(10);
                        item.setQuizResult(quizResult);
                        lData.add(item);
                    }
                    // Exactly one list is added per quiz, in the try and in the catch alike, so
                    // iData ends with the same length and order as testPaperEntities, which the
                    // adapter pairs by index.
                    iData.add(lData);
                } catch (Exception e) {
                    Log.e("parseTest", e.toString());
                    iData.add(new ArrayList<Item>());
                }

            }
            // The adapter gets this fragment's testPaperEntities and iData; the finish flow later
            // appends to testPaperEntities and to the adapter's getiData together and calls
            // notifyDataSetChanged.
            voteExpandableListAdapter = new
                    VoteExpandableListAdapter(testPaperEntities, quizIds, kclassRecId, iData, getActivity());
            mExpandClassPaperListView.setAdapter(voteExpandableListAdapter);
            // Child clicks branch on the Item type set in the loop above: type 20 children open
            // ProjectionMiracastActivity with a result image, type 10 children open QuizActivity.
            mExpandClassPaperListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Item child = voteExpandableListAdapter.getChild(groupPosition, childPosition);
                    QuizsEntity group = voteExpandableListAdapter.getGroup(groupPosition);
                    if (child.getType() == 20) {
                        // Status 0, whether it came from avaiPosts or was defaulted because
                        // avaiPosts was empty, blocks projection and only shows a short toast.
                        if (child.getStatus() == 0) {
                            String msg = "未完成，不能投屏";
                            ToastUtils.showShort(getActivity(), msg);
                        } else {
                            // OthersEntity with type 40 and result true carries the image path and
                            // the clicked child Item to ProjectionMiracastActivity.
                            OthersEntity othersEntity = new OthersEntity();
                            othersEntity.setType(40);
                            // Builds an image path without the base URL and with a fixed 500 by
                            // 300 size. For kclassRecId 12, quiz 3 and question 7 the path ends
                            // with kclassRecId=12&quizId=3&quesId=7&width=500&height=300, and the
                            // activity receives it as the thumbnail URL.
                            String imgUrl = "ImgManager?handler=com.jbiz.apps.kclass.business.QuizResultImg" +
                                    "&kclassRecId=" + kclassRecId + "&quizId=" +
                                    child.getQuizId() + "&quesId=" + child.getId() + "&width=500" +
                                    "&height=300";
                            othersEntity.setThumbnailUrl(imgUrl);
                            othersEntity.setResult(true);
                            othersEntity.setChild(child);
                            Intent intent = new Intent(getActivity(), ProjectionMiracastActivity.class);
                            intent.putExtra("othersEntity", othersEntity);
                            intent.putExtra("actionBarTitle", child.getType()==10?"投票结果":"试卷结果");
                            startActivity(intent);
                        }
                    } else if (child.getType() == 10) {
                        // Passes the class record id, the group's name as the title, the group's
                        // quiz id and the QuizResult stored on the child when the list was built.
                        Intent intent = new Intent(getActivity(), QuizActivity.class);
                        intent.putExtra("kclassRecId", kclassRecId);
                        intent.putExtra("actionBarTitle", group.getName());
                        intent.putExtra("quizResult", child.getQuizResult());
                        intent.putExtra("quizId", group.getId());
                        startActivity(intent);
                    }
                    // Returning true marks the child click as handled.
                    return true;
                }
            });

            mExpandClassPaperListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                }
            });
            // Hides the loading dialog once the adapter is in place, including the zero-quiz case
            // where none was shown.
            ProgressDialogUtils.hideProgressDialog(getActivity());
        }
    }

    /**
     * Opens a dialog prefilled from a question of the ready list and, on confirm, saves the edited
     * question through updateRawBizObject using the question's own id. On success it copies
     * description, tags, question type and options from the reply into the same QuestionEntity and
     * refreshes the list. It reads ready_question_list and readyQuestionListAdapter, which are
     * assigned only when the create panel opens, and it replaces the shared vote_question field
     * with this dialog's field.
     */
    public void editQuestion(final QuestionEntity questionEntity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.create_question_dialog, null);
        final ScrollView scrollView = dialogView.findViewWithTag("scrollView");
        // Stored in the field that both question dialogs read when confirmed; each question dialog
        // that opens replaces it.
        vote_question = dialogView.findViewById(R.id.vote_question);
        vote_question.setText(questionEntity.getDescription());
        final RadioGroup radgroup = dialogView.findViewById(R.id.radioGroup);
        RadioButton btn_single = dialogView.findViewById(R.id.btn_single);
        RadioButton btn_multiple = dialogView.findViewById(R.id.btn_multiple);
        // quesType 20 preselects the multiple-choice button; any other value, 0 included,
        // preselects single choice.
        if (questionEntity.getQuesType() == 20) {
            btn_multiple.setChecked(true);
        } else {
            btn_single.setChecked(true);
        }
        Gson gs = new Gson();
        // The stored options are a JSON array parsed into PapervoteFragment.Option, while confirm
        // sends this class's own Option; desc and imageUrl are what carry over from one to the
        // other.
        final ArrayList<PapervoteFragment.Option> options = gs.fromJson(questionEntity.getOptions(), new TypeToken<List<PapervoteFragment.Option>>() {
        }.getType());
        // Every option row is a child of this layout. Confirm reads the rows back in child order,
        // so moving a row changes the order in which options are sent.
        final LinearLayout layout = dialogView.findViewById(R.id.vote_view);
        //添加数据
        for (PapervoteFragment.Option option : options) {
            // Each existing option becomes a row inflated from vote_option; its controls are found
            // by the tags up, down, delete, optionText and photo, and confirm later finds the rows
            // again by the optionText tag and the optionImage id.
            final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.vote_option, null);
            ImageButton imageButtonUp = linearLayout.findViewWithTag("up");
            ImageButton imageButtonDown = linearLayout.findViewWithTag("down");
            ImageButton imageButtonDelete = linearLayout.findViewWithTag("delete");
            final EditText optionText = linearLayout.findViewWithTag("optionText");
            optionText.setText(option.getDesc());
            final ImageView optionImage = linearLayout.findViewById(R.id.optionImage);
            // Loads the stored image from fileBaseUrl plus the relative path. Glide keeps its
            // request in the view's tag; the stored path then replaces it, so an option that keeps
            // its old image sends it again on confirm.
            if (!StringUtils.isEmpty(option.getImageUrl())) {
                Glide.with(getActivity())
                        .load(MyApplication.fileBaseUrl + option.getImageUrl())
                        .into(optionImage);
                optionImage.setTag(option.getImageUrl());
            }
            final Button photoButton = linearLayout.findViewWithTag("photo");
            imageButtonUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLong(getActivity(), "up");
                    ViewGroup mParent = (ViewGroup) linearLayout.getParent();//获取父容器
                    int index = mParent.indexOfChild(linearLayout); //获取在父容器中位置
                    // A row moves up only from index 5 or later, so it never moves into the first
                    // five child positions: a row at index 5 moves to 4, one at index 4 stays
                    // where it is.
                    if (index > 4) {
                        mParent.removeView(linearLayout); //删除自己
                        mParent.addView(linearLayout, index - 1);//移动到index-1位置
                    }
                }
            });
            imageButtonDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLong(getActivity(), "down");
                    ViewGroup mParent = (ViewGroup) linearLayout.getParent();//获取父容器
                    int index = mParent.indexOfChild(linearLayout); //获取在父容器中位置
                    // A row moves down unless it is already the last child; removing it and adding
                    // it back at index + 1 swaps it with the next sibling.
                    if (index < mParent.getChildCount() - 1) {
                        mParent.removeView(linearLayout); //删除自己
                        mParent.addView(linearLayout, index + 1); //移动到index+1位置
                    }
                }
            });

            // Removes the row from the layout; confirm sends only the rows still present, so this
            // option is dropped from the saved question.
            imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLong(getActivity(), "delete");
                    layout.removeView(linearLayout); //删除自己
                }
            });
            photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records this row as the photo target before permissions are requested, so
                    // the camera result goes to this row even when a permission dialog comes
                    // first.
                    currentOptionText = optionText;
                    currentoptionImage = optionImage;
                    // Requests the app's permission set through PermissionUtils; only onGranted
                    // starts the camera. When a permission is denied forever, the app settings
                    // dialog is offered instead, and the recorded row stays set until the next
                    // photo tap.
                    PermissionUtils.permission(MyApplication.permissions)
                            .rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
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
                                    // Makes the screen that PermissionUtils opens for the request
                                    // run in full screen.
                                    ScreenUtils.setFullScreen(activity);
                                }
                            })
                            .request();
                }
            });
            layout.addView(linearLayout);
            // The scroll is posted so it runs after the next layout pass, when the added row has
            // been measured and fullScroll can reach the new bottom.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        // Adds an empty option row with the same up, down, delete and photo behaviour as the
        // prefilled rows.
        Button createButton = dialogView.findViewById(R.id.create_option);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.vote_option, null);
                linearLayout.setId(View.generateViewId());
                ImageButton imageButtonUp = linearLayout.findViewWithTag("up");
                ImageButton imageButtonDown = linearLayout.findViewWithTag("down");
                ImageButton imageButtonDelete = linearLayout.findViewWithTag("delete");
                final EditText optionText = linearLayout.findViewWithTag("optionText");
                final ImageView optionImage = linearLayout.findViewById(R.id.optionImage);
                final Button photoButton = linearLayout.findViewWithTag("photo");
                imageButtonUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showLong(getActivity(), "up");
                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();//获取父容器
                        int index = mParent.indexOfChild(linearLayout); //获取在父容器中位置
                        if (index > 4) {
                            mParent.removeView(linearLayout); //删除自己
                            mParent.addView(linearLayout, index - 1);//移动到index-1位置
                        }
                    }
                });
                imageButtonDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showLong(getActivity(), "down");
                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();//获取父容器
                        int index = mParent.indexOfChild(linearLayout); //获取在父容器中位置
                        if (index < mParent.getChildCount() - 1) {
                            mParent.removeView(linearLayout); //删除自己
                            mParent.addView(linearLayout, index + 1); //移动到index+1位置
                        }
                    }
                });

                imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLong(getActivity(), "delete");
                    layout.removeView(linearLayout); //删除自己
                }
            });
                // Same target recording and permission flow as for the prefilled rows, so a photo
                // taken here lands in this new row.
                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentOptionText = optionText;
                        currentoptionImage = optionImage;
                        PermissionUtils.permission(MyApplication.permissions)
                                .rationale(new PermissionUtils.OnRationaleListener() {
                                    @Override
                                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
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
                layout.addView(linearLayout);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        // Custom title view inflated from dialog_title, carrying the edit heading.
        View editTitleView = inflater.inflate(R.layout.dialog_title, null);
        TextView editTitle = ((TextView) editTitleView.findViewById(R.id.dialog_title));
        editTitle.setText("编辑试题");
        builder.setCustomTitle(editTitleView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Through reflection, sets the private mShowing field declared on the
                            // dialog's superclass to true; the field is looked up by name at run
                            // time, and any failure is only printed.
                            Field field = dialog.getClass()
                                    .getSuperclass().getDeclaredField(
                                            "mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setView(dialogView)
                .setPositiveButton("确定", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Runs when the positive button is clicked; AlertDialog dismisses itself after
                    // the click whatever the request's outcome, so results reach the user only as
                    // toasts.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts at 10 and becomes 20 only when the checked radio button's text
                        // equals the multiple-choice label; the loop stops at the first checked
                        // button it finds.
                        int quesType = 10;
                        for (int i = 0; i < radgroup.getChildCount(); i++) {
                            RadioButton rd = (RadioButton) radgroup.getChildAt(i);
                            if (rd.isChecked()) {
                                if (rd.getText().equals("多选")) {
                                    quesType = 20;
                                }
                                break;
                            }
                        }
                        // Rebuilds the whole option list from the rows as they stand now, with
                        // moved, deleted and added rows taken into account; children lacking the
                        // optionText tag or the optionImage id are skipped.
                        final ArrayList<Option> options = new ArrayList<>();
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            View childAt = layout.getChildAt(i);
                            EditText optionText = childAt.findViewWithTag("optionText");
                            ImageView optionImage = childAt.findViewById(R.id.optionImage);
                            if (optionText != null && optionImage != null) {
                                Option option = new Option();
                                String text = optionText.getText().toString();
                                Log.e("addView", text);
                                option.setDesc(text);
                                final ArrayList<String> value = new ArrayList<String>() {
                                    {
                                        add("1");
                                    }
                                };
                                // The image tag holds either the stored path set when the dialog
                                // was filled or a newUuid from uploadBitmap; a row without a photo
                                // sends an empty string.
                                option.setImageUrl(optionImage.getTag() != null ? optionImage.getTag().toString() : "");
                                option.setValue(value);
                                options.add(option);
                            }
                        }
                        // The user is read again here, while the new-question dialog uses the
                        // userInfo field loaded in onCreateView.
                        UserInfo userInfo = MyApplication.getUserInfo(getActivity());
                        String vote_questionText = vote_question.getText().toString();

                        // The edit and create dialogs send the same keys and fixed values to
                        // updateRawBizObject; they differ only in id, which is this question's id
                        // here and 0 when creating.
                        Map<String, Object> params = new HashMap<>();
                        params.put("classId", 2005);
                        params.put("clientId", userInfo.getClient().getId());
                        params.put("convertCharset", "false");
                        params.put("id", questionEntity.getId());
                        params.put("locale", "zh_CN");
                        params.put("quesType", quesType);
                        params.put("difficulty", 3);
                        params.put("type", 20);
                        params.put("owner", 2);
                        params.put("description", vote_questionText);
                        params.put("tags", "");
                        // The options go as a single JSON array string inside the form parameters,
                        // not as nested parameters.
                        String optionsStr = new Gson().toJson(options);
                        params.put("options", optionsStr);
                        // The reply is handled only through the callback; the dialog is already
                        // closed when it arrives.
                        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // getBoolean throws when success is missing, and getJSONObject
                                    // when newObject is; both end in the catch, which only prints
                                    // the stack trace.
                                    boolean status = response.getBoolean("success");
                                    if (status) {
                                        JSONObject newObject = response.getJSONObject("newObject");
                                        Gson gs = new Gson();
                                        QuestionEntity newQuestionEntity = gs.fromJson(newObject.toString(), QuestionEntity.class);
                                        // The entity the adapter already holds is updated instead
                                        // of the returned object being inserted, so the question
                                        // keeps its position in the list; the id is not copied.
                                        questionEntity.setDescription(newQuestionEntity.getDescription());
                                        questionEntity.setTags(newQuestionEntity.getTags());
                                        questionEntity.setQuesType(newQuestionEntity.getQuesType());
                                        questionEntity.setOptions(newQuestionEntity.getOptions());
                                        // The list height is recomputed through
                                        // Utils.setListViewHeight before the adapter refresh,
                                        // since the edited description may change the item sizes.
                                        Utils.setListViewHeight(ready_question_list);
                                        readyQuestionListAdapter.notifyDataSetChanged();
                                        ToastUtils.showShort(getActivity(), "编辑试题成功");
                                    } else {
                                        ToastUtils.showShort(getActivity(), "编辑试题失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                ToastUtils.showShort(getActivity(), msg);
                            }
                        });
                    }
                }).setView(dialogView).setCancelable(false).create().show();

    }

    /**
     * Handles the back button and the button that opens the create panel. view_vote_list records
     * which panel is showing, so back either leaves the fragment or returns from the create panel
     * to the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_main:
                // Hides the soft keyboard first so it does not stay over the content after the
                // panel changes.
                if (KeyboardUtils.isSoftInputVisible(getActivity())) {
                    KeyboardUtils.hideSoftInput(getActivity());
                }
                if (view_vote_list) {
                    // Leaving from the list panel removes this fragment and shows fixed_content in
                    // the parent container again.
                    getFragmentManager().beginTransaction().remove(this).commit();
                    setContentViewVisible();

                } else {
                    // From the create panel, back only swaps panels and buttons; the name field
                    // keeps its text until the panel is opened again, which clears it.
                    vote_list_container.setVisibility(View.VISIBLE);
                    vote_create_container.setVisibility(View.GONE);
                    vote_complete.setVisibility(View.GONE);
                    vote_class.setVisibility(View.VISIBLE);
                }
                // The empty-state message follows the current quiz count, which the finish flow
                // may have raised since onCreateView.
                if (testPaperEntities != null && testPaperEntities.size() != 0) {
                    message.setVisibility(View.GONE);
                } else {
                    message.setVisibility(View.VISIBLE);
                }
                view_vote_list = true;
                break;
            case R.id.vote_class:
                // Opening the create panel rebuilds its state: the name field is cleared and a new
                // ReadyQuestionListAdapter starts with an empty question list, so questions from
                // an earlier visit are not carried over.
                view_vote_list = false;
                vote_class.setVisibility(View.GONE);
                vote_list_container.setVisibility(View.GONE);
                vote_create_container.setVisibility(View.VISIBLE);
                vote_complete.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                vote_name = view.findViewById(R.id.vote_name);
                vote_name.setText("");
                ready_question_list = view.findViewById(R.id.ready_question_list);
                readyQuestionListAdapter = new ReadyQuestionListAdapter(new ArrayList<QuestionEntity>(),
                        getActivity(), quizIds, kclassRecId, ready_question_list, this);
                ready_question_list.setAdapter(readyQuestionListAdapter);
                Utils.setListViewHeight(ready_question_list);
                create_question = view.findViewById(R.id.create_question);
                // Each opening of the panel sets new click listeners on create_question and
                // vote_complete, replacing the earlier ones, so both handlers work with the
                // adapter created just above.
                create_question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens an empty question dialog; option rows are added only through the
                        // add-option button, and confirm creates the question with id 0 and
                        // appends the server's copy to the ready list.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        final LayoutInflater inflater = LayoutInflater.from(getActivity());
                        final View dialogView = inflater.inflate(R.layout.create_question_dialog, null);
                        // Replaces the shared vote_question field; the confirm handler below reads
                        // it when its button is clicked.
                        vote_question = dialogView.findViewById(R.id.vote_question);
                        final ScrollView scrollView = dialogView.findViewWithTag("scrollView");
                        final RadioGroup radgroup = dialogView.findViewById(R.id.radioGroup);
                        Button createButton = dialogView.findViewById(R.id.create_option);
                        final LinearLayout layout = dialogView.findViewById(R.id.vote_view);
                        createButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.vote_option, null);
                                linearLayout.setId(View.generateViewId());
                                ImageButton imageButtonUp = linearLayout.findViewWithTag("up");
                                ImageButton imageButtonDown = linearLayout.findViewWithTag("down");
                                ImageButton imageButtonDelete = linearLayout.findViewWithTag("delete");
                                final EditText optionText = linearLayout.findViewWithTag("optionText");
                                final ImageView optionImage = linearLayout.findViewById(R.id.optionImage);
                                final Button photoButton = linearLayout.findViewWithTag("photo");
                                // In this dialog the row buttons show no toast; otherwise the
                                // rules match editQuestion: up only from index 5 on, down unless
                                // the row is last, delete removes it from the layout.
                                imageButtonUp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();//获取父容器
                                        int index = mParent.indexOfChild(linearLayout); //获取在父容器中位置
                                        if (index > 4) {
                                            mParent.removeView(linearLayout); //删除自己
                                            mParent.addView(linearLayout, index - 1);//移动到index-1位置
                                        }
                                    }
                                });
                                imageButtonDown.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();//获取父容器
                                        int index = mParent.indexOfChild(linearLayout); //获取在父容器中位置
                                        if (index < mParent.getChildCount() - 1) {
                                            mParent.removeView(linearLayout); //删除自己
                                            mParent.addView(linearLayout, index + 1); //移动到index+1位置
                                        }
                                    }
                                });

                                imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        layout.removeView(linearLayout); //删除自己
                                    }
                                });
                                // Same target recording and permission flow as in editQuestion, so
                                // the camera result fills this row.
                                photoButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        currentOptionText = optionText;
                                        currentoptionImage = optionImage;
                                        PermissionUtils.permission(MyApplication.permissions)
                                                .rationale(new PermissionUtils.OnRationaleListener() {
                                                    @Override
                                                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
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
                                layout.addView(linearLayout);
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        });
                        // Title view inflated from dialog_title, carrying the new-question
                        // heading.
                        View voteTitleView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title, null);
                        ((TextView) voteTitleView.findViewById(R.id.dialog_title)).setText("新建试题");
                        // Built like the edit dialog: it cannot be cancelled by back or outside
                        // touches, the negative button runs the same reflection step, and the
                        // positive button posts the question.
                        AlertDialog alert = builder.setCustomTitle(voteTitleView)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Field field = dialog.getClass()
                                                    .getSuperclass().getDeclaredField(
                                                            "mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setView(dialogView)
                                .setPositiveButton("确定", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        int quesType = 10;
                                        for (int i = 0; i < radgroup.getChildCount(); i++) {
                                            RadioButton rd = (RadioButton) radgroup.getChildAt(i);
                                            if (rd.isChecked()) {
                                                if (rd.getText().equals("多选")) {
                                                    quesType = 20;
                                                }
                                                break;
                                            }
                                        }
                                        // Collects the options exactly as the edit dialog does,
                                        // from the rows in their current order.
                                        final ArrayList<Option> options = new ArrayList<>();
                                        for (int i = 0; i < layout.getChildCount(); i++) {
                                            View childAt = layout.getChildAt(i);
                                            EditText optionText = childAt.findViewWithTag("optionText");
                                            ImageView optionImage = childAt.findViewById(R.id.optionImage);
                                            if (optionText != null && optionImage != null) {
                                                Option option = new Option();
                                                String text = optionText.getText().toString();
                                                Log.e("addView", text);
                                                option.setDesc(text);
                                                final ArrayList<String> value = new ArrayList<String>() {
                                                    {
                                                        add("1");
                                                    }
                                                };
                                                option.setImageUrl(optionImage.getTag() != null ? optionImage.getTag().toString() : "");
                                                option.setValue(value);
                                                options.add(option);
                                            }
                                        }
                                        String vote_questionText = vote_question.getText().toString();

                                        Map<String, Object> params = new HashMap<>();
                                        params.put("classId", 2005);
                                        // clientId comes from the userInfo field loaded when the
                                        // view was created.
                                        params.put("clientId", userInfo.getClient().getId());
                                        params.put("convertCharset", "false");
                                        // Sends id 0 where editing sends the question's id; the
                                        // newObject in the reply is what enters the ready list,
                                        // and its id is what the finish button later joins into
                                        // quesIds.
                                        params.put("id", 0);
                                        params.put("locale", "zh_CN");
                                        params.put("quesType", quesType);
                                        params.put("difficulty", 3);
                                        params.put("type", 20);
                                        params.put("owner", 2);
                                        params.put("description", vote_questionText);
                                        params.put("tags", "");
                                        Gson gs = new Gson();
                                        String optionsStr = gs.toJson(options);
                                        params.put("options", optionsStr);
                                        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                try {
                                                    boolean status = response.getBoolean("success");
                                                    if (status) {
                                                        JSONObject newObject = response.getJSONObject("newObject");
                                                        Gson gs = new Gson();
                                                        QuestionEntity newQuestionEntity = gs.fromJson(newObject.toString(), QuestionEntity.class);
                                                        // Appends to the list returned by
                                                        // getQuestionEntities, the same list the finish
                                                        // button reads when it joins question ids.
                                                        readyQuestionListAdapter.getQuestionEntities().add(newQuestionEntity);
                                                        // The list height is recomputed through
                                                        // Utils.setListViewHeight before the refresh, now
                                                        // that the list has one more item.
                                                        Utils.setListViewHeight(ready_question_list);
                                                        readyQuestionListAdapter.notifyDataSetChanged();
                                                        Log.d("新建试题", "成功");

                                                    } else {
                                                        // A false success flag is only logged; the user sees
                                                        // no message and the ready list is unchanged.
                                                        Log.d("新建试题", "失败");

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFail(String msg) {
                                                ToastUtils.showShort(getActivity(), msg);
                                            }
                                        });
                                    }
                                }).setView(dialogView).setCancelable(false).create();
                        alert.show();
                    }
                });
                // Creates the quiz from the name and the ready questions in three chained
                // requests: create the quiz, bind its id to the class record, then fetch the new
                // quiz's result. The button is disabled while the chain runs, and the callbacks
                // that end it enable it again.
                vote_complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCharactersCountValid is MaterialEditText's check of the text length
                        // against the field's configured character limits; when it fails, nothing
                        // is sent and the button is left as it was.
                        if (vote_name.isCharactersCountValid()) {
                            // Focus is cleared and the keyboard hidden before the requests, so the
                            // keyboard does not stay open over the list shown at the end.
                            vote_name.clearFocus();
                            KeyboardUtils.hideSoftInput(getActivity());
                            vote_complete.requestFocus();
                            setBtnStatus(false);
                            final String vote_nameText = vote_name.getText().toString();
                            ArrayList<QuestionEntity> readyQuestionEntities = readyQuestionListAdapter.getQuestionEntities();
                            // Joins the ready question ids with commas and then drops the last
                            // comma: ids 7, 9 and 12 build "7,9,12," and end as "7,9,12". With no
                            // questions the string stays empty and is sent as it is.
                            String quesIds = "";
                            for (QuestionEntity questionEntity : readyQuestionEntities) {
                                quesIds += questionEntity.getId() + ",";

                            }
                            if (!StringUtils.isEmpty(quesIds)) {
                                quesIds = quesIds.substring(0, quesIds.lastIndexOf(","));
                            }
                            // Creates the quiz with classId 2006 and id 0, sending the name twice,
                            // as name and quiz_name, with type 20.
                            Map<String, Object> params = new HashMap<>();
                            params.put("classId", 2006);
                            params.put("clientId", userInfo.getClient().getId());
                            params.put("convertCharset", "false");
                            params.put("id", 0);
                            params.put("locale", "zh_CN");
                            params.put("name", vote_nameText);
                            params.put("owner", 2);
                            params.put("quiz_name", vote_nameText);
                            params.put("difficulty", 3);
                            params.put("type", 20);
                            // The quiz gets one section whose id is "section" plus the current
                            // milliseconds, with an empty desc, an empty random list and all
                            // question ids; Gson turns the list into a JSON array string for the
                            // sections parameter.
                            ArrayList<Section> sections = new ArrayList<>();
                            sections.add(new Section("section" + System.currentTimeMillis(), "", quesIds));
                            Gson gs = new Gson();
                            String sectionsStr = gs.toJson(sections);
                            params.put("sections", sectionsStr);
                            HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    try {
                                        boolean status = response.getBoolean("success");
                                        // newObject, its id and its type are read before the
                                        // success flag is checked; a reply missing any of them
                                        // goes to the catch below, which shows the same
                                        // creation-failed toast and enables the button.
                                        JSONObject newObject = response.getJSONObject("newObject");
                                        final int id = newObject.getInt("id");
                                        final int type = newObject.getInt("type");
                                        // gs is the Gson built before this request, captured by
                                        // this callback and the nested ones.
                                        final QuizsEntity quizsEntity = gs.fromJson(newObject.toString(), QuizsEntity.class);
                                        if (status) {
                                            Map<String, Object> params = new HashMap<>();
                                            // Binds the quiz by updating the class record, classId
                                            // 2008 with id kclassRecId, to the old quizIds plus
                                            // the new id: "3,8" and id 15 send "3,8,15". The
                                            // quizIds field itself changes only after this request
                                            // succeeds.
                                            params.put("classId", 2008);
                                            params.put("id", "" + kclassRecId);
                                            params.put("quizIds", quizIds + "," + id);
                                            HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
                                                @Override
                                                public void onSuccess(JSONObject response) {
                                                    try {
                                                        // Enabled as soon as the binding reply arrives and
                                                        // disabled again below while the result is fetched,
                                                        // so the button stays busy until the new group is
                                                        // shown.
                                                        setBtnStatus(true);
                                                        boolean status = response.getBoolean("success");

                                                        if (status) {
                                                            // The bound list is kept here and in the
                                                            // record the panel opens with next time.
                                                            quizIds = quizIds + "," + id;
                                                            MyApplication.updateClassRec(kclassRecId);
                                                            setBtnStatus(false);
                                                            // Fetches the new quiz's result so it can be
                                                            // appended as a group with its children, built the
                                                            // same way parseTest builds each group.
                                                            KClassRest.getQuizResult(kclassRecId, id, new HttpCallBack<JSONObject>() {
                                                                @Override
                                                                public void onSuccess(JSONObject response) {
                                                                    QuizResult quizResult = gs.fromJson(response.toString(), QuizResult.class);
                                                                    ArrayList<Item> lData = new ArrayList<Item>();
                                                                    // Only type 20 quizzes get one child per question.
                                                                    // Other types, and a result without its questions, add
                                                                    // an empty list, so a child list is still appended for
                                                                    // the new group.
                                                                    if (type == 20 && quizResult.getQuesDescs() != null) {
                                                                        for (Map.Entry<Integer, String> entryone : quizResult.getQuesDescs().entrySet()) {
                                                                            Item item = new Item(entryone.getKey(), entryone.getValue(), id);
                                                                            if (quizResult.getAvaiPosts() != null && quizResult.getAvaiPosts().size() != 0) {
                                                                                item.setStatus(quizResult.getAvaiPosts().get(entryone.getKey()));
                                                                            } else {
                                                                                item.setStatus(0);
                                                                            }
                                                                            item.setType(20);
                                                                            item.setQuesType(quizResult.getQuesTypes().get(entryone.getKey()));
                                                                            if (quizResult.getQuesOptions() != null) {
                                                                                item.setSubItems(quizResult.getQuesOptions().get(entryone.getKey()));
                                                                            }
                                                                            lData.add(item);
                                                                        }
                                                                    }
                                                                    setBtnStatus(true);
                                                                    // Appends the new group and its children together,
                                                                    // so group n and child list n stay paired. The
                                                                    // adapter's quizIds is given the extended list.
                                                                    testPaperEntities.add(quizsEntity);
                                                                    voteExpandableListAdapter.getiData().add(lData);
                                                                    voteExpandableListAdapter.setmQuizIds(quizIds);
                                                                    voteExpandableListAdapter.notifyDataSetChanged();
                                                                    // The create panel and the finish button are set
                                                                    // INVISIBLE, whereas the back button uses GONE, so
                                                                    // here they keep their space in the layout while the
                                                                    // list is shown.
                                                                    vote_create_container.setVisibility(View.INVISIBLE);
                                                                    vote_complete.setVisibility(View.INVISIBLE);
                                                                    vote_class.setVisibility(View.VISIBLE);
                                                                    vote_list_container.setVisibility(View.VISIBLE);
                                                                }

                                                                @Override
                                                                public void onFail(String msg) {
                                                                    // A failed result fetch enables the button and shows
                                                                    // the message; quizIds and the stored class record
                                                                    // already include the new id, but no group is added
                                                                    // to the list.
                                                                    setBtnStatus(true);
                                                                    ToastUtils.showLong(mContext, msg);
                                                                }
                                                            });

                                                        } else {
                                                            // A false binding flag only shows a toast; the new
                                                            // id is not added to quizIds or to the list, and the
                                                            // button was already enabled above.
                                                            ToastUtils.showLong(getActivity(), "投票绑定课程失败");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFail(String msg) {
                                                    ToastUtils.showLong(getActivity(), msg);
                                                    setBtnStatus(true);
                                                }
                                            });

                                        } else {
                                            // A false creation flag shows the failure toast and
                                            // enables the button, ending the chain before any
                                            // binding request.
                                            ToastUtils.showLong(getActivity(), "新建投票失败");
                                            setBtnStatus(true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtils.showLong(getActivity(), "新建投票失败");
                                        setBtnStatus(true);
                                    }
                                }

                                @Override
                                public void onFail(String msg) {
                                    ToastUtils.showLong(getActivity(), msg);
                                    setBtnStatus(true);
                                }
                            });
                        } else if (!vote_name.isCharactersCountValid()) {
                            // The error is shown on the name field itself; setBtnStatus was not
                            // called on this path, so the button stays enabled.
                            vote_name.setError("输入不能为空");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Switches the finish button between a ready state, enabled with the finish label and normal
     * background, and a busy state, disabled with a processing label and disabled background. The
     * drawables come from mContext, which onCreateView sets, so this must not run before the view
     * has been created.
     */
    private void setBtnStatus(boolean enabled) {
        vote_complete.setEnabled(enabled);
        if (enabled) {
            vote_complete.setText("完成");
            vote_complete.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
        } else {
            vote_complete.setText("处理中...");
            vote_complete.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
        }
    }

    /**
     * Shows fixed_content, looked up in the container this fragment was inflated into; back calls
     * it right after removing the fragment.
     */
    private void setContentViewVisible() {
        parentView.findViewById(R.id.fixed_content).setVisibility(View.VISIBLE);
    }

    private void fetchVoteResult(int kclassRecId, int quizId) {
        ProgressDialogUtils.showProgressDialog(getActivity(), "Loading...");
        String url = MyApplication.appBaseUrl + "ImgManager?handler=com.jbiz.apps.kclass.business.QuizResultImg&kclassRecId=157&quizId=6&quesId=8&&width=350&height=200";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        builder.appendQueryParameter("quizId", "" + quizId);
        builder.appendQueryParameter("quesId", "200");
        builder.appendQueryParameter("width", "200");
        builder.appendQueryParameter("height", "200");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.has("qrImgUrl")) {
                    try {
                        String qrImgUrl = response.getString("qrImgUrl");
                        OthersEntity othersEntity = new OthersEntity();
                        othersEntity.setType(10);
                        othersEntity.setThumbnailUrl(qrImgUrl);
                        Intent intent = new Intent(getActivity(), ProjectionMiracastActivity.class);
                        intent.putExtra("othersEntity", othersEntity);
                        intent.putExtra("actionBarTitle", "投票二维码");
                        getActivity().startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showLong(getActivity(), "加载二维码失败");
                }
                ProgressDialogUtils.hideProgressDialog(getActivity());

            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(getActivity());
                ToastUtils.showLong(getActivity(), msg);
            }
        });
    }

    /**
     * Serialized by Gson into the sections parameter when the finish button creates a quiz. Gson
     * reads the fields directly, so the JSON keys are id, desc, random and quesIds.
     */
    class Section {
        private String id;
        private String desc;
        /**
         * Raw list that the constructor always sets to an empty list, so it is sent as an empty
         * array unless setRandom replaces it.
         */
        private ArrayList random;
        private String quesIds;

        /**
         * quesIds is the comma-joined id string built by the finish button, e.g. "7,9,12", or
         * empty when no question was added.
         */
        public Section(String id, String desc, String quesIds) {
            this.id = id;
            this.desc = desc;
            this.random = new ArrayList();
            this.quesIds = quesIds;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setRandom(ArrayList random) {
            this.random = random;
        }

        public String getQuesIds() {
            return quesIds;
        }

        public void setQuesIds(String quesIds) {
            this.quesIds = quesIds;
        }
    }

    /**
     * Serialized into the options parameter by both question dialogs; the field names desc,
     * imageUrl and value become the JSON keys.
     */
    class Option {
        String desc;
        String imageUrl;
        /**
         * Filled by both dialogs with a one-element list holding "1".
         */
        ArrayList<String> value;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public ArrayList<String> getValue() {
            return value;
        }

        public void setValue(ArrayList<String> value) {
            this.value = value;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
