/*
 * Shows a panel of ten tracks inside the host frame and plays the chosen raw audio resource
 * through the shared MediaPlayUtil player. The constructor inflates the layout, wires the back
 * arrow and the ten row containers to onClick, and only then adds the panel to the frame. Each row
 * click first clears the marked row, then either stops playback when the same row is tapped while
 * its track plays, or starts the tapped track and marks its title with the tag "true", a green
 * colour and a play icon. Starts and stops are reported to an optional MusicPlayListener, and
 * stopAllMusic lets the host end playback from outside the panel.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.MediaPlayUtil;

import java.io.IOException;

/**
 * 音乐播放类（10首）
 */
public class MusicPlay extends BaseTool implements View.OnClickListener{

    private static MusicPlay musicPlay = null;

    /**
     * Root of the inflated music layout: every title, row and the back arrow are looked up inside
     * it, and setMusicViewVisible shows or hides the whole panel through it.
     */
    private View view_music;

    /**
     * Source of every resource the panel reads: the raw tracks, the highlight and grey colours,
     * and the play icon.
     */
    private Context mContext;

    private ImageView back_main;

    /**
     * Title views of the ten rows. The visible text is the name handed to onStartMusic, and the
     * string tag ("true" or "false") marks the playing row; clearAllTextViewColor scans them in
     * this declared order.
     */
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
     * Optional receiver of start and stop events; while it is null, stopMusic and startMusic do
     * nothing.
     */
    private MusicPlayListener musicPlayListener;

    /**
     * Clickable rows wrapping the titles. Their ids are what onClick switches on, so a tap
     * anywhere on a row selects its track, not just a tap on the text.
     */
    private LinearLayout entry1_container;
    private LinearLayout entry2_container;
    private LinearLayout team3_container;
    private LinearLayout team4_container;
    private LinearLayout game5_container;
    private LinearLayout game6_container;
    private LinearLayout storm7_container;
    private LinearLayout storm8_container;
    private LinearLayout cooperation9_container;
    private LinearLayout cooperation10_container;

    /**
     * Title of the track last started. Together with isPlaying it decides whether a row tap stops
     * or plays: a tap on a different row, or on the same row after its track has ended, plays. It
     * is not reset on stop, so only isPlaying distinguishes a finished track.
     */
    private TextView currentTextView;

