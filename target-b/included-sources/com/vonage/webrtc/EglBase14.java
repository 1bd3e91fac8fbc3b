// Stand-in for the Vonage WebRTC build's EglBase14 (com.vonage.webrtc), the EGL 1.4 flavour.
package com.vonage.webrtc;

import android.opengl.EGLContext;

/** Stand-in: an EGL 1.4 base whose context gives its raw EGLContext (none here). */
public interface EglBase14 extends EglBase {
    /** An EGL 1.4 context. */
    interface Context extends EglBase.Context {
        EGLContext getRawContext();
    }

    @Override
    Context getEglBaseContext();

    /** The stand-in base: no EGL context is made, so the raw context is null. */
    class Impl implements EglBase14 {
        @Override
        public Context getEglBaseContext() {
            return () -> null;
        }

        @Override
        public void release() {
        }
    }
}
