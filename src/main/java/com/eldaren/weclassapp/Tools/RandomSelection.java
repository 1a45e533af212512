/*
 * Shows a two-mode random-pick panel in the given FrameLayout, where a radio group switches
 * between drawing one signed-in student and drawing one group. Each mode has its own toggle,
 * self-repeating 100 ms tick and display. Turning a toggle on starts its tick, which cycles
 * entries through the views. Turning it off draws the final index, stores it in finalRandomPos,
 * shows that entry and stops the tick. After a student draw, the add-score button sends the picked
 * student's number, the class record id and the NumberPicker value to the server's addScoreByStuNo
 * endpoint. While either toggle rolls, both mode radios and back are disabled, and a
 * RandomSelectionListener, when set, hears each toggle change, each back tap and which
 * presentation to dismiss.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.slmyldz.random.Randoms;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomSelection extends BaseTool implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private ArrayList<Student> signedStudents = new ArrayList<>();
    private ArrayList<Group> groups = new ArrayList<>();
    private View view_random_selection;
    private RadioButton random_single, random_group;
    private ImageView back_main;
    private TextView studentInfo, groupInfo;
    private Button addStuScore;
    private NumberPicker studentScore;
    private CircleImageView studentProfile;
    private ToggleButton startRandomSingle, startRandomGroup;
    private RandomSelectionListener randomSelectionListener;
    /**
     * Index of the most recent draw from either toggle. The student and group draws share it, and
     * add-score reads it as an index into signedStudents.
     */
    private int finalRandomPos;
    /**
     * Tick period in milliseconds for both rolls. It is the first delay after a toggle turns on
     * and the delay between repeats, so about ten entries show per second.
     */
    private final int TIME = 100;
    /**
     * Next student index the single-mode tick will show, wrapped with modulo in refreshDialog.
     */
    private int studentPosition = 0;
    /**
     * Next group index the group tick will show, wrapped with modulo in refreshGroupDialog.
     */
    private int groupPosition = 0;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Re-posting before refreshing keeps the chain alive even if refreshDialog throws,
            // since the exception is caught here. Only removeCallbacks ends it.
            try {
                //handler方法在这里设置延迟时间，就会这个时间后执行定时器操作
                handler.postDelayed(this, TIME);
                //需要定时执行的代码
                refreshDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Handler handlerGroup = new Handler();
    private Runnable runnableGroup = new Runnable() {
        @Override
        public void run() {
            // Same self-repeating pattern as runnable, but it drives the group display.
            try {
                //handlerGroup方法在这里设置延迟时间，就会这个时间后执行定时器操作
                handlerGroup.postDelayed(this, TIME);
                //需要定时执行的代码
                refreshGroupDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private int kclassRecId;
    public RandomSelection(Context context, FrameLayout parentView,
                           ArrayList<Student> signedStudents, ArrayList<Group> groups,int kclassRecId) {
        super(parentView);
        if (view_random_selection == null) {
            mContext = context;
            this.groups = groups;
            this.signedStudents = signedStudents;
            this.kclassRecId = kclassRecId;
            view_random_selection = View.inflate(context, R.layout.layout_random_selection, null);
            back_main = view_random_selection.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);
            RadioGroup random_container = view_random_selection.findViewById(R.id.random_container);
            random_single = view_random_selection.findViewById(R.id.random_single);
            random_group = view_random_selection.findViewById(R.id.random_group);
            LinearLayout random_single_container = view_random_selection.findViewById(R.id.random_single_container);
            LinearLayout random_group_container = view_random_selection.findViewById(R.id.random_group_container);
            random_container.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Entering single mode disables add-score. A group draw writes its own index
                    // into finalRandomPos, so a fresh student draw is needed before scoring.
                    if (random_single.getId() == checkedId){
                        random_group_container.setVisibility(View.GONE);
                        random_single_container.setVisibility(View.VISIBLE);
                        addStuScore.setEnabled(false);
                        addStuScore.setTextColor(mContext.getResources().getColor(R.color.btn_round_disabled));
                        addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
                    }
                    if (random_group.getId() == checkedId){
                        random_group_container.setVisibility(View.VISIBLE);
                        random_single_container.setVisibility(View.GONE);
                    }
                }
            });
            startRandomSingle = view_random_selection.findViewById(R.id.startRandomSingle);
            studentInfo = view_random_selection.findViewById(R.id.studentInfo);
            studentProfile = view_random_selection.findViewById(R.id.studentProfile);
            studentScore = view_random_selection.findViewById(R.id.studentScore);
            // Scores offered are 1 to 99, and the picked value is sent unchanged.
            studentScore.setMinValue(1);
            studentScore.setMaxValue(99);
            addStuScore = view_random_selection.findViewById(R.id.add_stu_score);
            addStuScore.setOnClickListener(this);
            // addStuScore, studentInfo, studentProfile and startRandomSingle must be looked up
            // before this call, since setSignedStudents writes to all of them.
            setSignedStudents(signedStudents);
            startRandomSingle.setOnCheckedChangeListener(this);
            startRandomGroup = view_random_selection.findViewById(R.id.startRandomGroup);
            groupInfo = view_random_selection.findViewById(R.id.groupInfo);
            // Like setSignedStudents, this needs startRandomGroup and groupInfo found first.
            setGroups(groups);
            startRandomGroup.setOnCheckedChangeListener(this);
            // The screen's end takes the panel off its window: the ticks end with it.
            view_random_selection.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(runnable);
                    handlerGroup.removeCallbacks(runnableGroup);
                }
            });
            view_random_selection.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_random_selection.setVisibility(View.VISIBLE);
            parentView.addView(view_random_selection);
        } else {
            view_random_selection.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<Student> getSignedStudents() {
        return signedStudents;
    }

    /**
     * Replaces the student list and resets single mode. With a non-empty list the toggle is
     * enabled with its prompt. Otherwise the toggle is disabled and the empty-list message and
     * default picture are shown.
     */
    public void setSignedStudents(ArrayList<Student> signedStudents) {
        this.signedStudents = signedStudents;
        // The last draw's index belongs to the old list: add-score waits for a new draw.
        addStuScore.setEnabled(false);
        addStuScore.setTextColor(mContext.getResources().getColor(R.color.btn_round_disabled));
        addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
        if (signedStudents != null && signedStudents.size() != 0){
            startRandomSingle.setEnabled(true);
            studentInfo.setText("点击开始按钮进行随机点名");
            startRandomSingle.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            startRandomSingle.setEnabled(false);
            studentInfo.setText("当前没有签到学生！");
            studentProfile.setImageResource(R.drawable.people);
        }
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    /**
     * Replaces the group list and enables the group toggle only when the list is non-empty.
     * groupPosition is not reset, but the tick reads it modulo the new size.
     */
    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
        if (groups != null && groups.size() != 0){
            startRandomGroup.setEnabled(true);
            groupInfo.setText("点击开始按钮随机抽取小组");
            startRandomGroup.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            startRandomGroup.setEnabled(false);
            groupInfo.setText("当前没有小组！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_main:
                setRandomSelectionViewVisible(View.GONE);
                setContentViewVisible();
                if (randomSelectionListener != null) {
                    randomSelectionListener.onBackMain();
                }
                break;
            case R.id.add_stu_score:
                // With no students, the panel falls back to its empty-list state instead of
                // indexing the list.
                if (signedStudents == null || signedStudents.size() == 0) {
                    startRandomSingle.setEnabled(false);
                    studentInfo.setText("当前没有签到学生！");
                    studentProfile.setImageResource(R.drawable.people);
                } else {
                    // The button is enabled only by a finished student draw or at the end of a
                    // score request. Both setSignedStudents and switching to single mode disable
                    // it.
                    Student student = signedStudents.get(finalRandomPos);
                    if (student != null) {
                        addScoreByStuNo(student.getStudentNo(), kclassRecId, studentScore.getValue());
                    }
                }
                break;
        }
    }

    /**
     * Disables add-score and shows the processing label first, so repeat taps cannot send a second
     * request while this one is pending. Each callback path that shows a toast re-enables the
     * button. Uri.Builder percent-encodes the three values; for example, class record 12 and score
     * 5 add kclassRecId=12 and score=5 to the query.
     */
    private void addScoreByStuNo(String stuNo, int kclassRecId, int score) {
        setBtnStatus(false);
        String url = MyApplication.appBaseUrl + "/REST/addScoreByStuNo";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("stuNo", stuNo);
        builder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        builder.appendQueryParameter("score", "" + score);
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply with a message key counts as success and is checked before error, so a
                // reply holding both keys shows the success toast.
                if (response.has("message")){
                    try {
                        ToastUtils.showShort(mContext, mContext.getString(R.string.add_score_success) + ": " + response.getString("message"));
                        setBtnStatus(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.has("error")){
                    try {
                        ToastUtils.showShort(mContext, mContext.getString(R.string.add_score_fail) + ": " + response.getString("error"));
                        setBtnStatus(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(mContext, msg);
                setBtnStatus(true);
            }
        });
    }

    public void setRandomSelectionViewVisible(int viewVisible){
        if (view_random_selection != null){
            view_random_selection.setVisibility(viewVisible);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One handler serves both toggles, and they are told apart by view id.
        switch (buttonView.getId()){
            case R.id.startRandomSingle:
                if (isChecked) {
                    if (randomSelectionListener != null) {
                        // The listener is asked to dismiss the group presentation before the roll
                        // is reported. Ticks then start after TIME milliseconds.
                        randomSelectionListener.onDismissGroupPresentation();
                        randomSelectionListener.onBtnSingleChecked();
                    }
                    handler.postDelayed(runnable, TIME);
                    addStuScore.setEnabled(false);
                    addStuScore.setTextColor(mContext.getResources().getColor(R.color.btn_round_disabled));
                    addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
                    startRandomSingle.setBackground(mContext.getDrawable(R.drawable.btn_round_pressed));
                    // Locking both radios and back stops the user from switching mode or leaving
                    // while ticks run, since only unchecking this toggle or detaching the panel
                    // removes them.
                    random_single.setEnabled(false);
                    random_group.setEnabled(false);
                    back_main.setEnabled(false);
                } else {
                    // Bounds passed are 0 and size-1. The toggle is disabled for a null or empty
                    // list, which keeps this branch off an empty list through the UI.
                    int  finalPosition = Randoms.Integer(0, signedStudents.size()-1);
                    finalRandomPos = finalPosition;
                    startRandomSingle.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
                    addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
                    if (randomSelectionListener != null) {
                        randomSelectionListener.onBtnSingleUnchecked(finalPosition);
                    }
                    // The final student is shown before the ticks are removed. Both run on this
                    // handler's looper, so no pending tick can overwrite the result after this
                    // method returns.
                    refreshDialogWithPosition(finalPosition);
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    // Only this branch enables add-score from a draw, with white text to match.
                    addStuScore.setEnabled(true);
                    addStuScore.setTextColor(mContext.getResources().getColor(R.color.white));
                    random_single.setEnabled(true);
                    random_group.setEnabled(true);
                    back_main.setEnabled(true);
                }
                break;
            case R.id.startRandomGroup:
                if (isChecked){
                    if (randomSelectionListener != null) {
                        // The listener is asked to dismiss the single presentation before the
                        // group roll is reported. The group roll leaves add-score as it is.
                        randomSelectionListener.onDismissSinglePresentation();
                        randomSelectionListener.onBtnGroupChecked();
                    }
                    handlerGroup.postDelayed(runnableGroup, TIME);
                    startRandomGroup.setBackground(mContext.getDrawable(R.drawable.btn_round_pressed));
                    random_single.setEnabled(false);
                    random_group.setEnabled(false);
                    back_main.setEnabled(false);
                } else {
                    // Same bounds as the student draw, over groups. The result overwrites
                    // finalRandomPos as well.
                    int  finalPosition = Randoms.Integer(0, groups.size()-1);
                    finalRandomPos = finalPosition;
                    startRandomGroup.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
                    if (randomSelectionListener != null) {
                        randomSelectionListener.onBtnGroupUnchecked(finalPosition);
                    }
                    refreshGroupDialogWithPosition(finalPosition);
                    if (handlerGroup != null) {
                        handlerGroup.removeCallbacks(runnableGroup);
                    }
                    random_single.setEnabled(true);
                    random_group.setEnabled(true);
                    back_main.setEnabled(true);
                }
                break;
        }
    }

    /**
     * position must be a valid index into signedStudents. The student number is shown above the
     * name. An empty portrait shows the default picture; otherwise the portrait path is appended
     * to avatarBaseUrl with no separator and loaded by Glide.
     */
    private void refreshDialogWithPosition(int position){
        Student student = signedStudents.get(position);
        studentInfo.setText(student.getStudentNo() + "\n" + student.getName());
        if (StringUtils.isEmpty(student.getPortrait())) {
            studentProfile.setImageResource(R.drawable.people);
        } else {
            String url = MyApplication.avatarBaseUrl + student.getPortrait();
            Glide.with(mContext).load(url).into(studentProfile);
        }
    }

    public void setRandomSelectionListener(RandomSelectionListener listener) {
        this.randomSelectionListener = listener;
    }

    public interface RandomSelectionListener {
        void onBackMain();

        void onBtnSingleChecked();

        void onBtnSingleUnchecked(int position);

        void onBtnGroupChecked();

        void onBtnGroupUnchecked(int position);

        void onDismissGroupPresentation();

        void onDismissSinglePresentation();
    }

    /**
     * With 3 students and studentPosition 2, this shows student 2 and then sets studentPosition to
     * (2+1)%3 = 0. The modulo on read keeps the index valid after setSignedStudents swaps in a
     * shorter list, for example position 4 with 3 students reads index 1. Each tick with a
     * portrait starts a new Glide load.
     */
    private void refreshDialog(){
        if (signedStudents != null && signedStudents.size() > 0) {
            Student student = signedStudents.get(studentPosition % signedStudents.size());
            studentInfo.setText(student.getStudentNo() + "\n" + student.getName());
            if (StringUtils.isEmpty(student.getPortrait())) {
                studentProfile.setImageResource(R.drawable.people);
            } else {
                String url = MyApplication.avatarBaseUrl + student.getPortrait();
                Glide.with(mContext).load(url).into(studentProfile);
            }
            studentPosition = (studentPosition + 1) % signedStudents.size();
        } else {
            studentInfo.setText("当前没有签到学生！");
            studentProfile.setImageResource(R.drawable.people);
        }
    }

    private void refreshGroupDialog(){
        if (groups != null && groups.size() > 0) {
            Group group = groups.get(groupPosition % groups.size());
            groupInfo.setText(group.getName());
            groupPosition = (groupPosition + 1) % groups.size();
        } else {
            groupInfo.setText("当前没有小组！");
        }
    }

    private void refreshGroupDialogWithPosition(int position){
        Group group = groups.get(position);
        groupInfo.setText(group.getName());
    }

    /**
     * Keeps the enabled state, label and background of add-score together. Disabled shows the
     * processing label, and enabled restores the add-score label.
     */
    private void setBtnStatus(boolean isEnable){
        addStuScore.setEnabled(isEnable);
        if (isEnable){
            addStuScore.setText("加分");
            addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
        } else {
            addStuScore.setText("处理中...");
            addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
        }
    }
}
