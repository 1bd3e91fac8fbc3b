// Stand-in for the Vonage WebRTC build's EglBase (com.vonage.webrtc). No EGL display can be opened
// here, so the EGL base holds no real context.
package com.vonage.webrtc;

/** Stand-in: an EGL base and its shareable context. */
public interface EglBase {
    int[] CONFIG_PLAIN = {};

    /** A context other EGL users can share. */
    interface Context {
    }

    static EglBase14 createEgl14(int[] configAttributes) {
        return new EglBase14.Impl();
    }

    Context getEglBaseContext();

    void release();
}
