/*
 * Shows a one-button version of the countdown panel: the same timer layout and pickers, but the
 * single button only starts a countdown or, once started, stops it. The button text ("开始" or "停止")
 * decides what a click does. Starting turns the pickers into milliseconds for startTimer, whose
 * CountDownTimer writes mm:ss about once a second. At the end it shows the end text and plays a
 * clock sound, but leaves the button as it is. The next click goes through stopClockMusic, which
 * cancels the timer, silences the sound if the end text is shown and returns the panel to the
 * pickers.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.MediaPlayUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeCountSimple extends BaseTool implements View.OnClickListener {
    private ImageView back_main;
    private LinearLayout timeContainer;

    private TimeCountListener timeCountListener;

    private View view_timer;//该框架的xml文件布局
    private Context mContext;
    private Button controlTime;

    private CountDownTimer countDownTimer;//计时器对象
    private TextView mTextField;       //时间显示
    private NumberPicker minNumberPicker;         //定时的分钟
    private NumberPicker secNumberPicker;         //定时的秒数


    /**
     * Inflates the same timer layout but wires only the back icon and the start/stop button. Both
     * pickers are limited to 0–59, and the view is added to parentView already visible.
     */
    public TimeCountSimple(Context context, FrameLayout parentView) {
        super(parentView);
        if (view_timer == null) {
            mContext = context;
            // 将布局文件转换成View对象，方便后面添加到parentView布局中
            view_timer = View.inflate(context, R.layout.layout_timer, null);
            timeContainer = (LinearLayout) view_timer.findViewById(R.id.time_container);
            back_main = (ImageView) view_timer.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);

            controlTime = (Button) view_timer.findViewById(R.id.controlTime);
            controlTime.setOnClickListener(this);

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
        switch (v.getId()) {
            case R.id.back_main:
                setTimerViewVisible(View.GONE);
                setContentViewVisible();
                break;
            case R.id.controlTime:
                // Start hides the pickers and shows the text field; stopClockMusic reverses both.
                if (controlTime.getText().equals("开始")) {
                    timeContainer.setVisibility(View.INVISIBLE);
                    mTextField.setVisibility(View.VISIBLE);
                    String time = minNumberPicker.getValue() + " 分" + secNumberPicker.getValue() + " 秒";
                    mTextField.setText(time);
                    if (timeCountListener != null) {
                        timeCountListener.onControlTime(time);
                    }
                    // 2 min 30 s gives 150,000 ms, and the 59:59 maximum is 3,599,000 ms, well
                    // within int range.
                    long ms = minNumberPicker.getValue() * 60 * 1000 + secNumberPicker.getValue() * 1000;
                    startTimer(ms);
                    controlTime.setText("停止");
                    controlTime.setBackground(mContext.getDrawable(R.drawable.btn_round_pressed));
                } else  if (controlTime.getText().equals("停止")) {
                    // Handles both an early stop mid-countdown and dismissing the alarm after
                    // onFinish, since onFinish leaves the button reading 停止.
                    stopClockMusic();
                }
                break;
        }
    }

    //开始计时，参数毫秒
    public void startTimer(long ms) {
        // Cancelling and nulling a running timer first means the null check always passes, and
        // every call builds a fresh timer. Unlike TimeCount, no remaining time is stored, so this
        // class has no resume.
        if (countDownTimer != null) {
            stopTimer();
        }
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(ms, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // GMT formatting shows the remaining milliseconds as minutes and seconds with
                    // no zone shift, e.g. 149,000 ms as 02:29.
                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    String hms = formatter.format(millisUntilFinished);
                    mTextField.setText(hms);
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
                    // The sound keeps playing until stopClockMusic sees the end text and stops it.
                    AssetFileDescriptor file = mContext.getResources().openRawResourceFd(R.raw.clock);
                    MediaPlayUtil.getInstance().playClock(file);
                }
            };
        }
        //使用自带的CountDownTimer
        countDownTimer.start();//计时器开始计时
        if (timeCountListener != null) {
            timeCountListener.onStartTimer();
        }
    }

    //停止计时
    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();//取消计时器
            countDownTimer = null;
        }
        if (timeCountListener != null) {
            timeCountListener.onStopTimer();
        }
    }

    public void stopClockMusic() {
        // The listener hears onStopTimer twice here, once inside stopTimer and once directly,
        // before the final onConfirmDialog.
        stopTimer();
        if (timeCountListener != null) {
            timeCountListener.onStopTimer();
        }
        controlTime.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
        timeContainer.setVisibility(View.VISIBLE);
        mTextField.setVisibility(View.INVISIBLE);
        // The sound is stopped only when the display reads exactly 时间到. An early stop
        // mid-countdown leaves MediaPlayUtil untouched.
        if (mTextField.getText().toString().equals("时间到")) {
            if (MediaPlayUtil.getInstance().isPlaying()) {
                MediaPlayUtil.getInstance().stop();
            }
        }
        if (timeCountListener != null) {
            timeCountListener.onConfirmDialog();
        }
        controlTime.setText("开始");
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

    public interface TimeCountListener {

        void onStartTimer();

        void onTick(String time);

        void onFinish();

        void onStopTimer();

        void onConfirmDialog();

        void onControlTime(String time);
    }

    /**
     * Marks a TextView as chosen by tagging it with the string "true", tinting it green and
     * putting the timer icon on its left. setCompoundDrawables draws with the drawable's own
     * bounds, so those bounds are first set to its minimum size.
     */
    public void setSelectedTimeTag(TextView textView) {
        textView.setTag("true");
        textView.setTextColor(mContext.getResources().getColor(R.color.primary_green_light));
        Drawable dwLeft = mContext.getResources().getDrawable(R.drawable.ic_timer_info);
        dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
        textView.setCompoundDrawables(dwLeft,null,null,null);
    }
}
