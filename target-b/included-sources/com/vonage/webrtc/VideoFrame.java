// Stand-in for the Vonage WebRTC build's VideoFrame (com.vonage.webrtc): a frame buffer with its
// rotation and time.
package com.vonage.webrtc;

/** Stand-in: a video frame. */
public class VideoFrame {
    /** Frame pixels. */
    public interface Buffer {
        I420Buffer toI420();

        void retain();

        void release();
    }

    /** Pixels in I420 layout. */
    public interface I420Buffer extends Buffer {
    }

    /** Pixels held in an OpenGL texture. */
    public interface TextureBuffer extends Buffer {
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
