package media;

import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Helper class for creating a {@link MediaMuxer}.
 */
public final class MediaMuxerCompat {

    /**
     * Equivalent of calling {@code MediaMuxer(FileDescriptor, int)}.
     *
     * @param fd the file descriptor to write the output to
     * @param format One of the output format defined in {@link MediaMuxer.OutputFormat}
     * @return the MediaMuxer object created
     * @throws IOException if unable to create muxer
     */
    public static MediaMuxer createMuxer(FileDescriptor fd, int format) throws IOException {
        // Construction failures surface as IOException, and no muxer is returned. The muxer writes
        // through fd.
        MediaMuxer muxer = new MediaMuxer(fd, format);
        return muxer;
    }
}