    /**
     * Builds the panel: inflation, view lookup and listener wiring all happen before addView, so
     * the panel enters the frame already responding to taps.
     */
    public MusicPlay(Context mContext, FrameLayout frameLayout) {
        super(frameLayout);

        if (musicPlay == null) {
            this.mContext = mContext;

            // Inflated without a parent, so nothing is attached until frameLayout.addView at the
            // end of this branch.
            view_music = View.inflate(mContext, R.layout.layout_music, null);
            view_music.setVisibility(View.VISIBLE);
            back_main = (ImageView) view_music.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);

            entry1 = (TextView) view_music.findViewById(R.id.entry1);
            entry2 = (TextView) view_music.findViewById(R.id.entry2);
            team3 = (TextView) view_music.findViewById(R.id.team3);
            team4 = (TextView) view_music.findViewById(R.id.team4);
            game5 = (TextView) view_music.findViewById(R.id.game5);
            game6 = (TextView) view_music.findViewById(R.id.game6);
            storm7 = (TextView) view_music.findViewById(R.id.storm7);
            storm8 = (TextView) view_music.findViewById(R.id.storm8);
            cooperation9 = (TextView) view_music.findViewById(R.id.cooperation9);
            cooperation10 = (TextView) view_music.findViewById(R.id.cooperation10);

            entry1_container = (LinearLayout) view_music.findViewById(R.id.entry1_container);
            entry2_container = (LinearLayout) view_music.findViewById(R.id.entry2_container);
            team3_container = (LinearLayout) view_music.findViewById(R.id.team3_container);
            team4_container = (LinearLayout) view_music.findViewById(R.id.team4_container);
            game5_container = (LinearLayout) view_music.findViewById(R.id.game5_container);
            game6_container = (LinearLayout) view_music.findViewById(R.id.game6_container);
            storm7_container = (LinearLayout) view_music.findViewById(R.id.storm7_container);
            storm8_container = (LinearLayout) view_music.findViewById(R.id.storm8_container);
            cooperation9_container = (LinearLayout) view_music.findViewById(R.id.cooperation9_container);
            cooperation10_container = (LinearLayout) view_music.findViewById(R.id.cooperation10_container);

            // Listeners go on the containers rather than the title TextViews, which is why onClick
            // matches container ids (plus back_main) and never a title id.
            entry1_container.setOnClickListener(this);
            entry2_container.setOnClickListener(this);
            team3_container.setOnClickListener(this);
            team4_container.setOnClickListener(this);
            game5_container.setOnClickListener(this);
            game6_container.setOnClickListener(this);
            storm7_container.setOnClickListener(this);
            storm8_container.setOnClickListener(this);
            cooperation9_container.setOnClickListener(this);
            cooperation10_container.setOnClickListener(this);

            frameLayout.addView(view_music);
        } else {

            view_music.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the back arrow and the ten rows. The marked row is cleared first on every click, so
     * after a stop no row is marked and after a play only the new one is. The back arrow also
     * loses the mark but does not call the player, so a playing track keeps playing while the main
     * view is shown.
     */
    @Override
    public void onClick(View v) {
        clearAllTextViewColor();
        // Stays null for the back arrow and any other id, which skips the close at the end of the
        // method.
        AssetFileDescriptor assetFileDescriptor = null;
        switch (v.getId()) {
            case R.id.back_main:
                //隐藏音乐界面
                setMusicViewVisible(View.GONE);
                //显示主界面
                setContentViewVisible();

                break;
            case R.id.entry1_container:
                // The raw resource is opened before the branch; only the play branch hands the
                // descriptor on, and the end of onClick closes it.
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.entry1);
                // Example: entry1 playing and entry1 tapped stops it and sends onStopMusic. entry1
                // playing and entry2 tapped goes to the else branch, which hands entry2's
                // descriptor to play without a separate stop call from here.
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == entry1) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    // Recorded before play so the next tap on this same row is recognised as a
                    // stop while the track runs.
                    currentTextView = entry1;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    // The mark is set after play is requested, and the listener receives the row's
                    // visible title as the track name.
                    setSelectedMusicTag(entry1);
                    startMusic(entry1.getText().toString());
                }
                break;
            // Each remaining case repeats the entry1 pattern with its own raw resource, title view
            // and container id; a new track needs all three plus a branch in
            // clearAllTextViewColor.
            case R.id.entry2_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.entry2);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == entry2) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = entry2;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(entry2);
                    startMusic(entry2.getText().toString());
                }
                break;
            case R.id.team3_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.team3);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == team3) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = team3;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(team3);
                    startMusic(team3.getText().toString());
                }
                break;
            case R.id.team4_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.team4);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == team4) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = team4;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(team4);
                    startMusic(team4.getText().toString());
                }
                break;
            case R.id.game5_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.game5);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == game5) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = game5;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(game5);
                    startMusic(game5.getText().toString());
                }
                break;
            case R.id.game6_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.game6);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == game6) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = game6;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(game6);
                    startMusic(game6.getText().toString());
                }
                break;
            case R.id.storm7_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.storm7);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == storm7) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = storm7;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(storm7);
                    startMusic(storm7.getText().toString());
                }
                break;
            case R.id.storm8_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.storm8);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == storm8) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = storm8;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(storm8);
                    startMusic(storm8.getText().toString());
                }
                break;
            case R.id.cooperation9_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.cooperation9);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == cooperation9) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = cooperation9;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(cooperation9);
                    startMusic(cooperation9.getText().toString());
                }
                break;
            case R.id.cooperation10_container:
                assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.cooperation10);
                if (MediaPlayUtil.getInstance().isPlaying() && currentTextView == cooperation10) {
                    MediaPlayUtil.getInstance().stop();
                    clearAllTextViewColor();
                    stopMusic();
                } else {
                    currentTextView = cooperation10;
                    MediaPlayUtil.getInstance().play(assetFileDescriptor);
                    setSelectedMusicTag(cooperation10);
                    startMusic(cooperation10.getText().toString());
                }
                break;
            default:
                break;
        }
        // A stop tap hands the opened track to nobody: it is closed here (play closes its own).
        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                // A failed close is only logged; the stop or play has already been requested by
                // then.
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks a title as the playing one. The string tag "true" is what clearAllTextViewColor
     * searches for; the green colour and the left play icon are the visible sign of it.
     */
    public void setSelectedMusicTag(TextView textView) {
        //设置正在播放的音乐TextView的tag
        textView.setTag("true");
        textView.setTextColor(mContext.getResources().getColor(R.color.primary_green_light));
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.ic_play_arrow_black_18dp);
        // 设置图像显示的边界大小
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        // setCompoundDrawables draws with the drawable's current bounds, so the setBounds call
        // above must come first or the icon would have empty bounds and not appear.
        textView.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Finds the first title whose tag equals "true", checking entry1 through cooperation10, and
     * resets only that one: icon removed, tag set to "false", grey text. Titles with a null tag,
     * rows not yet played, are passed over. One reset per call matches onClick marking a single
     * row at a time.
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

        // With no marked row, as on the first click or right after a stop, nothing changes.
        if (selectedTextView != null) {
            selectedTextView.setCompoundDrawables(null, null, null, null);
            selectedTextView.setTag("false");
            selectedTextView.setTextColor(mContext.getResources().getColor(R.color.primary_gray));
        }
    }

    /**
     * Sent after the player has been stopped, both by a same-row tap and by stopAllMusic.
     */
    private void stopMusic() {
        if (musicPlayListener != null) {
            musicPlayListener.onStopMusic();
        }
    }

    /**
     * Sent after play was requested, with the title text of the row that started.
     */
    private void startMusic(String musicName) {
        if (musicPlayListener != null) {
            musicPlayListener.onStartMusic(musicName);
        }
    }

    /**
     * Acts only while the player reports playing; called when idle it neither clears the mark nor
     * sends onStopMusic. currentTextView is left as it was.
     */
    public void stopAllMusic() {
        if (MediaPlayUtil.getInstance().isPlaying()) {
            MediaPlayUtil.getInstance().stop();
            clearAllTextViewColor();
            stopMusic();
        }
    }

    public void setMusicPlayListener(MusicPlayListener musicPlayListener) {
        this.musicPlayListener = musicPlayListener;
    }

    /**
     * Implemented by the host to follow playback: a title on each start, a bare callback on each
     * stop.
     */
    public interface MusicPlayListener {
        void onStartMusic(String musicName);
        void onStopMusic();
    }

    /**
     * Accepts View.VISIBLE, INVISIBLE or GONE; the null check covers a panel that was never
     * inflated.
     */
    public void setMusicViewVisible(int viewVisible) {
        if (view_music != null) {
            view_music.setVisibility(viewVisible);
        }
    }
}
