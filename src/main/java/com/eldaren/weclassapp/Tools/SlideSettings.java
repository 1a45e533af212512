/*
 * Shows a settings panel in the given FrameLayout, where a radio group chooses whether the
 * previous-slide and next-slide floating buttons sit on the left or the right. Each choice sets
 * the gravity of both buttons' FrameLayout.LayoutParams and saves the side through
 * MyApplication.saveUserSettings, with true meaning right. On construction the saved side is read
 * back and its radio is checked. That runs the same handler, so the buttons move to the saved side
 * at once.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.github.clans.fab.FloatingActionButton;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;

public class SlideSettings extends BaseTool implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context mContext;
    private View view_settings;
    private RadioGroup control_position;
    private RadioButton control_left, control_right;
    private ImageView back_main;
    /**
     * These are the buttons moved by the side choice. Their parent must be a FrameLayout, since
     * onCheckedChanged casts their layout params to FrameLayout.LayoutParams.
     */
    FloatingActionButton mBtnPreSlide, mBtnNextSlide;
    private SlideSettingsListener slideSettingsListener;

    public SlideSettings(Context context, FrameLayout parentView,
                         FloatingActionButton btnPreSlide, FloatingActionButton btnNextSlide) {
        super(parentView);
        if (view_settings == null) {
            mContext = context;
            mBtnPreSlide = btnPreSlide;
            mBtnNextSlide = btnNextSlide;
            view_settings = View.inflate(context, R.layout.layout_slide_settings, null);
            back_main = view_settings.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);
            control_position = view_settings.findViewById(R.id.control_position);
            // Registered before the saved choice is checked below, so that check fires
            // onCheckedChanged and applies the side to the buttons. It also writes the same value
            // back.
            control_position.setOnCheckedChangeListener(this);
            control_left = view_settings.findViewById(R.id.control_left);
            control_right = view_settings.findViewById(R.id.control_right);
            // The stored boolean is true for right, matching what onCheckedChanged saves.
            boolean isRight = MyApplication.getUserSettings(mContext);
            if (isRight) {
                control_right.setChecked(true);
            } else {
                control_left.setChecked(true);
            }
            view_settings.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_settings.setVisibility(View.VISIBLE);
            parentView.addView(view_settings);
        } else {
            view_settings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_main:
                // Back only hides this panel and restores the content view. The settings listener
                // is not called here.
                setSettingsViewVisible(View.GONE);
                setContentViewVisible();
                break;
        }
    }

    public void setSettingsViewVisible(int viewVisible){
        if (view_settings != null){
            view_settings.setVisibility(viewVisible);
        }
    }

    public void setSlideSettingsListener(SlideSettingsListener listener) {
        this.slideSettingsListener = listener;
    }

    public interface SlideSettingsListener {
        void onControlTime(String controlTime);

        void onCancelTime();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Assigning gravity replaces the whole value, including any vertical part the params held.
        // setLayoutParams then makes each button lay out again.
        if (control_left.getId() == checkedId){
            FrameLayout.LayoutParams pre_btn = (FrameLayout.LayoutParams) mBtnPreSlide.getLayoutParams();
            pre_btn.gravity = Gravity.LEFT;
            mBtnPreSlide.setLayoutParams(pre_btn);
            FrameLayout.LayoutParams next_btn = (FrameLayout.LayoutParams) mBtnNextSlide.getLayoutParams();
            next_btn.gravity = Gravity.LEFT;
            mBtnNextSlide.setLayoutParams(next_btn);
            // Saved after both buttons are moved, with false standing for left.
            MyApplication.saveUserSettings(mContext, false);
        } else if (control_right.getId() == checkedId){
            FrameLayout.LayoutParams pre_btn = (FrameLayout.LayoutParams) mBtnPreSlide.getLayoutParams();
            pre_btn.gravity = Gravity.RIGHT;
            mBtnPreSlide.setLayoutParams(pre_btn);
            FrameLayout.LayoutParams next_btn = (FrameLayout.LayoutParams) mBtnNextSlide.getLayoutParams();
            next_btn.gravity = Gravity.RIGHT;
            mBtnNextSlide.setLayoutParams(next_btn);
            MyApplication.saveUserSettings(mContext, true);
        }
    }
}
