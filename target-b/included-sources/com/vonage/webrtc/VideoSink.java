// Stand-in for the Vonage WebRTC build's VideoSink (com.vonage.webrtc).
package com.vonage.webrtc;

/** Stand-in: receives video frames. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
