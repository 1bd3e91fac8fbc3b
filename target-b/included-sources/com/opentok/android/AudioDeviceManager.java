// Stand-in for OpenTok's AudioDeviceManager (com.opentok.android, Vonage Video SDK).
package com.opentok.android;

/** Stand-in: holds the audio device calls use. */
public class AudioDeviceManager {
    private static final BaseAudioDevice audioDevice = new BaseAudioDevice();

    private AudioDeviceManager() {
    }

    public static BaseAudioDevice getAudioDevice() {
        return audioDevice;
    }
}
