package com.eldaren.weclassapp.Utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one raw track at a time (classroom music, the countdown clock) through a single
 * MediaPlayer; a new track stops the one before.
 */
public class MediaPlayUtil {
    private static final String TAG = "MediaPlayUtil";
    private static MediaPlayUtil mInstance;

    private MediaPlayer mMediaPlayer;

    public static synchronized MediaPlayUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MediaPlayUtil();
        }
        return mInstance;
    }

    /** Plays the track once. */
    public void play(AssetFileDescriptor afd) {
        start(afd, false);
    }

    /** Plays the clock sound over and over until stop() is called. */
    public void playClock(AssetFileDescriptor afd) {
        start(afd, true);
    }

    public void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** False before any track, after stop() and once a track has played to its end. */
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    private void start(AssetFileDescriptor afd, boolean looping) {
        stop();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setLooping(looping);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't play the track", e);
            mMediaPlayer.release();
            mMediaPlayer = null;
        } finally {
            try {
                afd.close();
            } catch (IOException ignored) {
            }
        }
    }
}
