// Plain stand-in for OpenTok's com.opentok.android.AudioDeviceManager: one audio device per process.
package com.opentok.android;

public class AudioDeviceManager {

    private static final BaseAudioDevice AUDIO_DEVICE = new BaseAudioDevice();

    public static BaseAudioDevice getAudioDevice() {
        return AUDIO_DEVICE;
    }
}
