// Stand-in for OpenTok's BaseAudioDevice (com.opentok.android, Vonage Video SDK): the audio device
// calls play through.
package com.opentok.android;

/** Stand-in: an audio device whose output goes to the handset or the speaker. */
public class BaseAudioDevice {
    /** Where call audio is played. */
    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    private OutputMode outputMode = OutputMode.SpeakerPhone;

    public boolean setOutputMode(OutputMode mode) {
        this.outputMode = mode;
        return true;
    }
}
