/*
 * Shows a drop-down popup listing ten music tracks. Tapping an entry starts that entry's raw
 * resource through the shared MediaPlayUtil player, or stops it if the same entry is already
 * playing, and then closes the popup. Selection is marked on the views themselves: the playing
 * entry gets the tag "true", a green color and a play icon. clearAllTextViewColor resets the mark
 * before each tap is handled, so at most one entry is marked. currentTextView remembers the last
 * entry started, which lets a second tap on it act as stop, and every dismissal is forwarded to
 * the MenuListener if one is set.
 */
package com.eldaren.weclassapp.helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldaren.weclassapp.Manager.BeeAndVibrateManager;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.MediaPlayUtil;

import java.io.IOException;

public class PopupOverFlowHelper extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private TextView entry1;
    private TextView entry2;
    private TextView team3;
    private TextView team4;
    private TextView game5;
    private TextView game6;
    private TextView storm7;
    private TextView storm8;
    private TextView cooperation9;
    private TextView cooperation10;

    /**
     * Holds the last entry whose track was started; it is not cleared on stop, so a later tap on
     * that entry while nothing is playing starts it again.
     */
    private TextView currentTextView;
    private MenuListener menuListener;

    private Context mContext;

    public PopupOverFlowHelper(Context context) {
        mContext = context;

        View contentView = View.inflate(context, R.layout.music_overflow, null);
        setContentView(contentView);
        // Measuring with UNSPECIFIED gives the layout its natural size before it is attached, so
        // the popup width fits the widest entry while the height wraps the content.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        setWidth(contentView.getMeasuredWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        // Being focusable and outside-touchable lets taps outside the popup, and the back key,
        // close it.
        this.setOutsideTouchable(true);

        // Older Android versions ignore outside touches on a PopupWindow that has no background,
        // so this empty drawable is what lets such touches dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());

        this.setAnimationStyle(R.style.AnimTools);

        entry1 = (TextView) contentView.findViewById(R.id.entry1);
        entry2 = (TextView) contentView.findViewById(R.id.entry2);
        team3 = (TextView) contentView.findViewById(R.id.team3);
        team4 = (TextView) contentView.findViewById(R.id.team4);
        game5 = (TextView) contentView.findViewById(R.id.game5);
        game6 = (TextView) contentView.findViewById(R.id.game6);
        storm7 = (TextView) contentView.findViewById(R.id.storm7);
        storm8 = (TextView) contentView.findViewById(R.id.storm8);
        cooperation9 = (TextView) contentView.findViewById(R.id.cooperation9);
        cooperation10 = (TextView) contentView.findViewById(R.id.cooperation10);

        entry1.setOnClickListener(this);
        entry2.setOnClickListener(this);
        team3.setOnClickListener(this);
        team4.setOnClickListener(this);
        game5.setOnClickListener(this);
        game6.setOnClickListener(this);
        storm7.setOnClickListener(this);
        storm8.setOnClickListener(this);
        cooperation9.setOnClickListener(this);
        cooperation10.setOnClickListener(this);

        // Registering here once makes onDismiss run for every way the window closes, whether by a
        // tap, the toggle or an outside touch.
        this.setOnDismissListener(this);
    }

    /**
     * Returns the new state: true when this call showed the popup and false when it dismissed it.
     * getDimension converts spacing_10 to pixels, and that value is truncated to int and used for
     * both the x and the y offset from the anchor.
     */
    public boolean showOrHideOverflow(View parent) {
        float off = mContext.getResources().getDimension(R.dimen.spacing_10);

        boolean wasShowing = this.isShowing();
        if (!wasShowing) {
            showAsDropDown(parent, (int) off, (int) off, Gravity.TOP | Gravity.RIGHT);
        } else {
            this.dismiss();
        }

        return !wasShowing;
    }


    @Override
    public void onClick(View view) {
        // This runs before the switch so that the previously highlighted entry is reset whichever
        // entry was tapped, which keeps a single entry highlighted.
        clearAllTextViewColor();
        AssetFileDescriptor file = null;

        switch (view.getId()) {
            case R.id.entry1:
                file = mContext.getResources().openRawResourceFd(R.raw.entry1);
                // For example, tapping entry1 plays it and turns it green, and tapping entry1
                // again while it plays takes this branch and leaves it stopped and grey. Tapping
                // team3 instead starts team3 and highlights it, with entry1 already reset above.
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == entry1) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    // currentTextView is set before play so that the next tap can compare against
                    // it; each of the following cases repeats this pattern with its own raw
                    // resource and view.
                    currentTextView = entry1;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(entry1);
                }
                break;
            case R.id.entry2:
                file = mContext.getResources().openRawResourceFd(R.raw.entry2);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == entry2) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = entry2;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(entry2);
                }
                break;
            case R.id.team3:
                file = mContext.getResources().openRawResourceFd(R.raw.team3);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == team3) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = team3;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(team3);
                }
                break;
            case R.id.team4:
                file = mContext.getResources().openRawResourceFd(R.raw.team4);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == team4) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = team4;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(team4);
                }
                break;
            case R.id.game5:
                file = mContext.getResources().openRawResourceFd(R.raw.game5);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == game5) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = game5;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(game5);
                }
                break;
            case R.id.game6:
                file = mContext.getResources().openRawResourceFd(R.raw.game6);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == game6) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = game6;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(game6);
                }
                break;
            case R.id.storm7:
                file = mContext.getResources().openRawResourceFd(R.raw.storm7);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == storm7) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = storm7;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(storm7);
                }
                break;
            case R.id.storm8:
                file = mContext.getResources().openRawResourceFd(R.raw.storm8);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == storm8) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = storm8;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(storm8);
                }
                break;
            case R.id.cooperation9:
                file = mContext.getResources().openRawResourceFd(R.raw.cooperation9);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == cooperation9) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = cooperation9;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(cooperation9);
                }
                break;
            case R.id.cooperation10:
                file = mContext.getResources().openRawResourceFd(R.raw.cooperation10);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == cooperation10) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                } else {
                    currentTextView = cooperation10;
                    MediaPlayUtil.getInstance().play(file);
                    setSelectedMusicTag(cooperation10);
                }
                break;
            default:
                break;
        }
        // A stop tap hands the opened track to nobody: it is closed here (play closes its own).
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The popup closes after every tap, including a tap on an id the switch does not handle,
        // and onDismiss then notifies the listener.
        dismiss();
    }

    private BeeAndVibrateManager.PlayerCompleteListener playerCompleteListener = new BeeAndVibrateManager.PlayerCompleteListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d("BeeAndVibrateManager", "play complete");
        }
    };

    /**
     * Replaces any earlier listener; passing null stops dismissal notifications.
     */
    public void setOnMenuClickListener(MenuListener listener) {
        menuListener = listener;
    }

    @Override
    public void onDismiss() {
        // With no listener set, a dismissal only closes the window.
        if (menuListener != null) {
            menuListener.onDismiss();
        }
    }

    /**
     * Sets the "true" tag that clearAllTextViewColor searches for. setBounds is required because
     * setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing for a drawable
     * whose bounds are empty.
     */
    private void setSelectedMusicTag(TextView textView) {
        // 设置标签
        textView.setTag("true");
        // 设置字体样式等
        textView.setTextColor(mContext.getResources().getColor(R.color.primary_green_light));
        // 显示播放中图标
        Drawable dwLeft = mContext.getResources().getDrawable(R.drawable.ic_play_arrow_black_18dp);
        dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());

        textView.setCompoundDrawables(dwLeft, null, null, null);
    }

    /**
     * Resets only the first entry tagged "true" in the fixed order below; because onClick calls
     * this before any setSelectedMusicTag, no more than one entry carries the tag. Tags are
     * compared through toString, so only the string "true" counts as selected, and the reset sets
     * the tag to "false", the text to grey and removes the icon.
     */
    private void clearAllTextViewColor() {
        TextView selectedTextView = null;

        if (entry1.getTag() != null && entry1.getTag().toString().equals("true")) {
            selectedTextView = entry1;
        } else if (entry2.getTag() != null && entry2.getTag().toString().equals("true")) {
            selectedTextView = entry2;
        } else if (team3.getTag() != null && team3.getTag().toString().equals("true")) {
            selectedTextView = team3;
        } else if (team4.getTag() != null && team4.getTag().toString().equals("true")) {
            selectedTextView = team4;
        } else if (game5.getTag() != null && game5.getTag().toString().equals("true")) {
            selectedTextView = game5;
        } else if (game6.getTag() != null && game6.getTag().toString().equals("true")) {
            selectedTextView = game6;
        } else if (storm7.getTag() != null && storm7.getTag().toString().equals("true")) {
            selectedTextView = storm7;
        } else if (storm8.getTag() != null && storm8.getTag().toString().equals("true")) {
            selectedTextView = storm8;
        } else if (cooperation9.getTag() != null && cooperation9.getTag().toString().equals("true")) {
            selectedTextView = cooperation9;
        } else if (cooperation10.getTag() != null && cooperation10.getTag().toString().equals("true")) {
            selectedTextView = cooperation10;
        }
        //====清除上一次选择的字体样式
        if (selectedTextView != null) {
            selectedTextView.setCompoundDrawables(null, null, null, null);
            // 设置标签
            selectedTextView.setTag("false");
            // 设置字体样式等
            selectedTextView.setTextColor(Color.GRAY);
        }
    }

    public interface MenuListener {
        void onLabelClick(View view);

        void onAddStdPostil(View view);

        void onMandatoryClick(View view);

        void onShareClick(View view);

        /**
         * This popup's onDismiss invokes it after each close.
         */
        void onDismiss();
    }

}
