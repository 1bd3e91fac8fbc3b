package media;

import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.AudioTimestamp;

/**
 * Helper class for calling methods from {@link android.media.AudioRecord}.
 */
public final class AudioRecordCompat {

    /**
     * Returns the audio session id of the client that owns this configuration. recCfg must be
     * non-null.
     */
    public static int getClientSessionId(AudioRecordingConfiguration recCfg) {
        return recCfg.getClientAudioSessionId();
    }

    /**
     * Equivalent method to {@link AudioRecord#getTimestamp}.
     *
     * @param record the AudioRecord object
     * @param timestamp the timestamp object defined by caller
     * @param timebase the timebase requested
     * @return the result of {@link AudioRecord#getTimestamp}
     */
    public static int getTimestamp(AudioRecord record, AudioTimestamp timestamp, int timebase) {
        // Returns the platform status code unchanged. The caller's timestamp object is filled in
        // place.
        return record.getTimestamp(timestamp, timebase);
    }
}
