/*
 * Shows, for one class record, the results of each quiz passed in the arguments, and lets the user
 * build a new vote from questions. onCreateView sends one result request per quiz. Only once every
 * request has answered with data does it turn the replies into an expandable list, whose child
 * taps open a projection screen or a quiz screen. A button opens a vote dialog. Its nested dialogs
 * create questions, editQuestion reopens a question for change, and each option row can take a
 * camera photo that is compressed, uploaded and remembered in the row image's tag. Fields carry
 * state between these steps: currentOptionText, currentoptionImage and file link a photo button to
 * useCamera, onActivityResult and uploadBitmap, while vote_question, vote_label and
 * readyQuestionListAdapter link the vote dialog to editQuestion. Saving a vote posts it, then
 * posts the class record with the new quiz id appended, then asks the host activity to reload its
 * vote list.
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
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Adapter.ReadyQuestionListAdapter;
import com.eldaren.weclassapp.Adapter.SelectQuestionAdapter;
import com.eldaren.weclassapp.Adapter.SelectVoteAdapter;
import com.eldaren.weclassapp.Adapter.VoteExpandableListAdapter;
import com.eldaren.weclassapp.ClassViewActivityOne;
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

public class PapervoteFragment extends Fragment {

    /**
     * Quizzes to list, one group each. onCreateView replaces this with the "quizs" argument, or
     * with an empty list when that argument is absent, so the loops over it then run zero times.
     */
    private ArrayList<QuizsEntity> testPaperEntities = new ArrayList<>();

    private TextView message;
    private ExpandableListView mExpandClassPaperListView;
    private Button buttonvote_class;

    /**
     * Class record id from the arguments. It is sent with every result request and with the
     * request that attaches a new vote, and it goes into the image URL built for projection.
     */
    private int kclassRecId;
    /**
     * Quiz ids of the class record as received in the arguments. The attach request sends this
     * string with a comma and the new vote's id appended, so the stored list grows by one entry.
     */
    private String quizIds;

    private UserInfo userInfo;

    /**
     * Vote dialog. It is set to null and rebuilt on each button press, so every press gets fresh
     * views and an empty question list.
     */
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;

    /**
     * Host activity, kept so the vote flow can cast it to ClassViewActivityOne and ask it to
     * refresh once a vote is attached.
     */
    private Context mContext;

    /**
     * Gson model of one answer option. The field names desc, imageUrl and value become the JSON
     * keys of the options string sent when a question is saved, and editQuestion reads a stored
     * string back into these objects. imageUrl holds the path taken from the row image's tag, or
     * an empty string. Both save paths fill value with the single entry "1".
     */
    class Option {
        String desc;
        String imageUrl;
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

    /**
     * Gson model of one vote section, sent as a one-element JSON array in the "sections" parameter
     * when a vote is saved. quesIds is the comma-joined id list of the questions picked for the
     * vote. desc takes the second text field of the vote dialog, and id is built from the current
     * time.
     */
    class Section {
        private String id;
        private String desc;
        private ArrayList random;
        private String quesIds;

        /**
         * random starts as an empty list, and nothing in this class replaces it during the vote
         * flow, so it goes out as an empty JSON array.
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
     * Built only after every quiz result has arrived. The child-click listener reads groups and
     * children back from it by position.
     */
    private VoteExpandableListAdapter voteExpandableListAdapter;
    /**
     * Outer scroll container that also holds the expandable list. The list's touch listener stops
     * it from taking over gestures that start on the list.
     */
    private ScrollView scrollView_container;

    /**
     * Builds the screen from the arguments bundle, which must be present and may carry
     * kclassRecId, quizIds and the parcelable "quizs" list. It starts one network request per
     * quiz, wires the vote button and returns the view at once. The list is filled later, by the
     * request callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_papervote, container, false);
        message = (TextView) view.findViewById(R.id.message);

        Bundle bundleObject = getArguments();
        kclassRecId = bundleObject.getInt("kclassRecId");
        quizIds = bundleObject.getString("quizIds");

        testPaperEntities = bundleObject.getParcelableArrayList("quizs");
        // A missing "quizs" entry gives null. The empty list keeps the size checks and the request
        // loop below from failing.
        if (testPaperEntities == null) testPaperEntities = new ArrayList<>();
        userInfo = MyApplication.getUserInfo(getActivity());
        mContext = getActivity();
        scrollView_container = (ScrollView) view.findViewById(R.id.scrollView_container);
        mExpandClassPaperListView = (ExpandableListView) view.findViewById(R.id.class_expand_vote_list);
        // On ACTION_DOWN the ScrollView is told not to intercept, so a drag that starts on the
        // list scrolls the list rather than the page. ACTION_CANCEL hands interception back.
        // Returning false leaves the event to the list's own scrolling, expanding and click
        // handling.
        mExpandClassPaperListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView_container.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView_container.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });


        // Gets one true for each quiz reply that carried quesDescs. Its size is the count the
        // build step waits for.
        final ArrayList<Boolean> resultReq = new ArrayList<Boolean>();

        // Child rows per group, added in the same order as testPaperEntities, so that group
        // position i and iData index i refer to the same quiz.
        final ArrayList<ArrayList<Item>> iData = new ArrayList<ArrayList<Item>>();

        // Raw replies keyed by quiz id, so the build step can look each quiz up whatever order the
        // replies came back in.
        final HashMap<Integer, JSONObject> quizsEntityJSONObjectHashMap = new HashMap<>();

        // The progress dialog is shown only when there is at least one request to wait for. With
        // no quizzes, no callback would run to hide it.
        if (testPaperEntities != null && testPaperEntities.size() > 0) {
            ProgressDialogUtils.showProgressDialog(getActivity(), getString(R.string.loading));
        }

        // Each request captures its own quizsEntity, so its callback files the reply under the
        // right quiz id even when replies interleave.
        for (int i = 0; i < testPaperEntities.size(); i++) {
            final QuizsEntity quizsEntity = testPaperEntities.get(i);

            // For kclassRecId 5 and a quiz with id 12, the request goes to appBaseUrl +
            // "REST/getQuizResult?kclassRecId=5&quizId=12".
            final String url = MyApplication.appBaseUrl + "REST/getQuizResult";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
            builder.appendQueryParameter("quizId", "" + quizsEntity.getId());

            // The reply comes back through the HttpCallBack, either as a JSONObject to onSuccess
            // or as a message to onFail.
            HttpUtil


                    .getInstance()
                    .request(builder.toString(), new HttpCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // A reply without quesDescs is treated as a failure: it is neither
                            // stored in the map nor counted.
                            if (response.has("quesDescs")) {

                                quizsEntityJSONObjectHashMap.put(quizsEntity.getId(), response);
                                resultReq.add(true);
                                // Responses can arrive in any order. The lists are built only once
                                // the number of successful answers equals the number of quizzes. A
                                // response without quesDescs, or a failed request, is never
                                // counted, so in that case nothing is built for this load, and the
                                // progress dialog is hidden. The
                                // build loop walks testPaperEntities, so groups follow the
                                // argument order, not the arrival order.
                                if (resultReq.size() == testPaperEntities.size()) {
                                    Gson gson = new Gson();
                                    for (QuizsEntity s : testPaperEntities) {
                                        // The lookup finds a stored reply for each quiz, because
                                        // the build runs only when the count of good replies
                                        // equals the quiz count. Two quizzes with the same id
                                        // share one map entry, so both groups are built from
                                        // whichever of their replies was stored last.
                                        QuizResult quizResult = gson.fromJson(quizsEntityJSONObjectHashMap.get(s.getId()).toString(), QuizResult.class);
                                        ArrayList<Item> lData = new ArrayList<Item>();
                                        // A type 20 quiz gets one child per entry of quesDescs,
                                        // whose key is the question id. For example, quesDescs {3:
                                        // "A", 4: "B"} gives two children with ids 3 and 4, both
                                        // carrying this quiz's id.
                                        if (s.getType() == 20) {
                                            for (Map.Entry<Integer, String> entry : quizResult.getQuesDescs().entrySet()) {
                                                Item item = new Item(entry.getKey(), entry.getValue(), s.getId());
                                                // When avaiPosts is missing or empty, every child
                                                // gets status 0, which the click handler treats as
                                                // not ready to project. Otherwise each child takes
                                                // its question's value from avaiPosts.
                                                if (quizResult.getAvaiPosts() == null || quizResult.getAvaiPosts().size() == 0) {
                                                    item.setStatus(0);
                                                } else {
                                                    item.setStatus(quizResult.getAvaiPosts().get(entry.getKey()));
                                                }
                                                item.setType(20);
                                                item.setQuesType(quizResult.getQuesTypes().get(entry.getKey()));
                                                // quesOptions may be absent. In that case children
                                                // keep whatever sub-items a new Item starts with.
                                                if (quizResult.getQuesOptions() != null) {
                                                    item.setSubItems(quizResult.getQuesOptions().get(entry.getKey()));
                                                }

                                                lData.add(item);
                                            }
                                        } else if (s.getType() == 10) {
                                            // A type 10 quiz gets a single child carrying the
                                            // average score and the whole parsed result, which the
                                            // click handler later passes to QuizActivity.
                                            Item item = new Item();
                                            item.setAveScore(quizResult.getAvgScore());
                                            item.setType(10);
                                            item.setQuizResult(quizResult);
                                            lData.add(item);
                                        }

                                        // The child list is added even for a quiz of another type.
                                        // Such a quiz still shows as a group with no children, so
                                        // positions stay aligned with testPaperEntities.
                                        iData.add(lData);
                                    }

                                    // The adapter receives both the groups and iData, and the two
                                    // lists line up index by index.
                                    voteExpandableListAdapter = new VoteExpandableListAdapter(testPaperEntities, quizIds, kclassRecId, iData, getActivity());
                                    mExpandClassPaperListView.setAdapter(voteExpandableListAdapter);

                                    mExpandClassPaperListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                                        @Override
                                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                            // The adapter maps group and child positions straight
                                            // into testPaperEntities and iData.
                                            Item child = voteExpandableListAdapter.getChild(groupPosition, childPosition);//获取child 数据bean对象
                                            QuizsEntity group = voteExpandableListAdapter.getGroup(groupPosition);//获取group 数据bean对象

                                            if (child.getType() == 20) {
                                                // Status 0 marks a question whose result cannot be
                                                // projected yet: a toast is shown and nothing is
                                                // opened.
                                                if (child.getStatus() == 0) {
                                                    String msg = "未完成，不能投屏";
                                                    ToastUtils.showShort(getActivity(), msg);
                                                } else {  //投屏
                                                    OthersEntity othersEntity = new OthersEntity();
                                                    othersEntity.setType(40);
                                                    // The image URL is relative and carries the record,
                                                    // quiz and question ids plus a fixed size of 500 by
                                                    // 300. For record 5, quiz 12 and question 3, it ends
                                                    // in
                                                    // "kclassRecId=5&quizId=12&quesId=3&width=500&height=300".
                                                    String imgUrl = "ImgManager?handler=com.jbiz.apps.kclass.business.QuizResultImg&kclassRecId=" + kclassRecId
                                                            + "&quizId=" + child.getQuizId() + "&quesId=" + child.getId() + "&width=500&height=300";
                                                    othersEntity.setThumbnailUrl(imgUrl); //图片
                                                    othersEntity.setResult(true);
                                                    othersEntity.setChild(child);//child 数据bean对象
                                                    Intent intent = new Intent(getActivity(), ProjectionMiracastActivity.class);
                                                    intent.putExtra("othersEntity", othersEntity);
                                                    // This branch runs only for type 20 children, so the
                                                    // title is always the second of the two strings.
                                                    intent.putExtra("actionBarTitle", child.getType() == 10 ? "投票结果" : "试卷结果");
                                                    getActivity().startActivity(intent);
                                                }

                                            } else if (child.getType() == 10) {
                                                // The quiz screen receives the record id, the quiz
                                                // name as its title, the quiz id and the parsed
                                                // result already held by the child.
                                                Intent intent = new Intent(getActivity(), QuizActivity.class);
                                                intent.putExtra("kclassRecId", kclassRecId);
                                                intent.putExtra("actionBarTitle", group.getName());
                                                intent.putExtra("quizResult", child.getQuizResult());
                                                intent.putExtra("quizId", group.getId());
                                                startActivity(intent);
                                            }
                                            // Returning true marks every child click as handled,
                                            // including the status 0 case and children of other
                                            // types.
                                            return true;
                                        }
                                    });
                                    mExpandClassPaperListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        @Override
                                        public void onGroupExpand(int groupPosition) {
                                        }
                                    });
                                    // Hidden here after the full build; a reply without results, or a failure, hides it too.
                                    ProgressDialogUtils.hideProgressDialog(getActivity());
                                }
                            } else {
                                // Replies for other quizzes that arrive later are still stored,
                                // but the count can no longer reach the quiz total, so the build
                                // step does not run for this load.
                                ProgressDialogUtils.hideProgressDialog(getActivity());
                                ToastUtils.showLong(getActivity(), "数据加载失败");
                            }

                        }

                        // The progress dialog is hidden on the first failure, even while other
                        // quiz requests are still in flight. The message from HttpUtil is shown as
                        // it is.
                        @Override
                        public void onFail(String msg) {
                            ProgressDialogUtils.hideProgressDialog(getActivity());
                            ToastUtils.showLong(getActivity(), msg);
                        }
                    });
        }
        // The placeholder message stays visible only when there are no quizzes. It is hidden
        // before any reply arrives, so a failed load shows neither the message nor any rows.
        if (testPaperEntities != null && testPaperEntities.size() != 0) {

            message.setVisibility(View.GONE);
        }

        buttonvote_class = (Button) view.findViewById(R.id.vote_class);
        // Each press builds a new vote dialog with name, question, section text and label fields,
        // a list of the questions picked for the vote, and a button that opens the question
        // dialog.
        buttonvote_class.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The old dialog reference is dropped and a new builder is made, so nothing from
                // an earlier vote is reused.
                alert = null;
                builder = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.create_vote_dialog, null);
                View dialogTitleView = inflater.inflate(R.layout.dialog_title, null);
                TextView dialogTitle = (TextView) dialogTitleView.findViewById(R.id.dialog_title);
                dialogTitle.setText("新建投票");

                // Found by tag rather than by id. The question dialog's add-option listener
                // captures this vote-dialog view and scrolls it to the bottom after adding each
                // row.
                ScrollView scrollView = (ScrollView) dialogView.findViewWithTag("scrollView");

                // These fields outlive the dialog so the confirm handler and editQuestion can read
                // them. vote_question is reassigned whenever a question dialog opens.
                vote_name = (MaterialEditText) dialogView.findViewById(R.id.vote_name);
                vote_question = (MaterialEditText) dialogView.findViewById(R.id.vote_question);
                vote_director = (MaterialEditText) dialogView.findViewById(R.id.vote_director);
                vote_label = (MaterialEditText) dialogView.findViewById(R.id.vote_label);
                ready_question_list = (ListView) dialogView.findViewById(R.id.ready_question_list);
                // The adapter starts with an empty question list and receives this fragment and
                // the list view. The confirm handler reads the ids of the chosen questions from
                // it.
                readyQuestionListAdapter = new ReadyQuestionListAdapter(new ArrayList<QuestionEntity>(), getActivity(), quizIds, kclassRecId, ready_question_list, PapervoteFragment.this);
                ready_question_list.setAdapter(readyQuestionListAdapter);
                // Called again after each question is added or edited, once the adapter's list has
                // changed.
                Utils.setListViewHeight(ready_question_list);


                // Opens a second dialog for one question: its text, single or multiple choice, and
                // a growing list of option rows.
                create_question = (Button) dialogView.findViewById(R.id.create_question);
                create_question.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View dialogView = inflater.inflate(R.layout.create_question_dialog, null);

                        // The shared vote_question field now points at this dialog's text field,
                        // which is the one the confirm handler below reads.
                        vote_question = (MaterialEditText) dialogView.findViewById(R.id.vote_question);
                        // The confirm handler reads the choice type from this group by walking its
                        // children, so every child of the group must be a RadioButton.
                        RadioGroup radgroup = dialogView.findViewById(R.id.radioGroup);

                        Button createButton = (Button) dialogView.findViewById(R.id.create_option);
                        // Container of the option rows. The confirm handler walks its children and
                        // skips any child that lacks an option text view or an option image.
                        final LinearLayout layout = dialogView.findViewById(R.id.vote_view);

                        createButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Each press inflates one option row. Its up, down, delete, photo
                                // and text views are found by tag, and its image is found by id.
                                final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.vote_option, null);

                                // A generated id gives each new row an id distinct from other
                                // generated ids.
                                linearLayout.setId(View.generateViewId());

                                ImageButton imageButtonUp = (ImageButton) linearLayout.findViewWithTag("up");
                                ImageButton imageButtonDown = (ImageButton) linearLayout.findViewWithTag("down");
                                ImageButton imageButtonDelete = (ImageButton) linearLayout.findViewWithTag("delete");
                                final EditText optionText = (EditText) linearLayout.findViewWithTag("optionText");
                                final ImageView optionImage = (ImageView) linearLayout.findViewById(R.id.optionImage);
                                Button photoButton = (Button) linearLayout.findViewWithTag("photo");

                                // Moves the row up one place only when its index in the container
                                // is above 4. A row at index 6 becomes 5, while rows at 0 to 4
                                // stay where they are.
                                imageButtonUp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();
                                        int index = mParent.indexOfChild(linearLayout);
                                        if (index > 4) {
                                            mParent.removeView(linearLayout);
                                            mParent.addView(linearLayout, index - 1);
                                        }
                                    }
                                });

                                // Moves the row down one place unless it is already last. With 7
                                // children, a row at index 5 goes to 6, and a row at 6 stays.
                                imageButtonDown.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();
                                        int index = mParent.indexOfChild(linearLayout);

                                        if (index < mParent.getChildCount() - 1) {
                                            mParent.removeView(linearLayout);
                                            mParent.addView(linearLayout, index + 1);
                                        }
                                    }
                                });

                                // Removes the row from the container, so the confirm handler no
                                // longer sees its text or image.
                                imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        layout.removeView(linearLayout);
                                    }
                                });

                                // Stores this row's text and image in shared fields before asking
                                // for permissions. The camera result and the upload callback later
                                // write into whichever row those fields hold at that moment.
                                photoButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        currentOptionText = optionText;
                                        currentoptionImage = optionImage;



                                        // The permission list comes from
                                        // MyApplication.permissions. The camera opens only from
                                        // onGranted, and a denial with "don't ask again" offers
                                        // the app settings dialog.
                                        PermissionUtils.permission(MyApplication.permissions)
                                                .rationale(new PermissionUtils.OnRationaleListener() {
                                                    @Override
                                                    public void rationale(ShouldRequest shouldRequest) {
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
                                                        // Makes the permission request screen full screen.
                                                        ScreenUtils.setFullScreen(activity);
                                                    }
                                                })
                                                .request();
                                    }
                                });

                                // The row is appended at the end. The scroll is posted so it runs
                                // after layout has measured the new row; run at once, it would
                                // stop short of the new row.
                                layout.addView(linearLayout);

                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        });

                        // The question dialog gets the same custom title layout as the vote
                        // dialog, with its own text.
                        View voteTitleView = inflater.inflate(R.layout.dialog_title, null);
                        TextView voteTitle = (TextView) voteTitleView.findViewById(R.id.dialog_title);
                        voteTitle.setText("新建试题");

                        // The builder keeps only the listener from its last setPositiveButton
                        // call, so the confirm handler below is the one that runs.
                        // setCancelable(false) means back presses and outside touches do not close
                        // the dialog; only its two buttons do.
                        builder
                                .setCustomTitle(voteTitleView)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sets mShowing to true so the dismiss that follows this
                                        // click does close the dialog. getSuperclass steps from
                                        // the AlertDialog class up to Dialog, where the field is
                                        // declared; a missing field only prints its exception.
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                    "mShowing");
                                            field.setAccessible(true);
                                            // 将mShowing变量设为true，表示对话框已显示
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
                                        // quesType stays 10 unless the checked radio button's text
                                        // is "多选", in which case it becomes 20. With nothing
                                        // checked it stays 10. editQuestion maps 20 back to the
                                        // multiple-choice button.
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

                                        // Builds one Option per option row in display order, so
                                        // the saved order follows any up and down moves.
                                        ArrayList<Option> options = new ArrayList<>();
                                        for (int i = 0; i < layout.getChildCount(); i++) {
                                            View childAt = layout.getChildAt(i);

                                            EditText optionText = (EditText) childAt.findViewWithTag("optionText");
                                            ImageView optionImage = (ImageView) childAt.findViewById(R.id.optionImage);

                                            // Children that are not option rows are skipped, so
                                            // only real rows become options.
                                            if (optionText == null || optionImage == null) {
                                                continue;
                                            }

                                            Option option = new Option();
                                            String text = optionText.getText().toString();
                                            Log.e("addView", text);
                                            option.setDesc(text);
                                            // The image tag holds the path returned by a
                                            // successful upload. A row with no uploaded photo
                                            // sends an empty string.
                                            option.setImageUrl(optionImage.getTag() == null ? "" : optionImage.getTag().toString());
                                            // Each option's value is the one-element list ["1"].
                                            ArrayList<String> value = new ArrayList<String>() {{
                                                add("1");
                                            }};
                                            option.setValue(value);
                                            options.add(option);

                                        }

                                        // vote_label belongs to the vote dialog, so the label
                                        // typed there is sent as this question's tags.
                                        String vote_questionText = vote_question.getText().toString();
                                        String vote_labelText = vote_label.getText().toString();

                                        // id is 0 on this create path. editQuestion sends the
                                        // question's own id in the same field, and the other fixed
                                        // values match between the two paths.
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("classId", 2005);
                                        params.put("clientId", userInfo.getClient().getId());
                                        params.put("convertCharset", "false");
                                        params.put("id", 0);
                                        params.put("locale", "zh_CN");
                                        params.put("quesType", quesType);
                                        params.put("difficulty", 3);
                                        params.put("type", 20);
                                        params.put("owner", 2);
                                        params.put("description", vote_questionText);
                                        params.put("tags", vote_labelText);

                                        Gson gs = new Gson();
                                        // Options go as a JSON string inside the form parameters,
                                        // for example
                                        // [{"desc":"Red","imageUrl":"","value":["1"]}], rather
                                        // than as nested parameters.
                                        String optionsStr = gs.toJson(options);
                                        params.put("options", optionsStr);

                                        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject",
                                                params, new HttpCallBack<JSONObject>() {
                                                    @Override
                                                    public void onSuccess(JSONObject response) {
                                                        try {

                                                            // A reply without a boolean "success", or a
                                                            // successful one without "newObject", throws
                                                            // JSONException, which is only printed, so the list
                                                            // stays unchanged.
                                                            boolean status = response.getBoolean("success");
                                                            if (status) {
                                                                JSONObject newObject = response.getJSONObject("newObject");
                                                                Gson gs = new Gson();
                                                                QuestionEntity newQuestionEntity = gs.fromJson(newObject.toString(), QuestionEntity.class);

                                                                // The new question joins the adapter's list, so its
                                                                // id is included in quesIds when the vote is saved.
                                                                // The list is then resized and redrawn.
                                                                readyQuestionListAdapter.getQuestionEntities().add(newQuestionEntity);
                                                                Utils.setListViewHeight(ready_question_list);
                                                                readyQuestionListAdapter.notifyDataSetChanged();
                                                                Log.d("新建试题", "成功");
                                                            } else {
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
                                }).setView(dialogView)
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                });

                // The vote dialog is set up the same way: it keeps only its last positive listener
                // and cannot be closed from outside.
                alert = builder
                        .setCustomTitle(dialogTitleView)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restores mShowing to true so Cancel closes the dialog even after
                                // a failed confirm has set it to false.
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设为true，表示对话框已显示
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
                                // Both the name and the section text must pass MaterialEditText's
                                // character count check. The name gets error text when it fails;
                                // the section field is checked but gets no error text.
                                if (!vote_name.isCharactersCountValid() || !vote_director.isCharactersCountValid()) {
                                    if (!vote_name.isCharactersCountValid()) {
                                        vote_name.setError("输入不能为空");
                                    }

                                    // The platform Dialog skips dismissing while mShowing is
                                    // false, so the builder's automatic dismiss leaves the dialog
                                    // on screen for the user to correct it.
                                    try {
                                        // 将mShowing变量设为false，使对话框不被关闭
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, false);
                                    } catch (Exception e) {
                                        Log.e(e.getMessage(), null);
                                        e.printStackTrace();
                                    }


                                } else {
                                    String vote_nameText = vote_name.getText().toString();
                                    String vote_directorText = vote_director.getText().toString();
                                    ArrayList<QuestionEntity> readyQuestionEntities = readyQuestionListAdapter.getQuestionEntities();
                                    // Joins the chosen question ids: ids 12 and 15 give "12,15,",
                                    // and the trim below turns that into "12,15".
                                    String quesIds = "";
                                    for (QuestionEntity questionEntity : readyQuestionEntities) {
                                        quesIds += questionEntity.getId() + ",";

                                    }
                                    // With no questions the string is empty and lastIndexOf
                                    // returns -1, which substring would reject, so the trim runs
                                    // only when there is text.
                                    if (!StringUtils.isEmpty(quesIds)) {
                                        quesIds = quesIds.substring(0, quesIds.lastIndexOf(","));
                                    }
                                    // The vote goes out with id 0 and classId 2006, with its name
                                    // in both "name" and "quiz_name".
                                    Map<String, Object> params = new HashMap<String, Object>();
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


                                    ArrayList<Section> sections = new ArrayList<>();
                                    // A vote gets one section. Its id is "section" followed by the
                                    // current time in milliseconds, and it carries the section
                                    // text and the joined question ids.
                                    sections.add(new Section("section" + System.currentTimeMillis(), vote_directorText, quesIds));
                                    Gson gs = new Gson();
                                    String sectionsStr = gs.toJson(sections);
                                    params.put("sections", sectionsStr);


                                    // Three steps run in order: save the vote, then save the class
                                    // record with the new vote id added, then refresh the host
                                    // activity. Each step starts only from the previous step's
                                    // success callback.
                                    HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject",
                                            params, new HttpCallBack<JSONObject>() {
                                                @Override
                                                public void onSuccess(JSONObject response) {
                                                    try {
                                                        boolean status = response.getBoolean("success");
                                                        // newObject and its id are read before success is
                                                        // checked, so a reply missing either one lands in
                                                        // the catch and shows the failure toast.
                                                        JSONObject newObject = response.getJSONObject("newObject");
                                                        String id = newObject.getString("id");
                                                        if (status) {
                                                            // This request, with classId 2008 and the class
                                                            // record id, updates that record's quiz list.
                                                            Map<String, Object> params = new HashMap<String, Object>();
                                                            params.put("classId", 2008);
                                                            params.put("id", kclassRecId + "");
                                                            // With quizIds "3,7" and a new id "9", the record is
                                                            // sent "3,7,9".
                                                            params.put("quizIds", quizIds + "," + id);
                                                            HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject",
                                                                    params, new HttpCallBack<JSONObject>() {
                                                                        @Override
                                                                        public void onSuccess(JSONObject response) {
                                                                            try {

                                                                                boolean status = response.getBoolean("success");
                                                                                if (status) {

                                                                                    // The host activity must be ClassViewActivityOne, or
                                                                                    // this cast throws. The new vote is shown only
                                                                                    // through the host's refresh; this fragment's list
                                                                                    // is not rebuilt here.
                                                                                    ClassViewActivityOne parentActivity = (ClassViewActivityOne) mContext;

                                                                                    parentActivity.refreshVoteList(kclassRecId);

                                                                                } else {
                                                                                    ToastUtils.showLong(getActivity(), "投票绑定课程失败");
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

                                                        } else {
                                                            ToastUtils.showLong(getActivity(), "新建投票失败");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        ToastUtils.showLong(getActivity(), "新建投票失败");
                                                    }
                                                }

                                                @Override
                                                public void onFail(String msg) {
                                                    ToastUtils.showLong(getActivity(), msg);
                                                }
                                            });

                                    // The dialog closes right after the request is sent, so later
                                    // results arrive only as toasts or as the host's refresh.
                                    try {
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                                "mShowing");

                                        field.setAccessible(true);
                                        // 将mShowing变量设为true，允许对话框关闭
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).setCancelable(false)
                        .create();

                alert.show();
            }
        });


        return view;
    }

    private SelectVoteAdapter selectVoteAdapter;
    /**
     * Text fields of the most recently opened vote dialog. vote_label is read when any question is
     * saved, so editQuestion needs the vote dialog to have been built first.
     */
    private MaterialEditText vote_label;
    private MaterialEditText vote_name;
    private MaterialEditText vote_director;
    /**
     * Points at the question field of the dialog opened most recently: first set by the vote
     * dialog, then by each question dialog and by editQuestion.
     */
    private MaterialEditText vote_question;
    /**
     * Holds the questions picked for the current vote. It is created empty each time the vote
     * dialog opens, and editQuestion redraws it after a change.
     */
    private ReadyQuestionListAdapter readyQuestionListAdapter;
    private SelectQuestionAdapter selectQuestionAdapter;
    private Button create_question;

    private ListView ready_question_list;
    /**
     * Request code that onActivityResult matches to recognise a camera result.
     */
    private int REQUEST_CAMERA = 1111;
    /**
     * Target file of the last camera launch. useCamera sets it and onActivityResult reads it, so
     * it must be set before a camera result arrives.
     */
    private File file;
    /**
     * Text and image of the option row whose photo button was pressed last. Both stay null until a
     * photo button is pressed.
     */
    private EditText currentOptionText = null;
    private ImageView currentoptionImage = null;

    /**
     * Opens the camera app with a FileProvider content URI for a new file, so the photo is written
     * to that file and read back from it in onActivityResult.
     */
    private void useCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//打开相机的Intent
        // The file goes in a "test" folder under external storage, named by the current time in
        // milliseconds plus ".jpg". mkdirs creates the folder if it does not exist yet.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "test/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        // The authority string must match the FileProvider the app declares, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file);//内容提供者的方式访问照相机权限设置
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加操作权限标识
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//指定拍照的拍照入本地地址
        startActivityForResult(intent, REQUEST_CAMERA);

    }

    /**
     * Handles only the camera request code. Any other result goes only to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // Once the app was recreated while the camera was open, no option row waits for the
            // photo, and it is left.
            if (resultCode == Activity.RESULT_OK && currentoptionImage != null) {
                Log.e("TAG", "---------" + FileProvider.getUriForFile(getActivity(), "com.eldaren.weclassapp.fileprovider", file));
                // inJustDecodeBounds set to false decodes the full pixel data, not just the image
                // size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // The compressed bitmap is both uploaded and shown in the row, so the preview
                // matches what was sent.
                Bitmap compressImage = ImageUtil.compressImage(bitmap);
                String fileName = file.getName();
                // The upload starts before the row is updated. The image tag is set later, by
                // uploadBitmap, when the server answers.
                uploadBitmap(compressImage, fileName);
                // The row's typed text is replaced by the R.string.optionText resource, at text
                // size 12.
                currentOptionText.setText(R.string.optionText);
                currentOptionText.setTextSize(12);
                currentoptionImage.setImageBitmap(compressImage);
            }


        }

    }

    /**
     * Sends the bitmap with the photo file's name. On success, the server's newUuid becomes the
     * tag of currentoptionImage, and the save handlers send that tag as the option's imageUrl.
     */
    private void uploadBitmap(final Bitmap bitmap, final String fileName) {
        HttpUtil.getInstance().uploadBitmap(bitmap, fileName, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A false success leaves the tag unchanged, so the option keeps its earlier
                    // image path or none.
                    if (jsonObject.getBoolean("success")) {
                        Log.i("Messsage", "upload success");
                        String imageUrl = jsonObject.getString("newUuid");
                        // The tag goes to the row held in currentoptionImage when the reply
                        // arrives, which may differ from the row that took the photo if another
                        // photo button was pressed in between.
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

    /**
     * Opens a question dialog filled from questionEntity. On confirm it posts the changes under
     * the same id and copies the server's reply back into that same object. It uses vote_label,
     * ready_question_list and readyQuestionListAdapter from the vote dialog, so those fields must
     * already be set when it is called.
     */
    public void editQuestion(final QuestionEntity questionEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.create_question_dialog, null);

        ScrollView scrollView = (ScrollView) dialogView.findViewWithTag("scrollView");

        // Reassigns the shared field so this dialog's confirm handler reads this dialog's text.
        vote_question = (MaterialEditText) dialogView.findViewById(R.id.vote_question);
        vote_question.setText(questionEntity.getDescription());
        RadioGroup radgroup = dialogView.findViewById(R.id.radioGroup);
        RadioButton btn_single = dialogView.findViewById(R.id.btn_single);
        RadioButton btn_multiple = dialogView.findViewById(R.id.btn_multiple);
        // A quesType of 20 checks the multiple-choice button; any other value checks the
        // single-choice one.
        if (questionEntity.getQuesType() == 20) {
            btn_multiple.setChecked(true);
        } else {
            btn_single.setChecked(true);
        }
        // Options are stored as a JSON string. The TypeToken lets Gson turn that string into a
        // list of Option.
        Gson gs = new Gson();
        final ArrayList<Option> options = gs.fromJson(questionEntity.getOptions(), new TypeToken<List<Option>>() {
        }.getType());

        final LinearLayout layout = dialogView.findViewById(R.id.vote_view);

        // Rebuilds one row per saved option, in stored order. Each row gets the same up, down,
        // delete and photo behaviour as a new row, plus a toast on each move or delete.
        for (Option option : options) {
            final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.vote_option, null);
            ImageButton imageButtonUp = (ImageButton) linearLayout.findViewWithTag("up");
            ImageButton imageButtonDown = (ImageButton) linearLayout.findViewWithTag("down");
            ImageButton imageButtonDelete = (ImageButton) linearLayout.findViewWithTag("delete");
            final EditText optionText = (EditText) linearLayout.findViewWithTag("optionText");
            optionText.setText(option.getDesc());
            final ImageView optionImage = (ImageView) linearLayout.findViewById(R.id.optionImage);
            if (!StringUtils.isEmpty(option.getImageUrl())) {
                // Stored image paths are relative to fileBaseUrl; rows without one keep the
                // layout's default image. Glide keeps its request in the view's tag; the stored
                // path then replaces it, so an option that keeps its image sends it again.
                Glide.with(getActivity()).load(MyApplication.fileBaseUrl + option.getImageUrl()).into(optionImage);
                optionImage.setTag(option.getImageUrl());
            }
            Button photoButton = (Button) linearLayout.findViewWithTag("photo");
            // Same move rule as for new rows: up only when the index is above 4, and down unless
            // the row is last.
            imageButtonUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLong(getActivity(), "up");

                    ViewGroup mParent = (ViewGroup) linearLayout.getParent();
                    int index = mParent.indexOfChild(linearLayout);
                    if (index > 4) {
                        mParent.removeView(linearLayout);
                        mParent.addView(linearLayout, index - 1);
                    }
                }
            });

            imageButtonDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLong(getActivity(), "down");
                    ViewGroup mParent = (ViewGroup) linearLayout.getParent();
                    int index = mParent.indexOfChild(linearLayout);

                    if (index < mParent.getChildCount() - 1) {
                        mParent.removeView(linearLayout);
                        mParent.addView(linearLayout, index + 1);
                    }
                }
            });

            imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLong(getActivity(), "delete");
                    layout.removeView(linearLayout);
                }
            });
            // The row goes into the shared fields before the permission request, so a photo taken
            // now replaces this saved option's image once the upload succeeds.
            photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentOptionText = optionText;
                    currentoptionImage = optionImage;

                    PermissionUtils.permission(MyApplication.permissions)
                            .rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(ShouldRequest shouldRequest) {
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

            // Each row is appended and a scroll to the bottom is posted, so the last post leaves
            // the view at the final option.
            layout.addView(linearLayout);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        // Rows added here get generated ids, unlike the rows rebuilt from saved options above.
        Button createButton = (Button) dialogView.findViewById(R.id.create_option);

        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.vote_option, null);

                linearLayout.setId(View.generateViewId());

                ImageButton imageButtonUp = (ImageButton) linearLayout.findViewWithTag("up");
                ImageButton imageButtonDown = (ImageButton) linearLayout.findViewWithTag("down");
                ImageButton imageButtonDelete = (ImageButton) linearLayout.findViewWithTag("delete");
                final EditText optionText = (EditText) linearLayout.findViewWithTag("optionText");
                final ImageView optionImage = (ImageView) linearLayout.findViewById(R.id.optionImage);
                Button photoButton = (Button) linearLayout.findViewWithTag("photo");

                imageButtonUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showLong(getActivity(), "up");

                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();
                        int index = mParent.indexOfChild(linearLayout);
                        if (index > 4) {
                            mParent.removeView(linearLayout);
                            mParent.addView(linearLayout, index - 1);
                        }
                    }
                });

                imageButtonDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showLong(getActivity(), "down");
                        ViewGroup mParent = (ViewGroup) linearLayout.getParent();
                        int index = mParent.indexOfChild(linearLayout);

                        if (index < mParent.getChildCount() - 1) {
                            mParent.removeView(linearLayout);
                            mParent.addView(linearLayout, index + 1);
                        }
                    }
                });

                imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showLong(getActivity(), "delete");
                        layout.removeView(linearLayout);
                    }
                });

                photoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentOptionText = optionText;
                        currentoptionImage = optionImage;


                        PermissionUtils.permission(MyApplication.permissions)
                                .rationale(new PermissionUtils.OnRationaleListener() {
                                    @Override
                                    public void rationale(ShouldRequest shouldRequest) {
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

        View editTitleView = inflater.inflate(R.layout.dialog_title, null);
        TextView editTitle = (TextView) editTitleView.findViewById(R.id.dialog_title);
        editTitle.setText("编辑试题");

        // Set up like the create dialog: only the last positive listener is kept, and only the two
        // buttons close the dialog.
        builder
                .setCustomTitle(editTitleView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为true，表示对话框已显示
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
                        // Same rule as on create: 20 only when the checked button's text is "多选",
                        // otherwise 10.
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

                        // Options are collected from the current rows in display order, so deleted
                        // rows drop out and moved rows save in their new place.
                        ArrayList<Option> options = new ArrayList<>();
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            View childAt = layout.getChildAt(i);

                            EditText optionText = (EditText) childAt.findViewWithTag("optionText");
                            ImageView optionImage = (ImageView) childAt.findViewById(R.id.optionImage);

                            if (optionText == null || optionImage == null) {
                                continue;
                            }

                            Option option = new Option();
                            String text = optionText.getText().toString();
                            Log.e("addView", text);
                            option.setDesc(text);
                            ArrayList<String> value = new ArrayList<String>() {{
                                add("1");
                            }};
                            // Rows rebuilt from saved options keep their stored path in the tag,
                            // so an unchanged image is sent again as it was.
                            option.setImageUrl(optionImage.getTag() == null ? "" : optionImage.getTag().toString());
                            option.setValue(value);
                            options.add(option);

                        }

                        // The user info is read again here rather than taken from the field set in
                        // onCreateView.
                        UserInfo userInfo = MyApplication.getUserInfo(getActivity());
                        String vote_questionText = vote_question.getText().toString();
                        String vote_labelText = vote_label.getText().toString();

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("classId", 2005);
                        params.put("clientId", userInfo.getClient().getId());
                        params.put("convertCharset", "false");
                        // Sending the question's own id instead of 0 is what makes this save
                        // change the existing question.
                        params.put("id", questionEntity.getId());
                        params.put("locale", "zh_CN");
                        params.put("quesType", quesType);
                        params.put("difficulty", 3);
                        params.put("type", 20);
                        params.put("owner", 2);
                        params.put("description", vote_questionText);
                        params.put("tags", vote_labelText);

                        Gson gs = new Gson();
                        String optionsStr = gs.toJson(options);
                        params.put("options", optionsStr);

                        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject",
                                params, new HttpCallBack<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        try {
                                            boolean status = response.getBoolean("success");
                                            // The reply's fields are copied into the existing
                                            // entity object, which the adapter's list holds, so
                                            // notifyDataSetChanged shows the edit without
                                            // replacing the list entry.
                                            if (status) {
                                                JSONObject newObject = response.getJSONObject("newObject");
                                                Gson gs = new Gson();
                                                QuestionEntity newQuestionEntity = gs.fromJson(newObject.toString(), QuestionEntity.class);
                                                // Only description, tags, quesType and options are
                                                // copied; the id and any other fields keep their old
                                                // values.
                                                questionEntity.setDescription(newQuestionEntity.getDescription());
                                                questionEntity.setTags(newQuestionEntity.getTags());
                                                questionEntity.setQuesType(newQuestionEntity.getQuesType());
                                                questionEntity.setOptions(newQuestionEntity.getOptions());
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
                }).setView(dialogView)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Requests a QR image URL for a quiz's result. When the reply has qrImgUrl, it opens the
     * projection screen with a type 10 entity carrying that URL.
     */
    private void fetchVoteResult(int kclassRecId, int quizId) {
        ProgressDialogUtils.showProgressDialog(getActivity(), "Loading...");
        // The base string already has a query. appendQueryParameter adds the record id, the quiz
        // id, a question id of 200 and a 200 by 200 size after it.
        final String url = MyApplication.appBaseUrl + "ImgManager?handler=com.jbiz.apps.kclass.business.QuizResultImg&kclassRecId=157&quizId=6&quesId=8&&width=350&height=200";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        builder.appendQueryParameter("quizId", "" + quizId);
        builder.appendQueryParameter("quesId", "200");
        builder.appendQueryParameter("width", "200");
        builder.appendQueryParameter("height", "200");

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply without qrImgUrl shows a toast. A JSONException while reading it is only
                // printed, and nothing opens.
                if (response.has("qrImgUrl")) {
                    String qrImgUrl = null;
                    try {
                        qrImgUrl = response.getString("qrImgUrl");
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
                // The progress dialog is hidden after either branch, including after a
                // JSONException.
                ProgressDialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(getActivity());
                ToastUtils.showLong(getActivity(), msg);
            }
        });

    }

}
