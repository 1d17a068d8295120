package com.jalnelix.hotline.mCallScreens;

import android.content.Context;
import android.media.MediaPlayer;

import com.jalnelix.hotline.R;

/**
 * The caller's progress tone: R.raw.cima, looping from playProgressTone until stopProgressTone.
 */
public class AudioPlayer {
    private final Context mContext;
    private MediaPlayer mProgressTone;

    public AudioPlayer(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public void playProgressTone() {
        stopProgressTone();
        mProgressTone = MediaPlayer.create(mContext, R.raw.cima);
        // create returns null when the tone cannot be prepared; the call goes on without it.
        if (mProgressTone != null) {
            mProgressTone.setLooping(true);
            mProgressTone.start();
        }
    }

    public void stopProgressTone() {
        if (mProgressTone != null) {
            mProgressTone.stop();
            mProgressTone.release();
            mProgressTone = null;
        }
    }
}
