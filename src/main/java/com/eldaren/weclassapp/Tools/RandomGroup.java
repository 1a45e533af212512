/*
 * Shows a panel inside the given FrameLayout that picks one group at random. Turning the toggle on
 * starts a self-repeating 100 ms tick that cycles group names through the text view. Turning it
 * off draws the final index, shows that group and stops the ticks. The group list is fixed at
 * construction, and with a null or empty list the toggle is disabled, which keeps the draw off an
 * empty list. A RandomGroupListener, when set, hears each toggle change and the back tap, and
 * receives the drawn index when a roll stops.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.R;
import com.slmyldz.random.Randoms;

import java.util.ArrayList;

public class RandomGroup extends BaseTool implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private Context mContext;
    private ArrayList<Group> groups = new ArrayList<>();
    private View view_random_group;
    private ImageView back_main;
    private TextView groupInfo;
    private ToggleButton startRandom;
    private RandomGroupListener randomGroupListener;
    /**
     * Index of the most recent draw, set each time the toggle turns off.
     */
    private int finalRandomPos;
    /**
     * Tick period in milliseconds. It is used both for the first delay after the toggle turns on
     * and for each repeat, so about ten names show per second.
     */
    private int TIME = 100;
    /**
     * Next index the tick will show, kept in 0..size-1 by the wrap in refreshGroupDialog.
     */
    private int groupPosition = 0;
    private Handler handlerGroup = new Handler();
    private Runnable runnableGroup = new Runnable() {
        @Override
        public void run() {
            // Re-posting before refreshing keeps the chain going even when refreshGroupDialog
            // throws, because the exception is caught below. Only removeCallbacks ends it.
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
    public RandomGroup(Context context, FrameLayout parentView,
                       ArrayList<Group> groups, int kclassRecId) {
        super(parentView);
        if (view_random_group == null) {
            mContext = context;
            this.groups = groups;
            this.kclassRecId = kclassRecId;
            view_random_group = View.inflate(context, R.layout.layout_random_group1, null);
            back_main = view_random_group.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);
            startRandom = view_random_group.findViewById(R.id.startRandom);
            groupInfo = view_random_group.findViewById(R.id.groupInfo);
            // The toggle is enabled only for a non-empty list, which keeps the draw in
            // onCheckedChanged from running with size 0 through the UI.
            if (groups != null && groups.size() != 0){
                startRandom.setEnabled(true);
                groupInfo.setText("点击开始按钮随机抽取小组");
                startRandom.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                startRandom.setEnabled(false);
                groupInfo.setText("当前没有小组！");
            }
            startRandom.setOnCheckedChangeListener(this);
            // The screen's end takes the panel off its window: the ticks end with it.
            view_random_group.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handlerGroup.removeCallbacks(runnableGroup);
                }
            });
            view_random_group.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_random_group.setVisibility(View.VISIBLE);
            parentView.addView(view_random_group);
        } else {
            view_random_group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_main:
                // Hides this panel, restores the content view, then tells the listener.
                setRandomGroupViewVisible(View.GONE);
                setContentViewVisible();
                if (randomGroupListener != null) {
                    randomGroupListener.onBackMain();
                }
                break;
        }
    }

    public void setRandomGroupViewVisible(int viewVisible){
        if (view_random_group != null){
            view_random_group.setVisibility(viewVisible);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (randomGroupListener != null) {
                randomGroupListener.onBtnChecked();
            }
            // Back is disabled while rolling, because only turning the toggle off (or the panel
            // leaving its window) removes the pending ticks.
            handlerGroup.postDelayed(runnableGroup, TIME);
            startRandom.setBackground(mContext.getDrawable(R.drawable.btn_round_pressed));
            back_main.setEnabled(false);
        } else {
            // Bounds passed are 0 and size-1. The drawn index does not depend on the name the
            // ticks last showed, so the display may jump to another group.
            int  finalPosition = Randoms.Integer(0, groups.size()-1);
            finalRandomPos = finalPosition;
            startRandom.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
            if (randomGroupListener != null) {
                randomGroupListener.onBtnUnchecked(finalPosition);
            }
            // The final name is set before the ticks are removed. This callback and the ticks run
            // on the same looper, so no pending tick can replace the name once this method
            // returns.
            refreshGroupDialogWithPosition(finalPosition);
            if (handlerGroup != null) {
                handlerGroup.removeCallbacks(runnableGroup);
            }
            back_main.setEnabled(true);
        }
    }

    public void setRandomGroupListener(RandomGroupListener listener) {
        this.randomGroupListener = listener;
    }

    /**
     * onBtnUnchecked receives the drawn index into the groups list given to the constructor.
     */
    public interface RandomGroupListener {
        void onBackMain();

        void onBtnChecked();

        void onBtnUnchecked(int position);
    }

    /**
     * With 3 groups and groupPosition 2, this shows groups[2] and then sets groupPosition to
     * (2+1)%3 = 0. The modulo on read also keeps the index in range.
     */
    private void refreshGroupDialog(){
        if (groups != null && groups.size() > 0) {
            Group group = groups.get(groupPosition % groups.size());
            groupInfo.setText(group.getName());
            groupPosition = (groupPosition + 1) % groups.size();
        } else {
            groupInfo.setText("当前没有小组！");
        }
    }

    /**
     * position comes from the draw and must be a valid index into groups.
     */
    private void refreshGroupDialogWithPosition(int position){
        Group group = groups.get(position);
        groupInfo.setText(group.getName());
    }
}
