/*
 * Random roll call panel: while its toggle is on, a Handler shows the signed-in students one after
 * another every TIME milliseconds, each with number, name and avatar. Turning the toggle off draws
 * a random index, shows that student and re-enables the score button, which sends the student's
 * number, the class record id and the picker value to the backend and reports the reply in a
 * dialog. The ticking runnable, the toggle handler and the click handler share signedStudents,
 * studentPosition and finalRandomPos. An optional RandomAskListener hears toggle changes, the
 * drawn index and the return to the main screen.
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
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.slmyldz.random.Randoms;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随机点名组件
 */
public class RandomAsk extends BaseTool implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private View view_random_ask;

    private ImageView back_main;

    private ToggleButton startRandom;

    private Button addStuScore;

    private TextView studentInfo;

    private CircleImageView studentProfile;

    private NumberPicker studentScore;

    /**
     * Delay in milliseconds between ticks while drawing; 100 shows about ten students a second.
     */
    private final int TIME = 100; // 点名速度

    /**
     * Next index refreshDialog shows, kept within 0..size-1 by the modulo. It carries over between
     * rounds, so a new round continues where the last one stopped.
     */
    private int studentPosition = 0;

    /**
     * Bound to the looper of the thread that runs the constructor; the view updates in
     * refreshDialog depend on that being the UI thread.
     */
    private Handler handler = new Handler();

    private Runnable runnable;

    /**
     * Students the ticking, the draw and the score button read; the constructor replaces it with
     * its argument, which may be null or empty.
     */
    private ArrayList<Student> signedStudents = new ArrayList<>();

    private Context mContext;

    /**
     * Sent as the kclassRecId query parameter with every score request.
     */
    private int kclassRecId;

    private RandomAskListener randomAskListener;

    /**
     * Index chosen by the last draw; the score button scores the student at this index. It starts
     * at 0 until a draw sets it.
     */
    private int finalRandomPos;

    /**
     * Creates the ticking runnable, then builds the panel. With no students the toggle is disabled
     * and a placeholder text and image are shown; otherwise the toggle is enabled with white text.
     * The picker offers 1 to 99 points.
     */
    public RandomAsk(Context mContext, FrameLayout frameLayout, ArrayList<Student> signedStudents, int kclassRecId) {
        super(frameLayout);
        // The runnable reschedules itself before refreshing. An exception thrown while refreshing
        // is caught and does not end the cycle. removeCallbacks in the unchecked branch stops it,
        // or the panel leaving its window.
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.postDelayed( this, TIME );
                    refreshDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        if (view_random_ask == null) {
            this.mContext = mContext;
            this.signedStudents = signedStudents;
            this.kclassRecId = kclassRecId;

            view_random_ask = View.inflate(mContext, R.layout.layout_random_ask, null);

            back_main = (ImageView) view_random_ask.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);

            startRandom = (ToggleButton) view_random_ask.findViewById(R.id.startRandom);

            studentInfo = (TextView) view_random_ask.findViewById(R.id.studentInfo);
            studentProfile = (CircleImageView) view_random_ask.findViewById(R.id.studentProfile);

            studentScore = (NumberPicker) view_random_ask.findViewById(R.id.studentScore);
            studentScore.setMinValue(1);
            studentScore.setMaxValue(99);

            addStuScore = (Button) view_random_ask.findViewById(R.id.add_stu_score);
            addStuScore.setOnClickListener(this);

            if (signedStudents == null || signedStudents.size() == 0) {
                startRandom.setEnabled(false);
                studentInfo.setText("当前没有签到学生！");
                studentProfile.setImageResource(R.drawable.people);
            } else {
                startRandom.setEnabled(true);
                studentInfo.setText("点击开始按钮进行随机点名");
                startRandom.setTextColor(mContext.getResources().getColor(R.color.white));
            }

            startRandom.setOnCheckedChangeListener(this);
            // The screen's end takes the panel off its window: the ticks end with it.
            view_random_ask.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(runnable);
                }
            });

            view_random_ask.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_random_ask.setVisibility(View.VISIBLE);
            frameLayout.addView(view_random_ask);
        } else {
            view_random_ask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Score button: scores the student at finalRandomPos with the picker value, or, if the list is
     * empty, shows the empty state and disables the toggle. Back arrow: hides the panel, shows the
     * main view and tells the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_stu_score:
                if (signedStudents != null && signedStudents.size() != 0) {
                    // finalRandomPos was drawn over this same list, so it is a valid index as long
                    // as the list has not changed since.
                    Student student = signedStudents.get(finalRandomPos);
                    if (student != null) {
                        addScoreByStuNo(student.getStudentNo(), kclassRecId, studentScore.getValue());
                    }
                } else {
                    startRandom.setEnabled(false);
                    studentInfo.setText("当前没有签到学生！");
                    studentProfile.setImageResource(R.drawable.people);
                }
                break;
            case R.id.back_main:
                //隐藏随机点名界面
                setRandomAskViewVisible(View.GONE);
                //显示主界面
                setContentViewVisible();

                if (randomAskListener != null) {
                    randomAskListener.onBackMain();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Appends the three values as query parameters to appBaseUrl + "/REST/addScoreByStuNo".
     * Example: stuNo 2019001, kclassRecId 12, score 5 gives
     * ".../REST/addScoreByStuNo?stuNo=2019001&kclassRecId=12&score=5", with Uri.Builder encoding
     * each value.
     */
    private void addScoreByStuNo( String stuNo, int kclassRecId, int score) {

        //请求后台url
        String url = MyApplication.appBaseUrl + "/REST/addScoreByStuNo";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        builder.appendQueryParameter("stuNo", stuNo);
        builder.appendQueryParameter("kclassRecId", kclassRecId + "");
        builder.appendQueryParameter("score", score + "");

        // Shown before the request and hidden in both callbacks, after any result dialog in
        // onSuccess.
        ProgressDialogUtils.showProgressDialog(mContext,"loading...");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A "message" key counts as success and an "error" key as failure; a reply with
                // neither only closes the progress dialog.
                if (response.has("message")) {
                    try {
                        new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("消息")
                                .setContentText(mContext.getString(R.string.add_score_success) + ": " + response.getString("message"))
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.has("error")) {
                    try {
                        new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("消息")
                                .setContentText( mContext.getString(R.string.add_score_fail) + ": " + response.getString("error"))
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ProgressDialogUtils.hideProgressDialog(mContext);
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(mContext, msg);
                ProgressDialogUtils.hideProgressDialog(mContext);
            }
        });
    }

    public void setRandomAskViewVisible(int viewVisible) {
        if (view_random_ask != null) {
            view_random_ask.setVisibility(viewVisible);
        }
    }

    /**
     * On: notifies the listener, schedules the first tick after TIME ms, and disables the score
     * and back buttons so neither acts during the draw. Off: draws finalRandomPos, shows that
     * student, removes the pending tick and re-enables both buttons. The off branch reads
     * signedStudents.size() directly, so it relies on the toggle being disabled when there are no
     * students.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (randomAskListener != null) {
                randomAskListener.onBtnChecked();
            }
            handler.postDelayed(runnable, TIME);

            //随机点名时，按钮禁用
            addStuScore.setEnabled(false);
            addStuScore.setTextColor(mContext.getResources().getColor(R.color.btn_round_disabled));
            addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));

            startRandom.setBackground(mContext.getDrawable(R.drawable.btn_round_pressed));
            back_main.setEnabled(false);
        } else {
            // Asked for a value between 0 and size-1, the list's index range; the student shown
            // comes from this draw, not from where the ticking had reached.
            final int finalPosition = Randoms.Integer(0, signedStudents.size()-1);
            finalRandomPos = finalPosition;
            startRandom.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
            addStuScore.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));

            if (randomAskListener != null) {
                randomAskListener.onBtnUnchecked(finalPosition);
            }

            refreshDialogWithPosition(finalPosition);

            if (handler != null) {
                // Each tick re-posts itself, so removing the one pending callback ends the cycle.
                handler.removeCallbacks(runnable);
            }

            addStuScore.setEnabled(true);
            addStuScore.setTextColor(mContext.getResources().getColor(R.color.white));

            back_main.setEnabled(true);
        }
    }

    /**
     * Shows the number above the name, and loads the avatar from avatarBaseUrl plus the portrait
     * path through Glide, falling back to the default people image when the portrait is empty.
     */
    private void refreshDialogWithPosition(int finalPosition) {
        Student student = signedStudents.get(finalPosition);

        studentInfo.setText(student.getStudentNo() + "\n" + student.getName());

        if (StringUtils.isEmpty(student.getPortrait())) {
            studentProfile.setImageResource(R.drawable.people);
        } else {
            String avatarUri = MyApplication.avatarBaseUrl + student.getPortrait();
            Glide.with(mContext).load(avatarUri).into(studentProfile);
        }
    }

    public void setRandomAskListener(RandomAskListener randomAskListener) {
        this.randomAskListener = randomAskListener;
    }

    public interface RandomAskListener {
        void onBtnChecked();
        void onBtnUnchecked(int finalPosition);
        void onBackMain();
    }

    /**
     * Shows the student at studentPosition, then advances it with wrap-around: with 3 students the
     * order is 0, 1, 2, 0, 1, and so on. Taking the modulo before reading also keeps the index in
     * range if the list shrank since the last tick.
     */
    private void refreshDialog() {

        if (signedStudents != null && signedStudents.size() > 0) {
            int studentIndex = studentPosition%signedStudents.size();

            Student student = signedStudents.get(studentIndex);

            studentInfo.setText(student.getStudentNo() + "\n" + student.getName());
            if (StringUtils.isEmpty(student.getPortrait())) {
                studentProfile.setImageResource(R.drawable.people);
            } else {
                String avatarUri = MyApplication.avatarBaseUrl + student.getPortrait();
                Glide.with(mContext).load(avatarUri).into(studentProfile);
            }

            studentPosition = (studentPosition + 1)%signedStudents.size();
        } else {
            studentInfo.setText("当前没有签到学生！");
            studentProfile.setImageResource(R.drawable.people);
        }
    }
}
