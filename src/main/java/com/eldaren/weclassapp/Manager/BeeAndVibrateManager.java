package com.eldaren.weclassapp.Manager;

import android.media.MediaPlayer;

public class BeeAndVibrateManager {

    /** Told when a sound has played to its end. */
    public interface PlayerCompleteListener {
        void onCompletion(MediaPlayer mp);
    }
}
