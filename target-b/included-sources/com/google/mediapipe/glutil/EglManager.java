// Stand-in for MediaPipe's EglManager (com.google.mediapipe.glutil), which makes an EGL context
// sharing with a parent context. No EGL display can be opened here, so there is no context.
package com.google.mediapipe.glutil;

import javax.microedition.khronos.egl.EGLContext;

/** Stand-in: an EGL manager with no context of its own. */
public class EglManager {
    private final Object parentContext;

    public EglManager(Object parentContext) {
        this.parentContext = parentContext;
    }

    /** No EGL context is made, so null. */
    public EGLContext getContext() {
        return null;
    }

    /** No native context is made, so 0. */
    public long getNativeContext() {
        return 0L;
    }
}
