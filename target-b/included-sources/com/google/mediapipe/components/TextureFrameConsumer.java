// Stand-in for MediaPipe's TextureFrameConsumer (com.google.mediapipe.components).
package com.google.mediapipe.components;

import com.google.mediapipe.framework.TextureFrame;

/** Stand-in: takes texture frames; it must release each one when done. */
public interface TextureFrameConsumer {
    void onNewFrame(TextureFrame frame);
}
