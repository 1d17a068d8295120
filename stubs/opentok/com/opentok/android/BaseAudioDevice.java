// Plain stand-in for OpenTok's com.opentok.android.BaseAudioDevice: the output mode routes the
// phone's own audio (speakerphone on or off).
package com.opentok.android;

import android.content.Context;
import android.media.AudioManager;

public class BaseAudioDevice {

    public enum OutputMode { SpeakerPhone, Handset }

    /** The application context of the latest Session. */
    Context context;

    public void setOutputMode(OutputMode mode) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(mode == OutputMode.SpeakerPhone);
        }
    }
}
