package media;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;

import java.util.concurrent.Executor;

/**
 * Helper class for registering {@link AudioManager.AudioRecordingCallback} instances on an {@link AudioRecord}.
 */
public final class AudioRecordingCallbackCompat {

    /**
     * Calls {@code AudioRecord#registerAudioRecordingCallback}.
     *
     * @param searchRecord the target of the registration
     * @param executor given Executor for auto-run the callback
     * @param cb the callback to react on
     */
    public static void registerRecordingCallback(AudioRecord searchRecord, Executor executor, AudioManager.AudioRecordingCallback cb) {
        // cb runs on executor, not on the registering thread. Keep the same cb instance, because
        // unregistering needs it.
        searchRecord.registerAudioRecordingCallback(executor, cb);
    }

    /**
     * Calls {@code AudioRecord#unregisterAudioRecordingCallback}.
     *
     * @param searchRecord the target of unregistration
     * @param cb the callback to be unregistered
     */
    public static void unregisterRecordingCallback(AudioRecord searchRecord, AudioManager.AudioRecordingCallback cb) {
        // Pass the instance that was registered; a different but equal-looking callback is not
        // removed.
        searchRecord.unregisterAudioRecordingCallback(cb);
    }

    /**
     * Calls {@link AudioRecordingConfiguration#isClientSilenced()}.
     *
     * @param arg the RecordingConfiguration obtained from AudioManager
     * @return true if the client is silenced
     */
    public static boolean isClientSilenced(AudioRecordingConfiguration arg) {
        // Reads the silenced state straight from the configuration; nothing is cached.
        return arg.isClientSilenced();
    }
}
