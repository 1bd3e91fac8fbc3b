package com.thread.TURBO.start;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stands in for the device's microphone behind the framework's MediaRecorder (registered in
 * robolectric.properties): a started recording writes a short 3GP clip (its file-type box and some
 * silence) to the file the app named, as a phone's recorder writes as it records.
 */
@Implements(MediaRecorder.class)
public class MicrophoneRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void start() {
        super.start();
        if (getOutputPath() == null) return;
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 2, 0, '3', 'g', 'p', '4', 'i', 's', 'o', 'm'});
            out.write(new byte[4000]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
