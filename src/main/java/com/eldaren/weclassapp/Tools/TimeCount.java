/*
 * Shows a minutes-and-seconds countdown panel inside a parent FrameLayout and drives it from three
 * controls: a back icon, a start/pause/resume button and a cancel button. The start button's own
 * text ("开始", "暂停", "恢复") works as the state: each click reads it to pick the action and then
 * rewrites it. Starting turns the two pickers into milliseconds for startTimer. Its Android
 * CountDownTimer updates the display about once a second and records the remaining time for
 * resume. On finish it plays a clock sound, shows a dialog and resets the panel. Each step is also
 * reported to an optional TimeCountListener.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.MediaPlayUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeCount extends BaseTool implements View.OnClickListener {
    private ImageView back_main;
    private LinearLayout timeContainer;
    private LinearLayout viewContainer;

    private TimeCountListener timeCountListener;

    private View view_timer;//该框架的xml文件布局
    private Context mContext;
    private Button cancelTime;
    private Button controlTime;

    private CountDownTimer countDownTimer;//计时器对象
    private TextView mTextField;       //时间显示
    private NumberPicker minNumberPicker;         //定时的分钟
    private NumberPicker secNumberPicker;         //定时的秒数

    /**
     * Milliseconds left as of the most recent tick. The resume branch restarts the countdown from
     * this value, so it stays 0 until the first tick arrives.
     */
    private long currentTime = 0;

    /**
     * Inflates the timer layout and wires click listeners for the back icon and both buttons. It
     * limits both pickers to 0–59 and adds the view to parentView already visible. mContext is
     * kept for drawables, resources and the finish dialog.
     */
    public TimeCount(Context context, FrameLayout parentView) {
        super(parentView);
        if (view_timer == null) {
            mContext = context;
            // 将布局文件转换成View对象，方便后面添加到parentView布局中
            view_timer = View.inflate(context, R.layout.layout_timer, null);
            timeContainer = (LinearLayout) view_timer.findViewById(R.id.time_container);
            viewContainer = (LinearLayout) view_timer.findViewById(R.id.view_container);
            back_main = (ImageView) view_timer.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);

            cancelTime = (Button) view_timer.findViewById(R.id.cancelTime);
            controlTime = (Button) view_timer.findViewById(R.id.controlTime);
            controlTime.setOnClickListener(this);
            cancelTime.setOnClickListener(this);

            mTextField = (TextView) view_timer.findViewById(R.id.text);
            minNumberPicker = (NumberPicker) view_timer.findViewById(R.id.min_picker);
            secNumberPicker = (NumberPicker) view_timer.findViewById(R.id.sec_picker);

            minNumberPicker.setMinValue(0);
            minNumberPicker.setMaxValue(59);
            secNumberPicker.setMinValue(0);
            secNumberPicker.setMaxValue(59);

            view_timer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_timer.setVisibility(View.VISIBLE);
            parentView.addView(view_timer);

        } else {
            view_timer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Button text, not a separate flag, decides the branch, so the literals compared here must
        // match the ones this class sets. The button must first read 开始 for a countdown to start
        // at all.
        switch (v.getId()) {
            case R.id.back_main:
                setTimerViewVisible(View.GONE);
                setContentViewVisible();
                break;
            case R.id.cancelTime:
                // stopTimer runs first in both cases, so the listener hears onStopTimer even when
                // nothing was counting. When the button already reads 开始 (idle), the click is
                // reported as a cancel; otherwise the panel goes back to the idle picker view.
                stopTimer();
                if (controlTime.getText().equals("开始")) {
                    if (timeCountListener != null) {
                        timeCountListener.onCancelTime();
                    }
                } else {
                    controlTime.setText("开始");
                    controlTime.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
                    timeContainer.setVisibility(View.VISIBLE);
                    viewContainer.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.controlTime:
                if (controlTime.getText().equals("开始")) {
                    timeContainer.setVisibility(View.INVISIBLE);
                    viewContainer.setVisibility(View.VISIBLE);
                    // Pickers at 2 and 30 give the label "2 分30 秒", which stays shown until the
                    // first tick replaces it with mm:ss text.
                    String time = minNumberPicker.getValue() + " 分" + secNumberPicker.getValue() + " 秒";
                    mTextField.setText(time);
                    if (timeCountListener != null) {
                        timeCountListener.onControlTime(time);
                    }
                    // Int arithmetic stays small here: 2 min 30 s gives 150,000 ms, and the 59:59
                    // maximum is 3,599,000 ms.
                    long ms = minNumberPicker.getValue() * 60 * 1000 + secNumberPicker.getValue() * 1000;
                    startTimer(ms);
                    controlTime.setText("暂停");
                    controlTime.setBackground(mContext.getDrawable(R.drawable.btn_round_pressed));
                } else if (controlTime.getText().equals("暂停")) {
                    // Pausing cancels and discards the timer, while currentTime keeps what was
                    // left.
                    stopTimer();
                    controlTime.setText("恢复");
                } else if (controlTime.getText().equals("恢复")) {
                    // Resume builds a fresh timer from the remaining time recorded at the last
                    // tick.
                    startTimer(currentTime);
                    controlTime.setText("暂停");
                }
                break;
        }
    }

    //开始计时，参数毫秒
    public void startTimer(long ms) {
        // Any running timer is cancelled and nulled first, which also fires onStopTimer. As a
        // result the null check below always passes, and each call builds a new CountDownTimer for
        // the given duration.
        if (countDownTimer != null) {
            stopTimer();
        }
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(ms, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Recorded for the pause/resume path in onClick.
                    currentTime = millisUntilFinished;
                    // Formatting in GMT reads the remaining milliseconds as time since the epoch
                    // with no zone offset, so 149,000 ms becomes 02:29. The 59-minute picker limit
                    // keeps the minutes from wrapping.
                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    String hms = formatter.format(millisUntilFinished);
                    mTextField.setText(hms);
                    // The listener gets onStartTimer on every tick as well, followed by onTick
                    // with the formatted text.
                    if (timeCountListener != null) {
                        timeCountListener.onStartTimer();
                    }
                    if (timeCountListener != null) {
                        timeCountListener.onTick(hms);
                    }
                }

                @Override
                public void onFinish() {
                    mTextField.setText(mContext.getResources().getString(R.string.timeEnd));
                    if (timeCountListener != null) {
                        timeCountListener.onFinish();
                    }
                    // Plays the bundled clock sound through the shared MediaPlayUtil instance; the
                    // dialog's OK handler is what stops it.
                    AssetFileDescriptor file = mContext.getResources().openRawResourceFd(R.raw.clock);
                    MediaPlayUtil.getInstance().playClock(file);

                    SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
                    dialog.setTitleText("消息")
                            .setContentText("倒计时已结束，单击OK按钮退出")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    if (MediaPlayUtil.getInstance().isPlaying()){
                                        MediaPlayUtil.getInstance().stop();
                                    }
                                    if (timeCountListener != null) {
                                        timeCountListener.onConfirmDialog();
                                    }
                                }
                            })
                            .show();
                    // The countdown is over: the panel is idle again, back at the pickers.
                    controlTime.setText("开始");
                    controlTime.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
                    timeContainer.setVisibility(View.VISIBLE);
                    viewContainer.setVisibility(View.INVISIBLE);
                }
            };
        }
        //使用自带的CountDownTimer
        countDownTimer.start();//计时器开始计时
        // Fired once per start, in addition to the per-tick calls.
        if (timeCountListener != null) {
            timeCountListener.onStartTimer();
        }
    }

    //停止计时
    public void stopTimer() {
        // startTimer relies on this field being null to know it must build a new timer.
        // onStopTimer fires whether or not a timer existed.
        if (countDownTimer != null) {
            countDownTimer.cancel();//取消计时器
            countDownTimer = null;
        }
        if (timeCountListener != null) {
            timeCountListener.onStopTimer();
        }
    }


    //设置定时器框架（父框架）的可见性
    public void setTimerViewVisible(int viewvisible) {
        if (view_timer != null) {
            view_timer.setVisibility(viewvisible);
        }
    }

    public void setTimeCountListener(TimeCountListener timeCountListener) {
        this.timeCountListener = timeCountListener;

    }

    /**
     * Callbacks for the host. onControlTime carries the start label, onTick the mm:ss text,
     * onCancelTime a cancel while idle, and onConfirmDialog the finish dialog's OK.
     */
    public interface TimeCountListener {

        void onStartTimer();

        void onTick(String time);

        void onFinish();

        void onStopTimer();

        void onCancelTime();
        void onConfirmDialog();

        void onControlTime(String time);
    }
}
