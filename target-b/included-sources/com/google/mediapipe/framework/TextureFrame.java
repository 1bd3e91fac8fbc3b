// Stand-in for MediaPipe's TextureFrame (com.google.mediapipe.framework).
package com.google.mediapipe.framework;

/** Stand-in: a frame held in an OpenGL texture, released by its consumer when done. */
public interface TextureFrame {
    int getTextureName();

    void release();

    void release(GlSyncToken syncToken);
}
