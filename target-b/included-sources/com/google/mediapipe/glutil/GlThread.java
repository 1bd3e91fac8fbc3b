// Stand-in for MediaPipe's GlThread (com.google.mediapipe.glutil): a thread with its own looper on
// which OpenGL work is posted. The stand-in makes no EGL surface (none can be opened here); the
// thread, its handler and the prepareGl/releaseGl hooks run as in the real one.
package com.google.mediapipe.glutil;

import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLContext;

/** Stand-in: a looper thread for GL work, ready once prepareGl has run. */
public class GlThread extends Thread {
    protected Handler handler;
    private Looper looper;
    private boolean ready;

    public GlThread(EGLContext parentContext) {
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            looper = Looper.myLooper();
            handler = new Handler(looper);
        }
        prepareGl();
        synchronized (this) {
            ready = true;
            notifyAll();
        }
        Looper.loop();
        releaseGl();
    }

    /** Waits until the thread has prepared GL; true once it is ready. */
    public synchronized boolean waitUntilReady() throws InterruptedException {
        while (!ready) {
            wait();
        }
        return ready;
    }

    /** Stops the looper once the work already posted is done. */
    public synchronized boolean quitSafely() {
        if (looper == null) {
            return false;
        }
        looper.quitSafely();
        return true;
    }

    public void prepareGl() {
    }

    public void releaseGl() {
    }
}
