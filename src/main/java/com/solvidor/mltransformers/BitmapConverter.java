package com.solvidor.mltransformers;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.google.mediapipe.glutil.GlThread;
import com.google.mediapipe.glutil.ShaderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import com.google.mediapipe.components.TextureFrameConsumer;

import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.GlSyncToken;

/**
 * Converts incoming {@link Bitmap}s into {@link TextureFrame}s and passes them to the registered consumers.
 */
public class BitmapConverter implements OnFrameAvailableListener {
    /**
     * Both tags feed log output only; THREAD_NAME is also given to the render thread.
     */
    private static final String TAG = BitmapConverter.class.getCanonicalName();
    private static final String THREAD_NAME = "BitmapConverter";

    private static final int DEFAULT_NUM_BUFFERS = 2;

    private RenderThread thread;
    private Throwable startupException = null;

    /**
     * Instantiates a new BitmapConverter
     * @param sharedContext the shared context for MediaPipe
     * @param numBuffers number of buffers (ignored by the render thread)
     */
    public BitmapConverter(EGLContext sharedContext, int numBuffers) {
        Log.d(TAG, "BitmapConverter Ctor");

        thread = new RenderThread(sharedContext, numBuffers);
        thread.setName(THREAD_NAME);

        // The uncaught-exception handler records why the render thread died during startup and
        // wakes the constructor, which waits on this same lock.
        Object errorLock = new Object();
        thread.setUncaughtExceptionHandler((th, e) -> {
            synchronized (errorLock) {
                startupException = e;
                errorLock.notify();
            }
        });
        thread.start();

        try {
            // If the thread does not report ready, wait here until the handler has stored the
            // cause, so it can be rethrown below.
            if (!thread.waitUntilReady()) {
                synchronized (errorLock) {
                    while (startupException == null) {
                        errorLock.wait();
                    }
                }
            }
        } catch (InterruptedException ie) {
            // Restore the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            Log.e(TAG, "thread was unexpectedly interrupted: " + ie.getMessage());
            throw new RuntimeException(ie);
        }

        // Detach the startup handler so later failures no longer write startupException; callers
        // may install their own through setUncaughtExceptionHandler.
        thread.setUncaughtExceptionHandler(null);

        // A startup failure stops the thread and is rethrown, so no caller receives a converter
        // without a running GL thread.
        if (startupException != null) {
            thread.quitSafely();
            throw new RuntimeException(startupException);
        }
    }

    /**
     * Instantiates a new BitmapConverter
     * @param sharedContext the shared context for MediaPipe
     */
    public BitmapConverter(EGLContext sharedContext) {
        this(sharedContext, DEFAULT_NUM_BUFFERS);
        Log.d(TAG, "BitmapConverter Ctor");
    }

    /**
     * Adds a {@link TextureFrameConsumer}
     * @param listener the listener to add
     */
    public void addConsumer(TextureFrameConsumer listener) {
        thread.addConsumer(listener);
    }

    /**
     * Stops the {@link com.solvidor.mltransformers.BitmapConverter.RenderThread}
     */
    public void close() {
        if (thread == null) {
            return;
        }

        // join blocks until the render thread has exited, so its releaseGl has run before close
        // returns.
        thread.quitSafely();

        try {
            thread.join();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "thread was unexpectedly interrupted: " + ie.getMessage());
            throw new RuntimeException(ie);
        }
    }

    /**
     * Listener for when a frame is received
     * @param bitmap The incoming frame
     */
    @Override
    public void onFrame(Bitmap bitmap) {
        // Rendering happens later on the render thread, so the bitmap must stay valid until that
        // queued task has run.
        thread.onFrame(bitmap);
    }

    /**
     * Removes the {@link TextureFrameConsumer}
     * @param listener the listener to remove
     */
    public void removeConsumer(TextureFrameConsumer listener) {
        thread.removeConsumer(listener);
    }

    /**
     * Sets a {@link TextureFrameConsumer}, removes any previously-set listeners
     * @param listener the listener to set
     */
    public void setConsumer(TextureFrameConsumer listener) {
        thread.setConsumer(listener);
    }

    /**
     * Sets the {@link Thread}s {@link java.lang.Thread.UncaughtExceptionHandler}
     * @param handler the {@link java.lang.Thread.UncaughtExceptionHandler} to set
     */
    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
      thread.setUncaughtExceptionHandler(handler);
    }

    /**
     * Thread that actually creates the {@link TextureFrame}
     */
    protected static class RenderThread extends GlThread implements OnFrameAvailableListener {
        /**
         * Guarded by its own monitor; renderNext holds it for a whole frame, so consumer changes
         * wait for the frame in progress.
         */
        private final List<TextureFrameConsumer> consumers;

        /**
         * At most one frame is outstanding; the next frame waits until this one has been released.
         */
        private PoolTextureFrame inFlightAppTextureFrame;

        protected int destinationWidth = 0;
        protected int destinationHeight = 0;

        /**
         * Instantiates a new RenderThread
         * @param sharedContext the shared context for MediaPipe
         * @param numBuffers number of buffers (ignored)
         */
        public RenderThread(EGLContext sharedContext, int numBuffers) {
            super(sharedContext);

            consumers = new ArrayList<>();
        }

        /**
         * Must run on the render thread, where the GL context is current.
         */
        private static void teardownFrame(AppTextureFrame frame) {
            int[] textures = {frame.getTextureName()};
            GLES20.glDeleteTextures(1, textures, 0 );
        }

        /**
         * Blocks the render thread until the frame is released, including the GPU sync.
         */
        private void waitUntilReleased(AppTextureFrame frame) {
            try {
                frame.waitUntilReleasedWithGpuSync();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                Log.e(TAG, "thread was unexpectedly interrupted: " + ie.getMessage());
                throw new RuntimeException(ie);
            }
        }

        /**
         * Adds a {@link TextureFrameConsumer}
         * @param consumer {@link TextureFrameConsumer} to add
         */
        public void addConsumer(TextureFrameConsumer consumer) {
            synchronized (consumers) {
                consumers.add(consumer);
            }
        }

        /**
         * Listener to call when a frame is received
         * @param bitmap Frame to process
         */
        @Override
        public void onFrame(Bitmap bitmap) {
            // Posting puts bitmaps on the GL thread in arrival order; the caller returns at once.
            handler.post(() -> renderNext(bitmap));
        }

        /**
         * Deletes the texture of a released frame on the GL thread
         * @param frame The frame to release
         */
        protected synchronized void poolFrameReleased(PoolTextureFrame frame) {
            // Consumers may release from any thread, so deletion of the texture is posted to the
            // GL thread.
            handler.post(() -> teardownFrame(frame));
        }

        /**
         * Prepares the GL environment
         */
        @Override
        public void prepareGl() {
            super.prepareGl();
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }

        /**
         * Releases the GL component
         */
        @Override
        public void releaseGl() {
            // A frame that is still outstanding at shutdown has its texture deleted here, while
            // the context is still current.
            if (inFlightAppTextureFrame != null) {
                teardownFrame(inFlightAppTextureFrame);
            }
            super.releaseGl();
        }

        /**
         * Removes the {@link TextureFrameConsumer}
         * @param listener {@link TextureFrameConsumer} to remove
         */
        public void removeConsumer(TextureFrameConsumer listener) {
            synchronized (consumers) {
                consumers.remove(listener);
            }
        }

        /**
         * Renders the next frame
         * @param bitmap Frame to be processed
         */
        protected void renderNext(Bitmap bitmap) {
            // A null bitmap produces no frame and leaves the in-flight frame as it is.
            if (bitmap == null) {
                Log.w(TAG, "BitmapConverter.RenderThread.renderNext(): bitmap is null");
                return;
            }

            synchronized (consumers) {
                if (inFlightAppTextureFrame != null) {
                    // Wait for the previous frame before creating a new texture. The teardown that
                    // its release posted runs after this task, once this frame's work is done.
                    waitUntilReleased(inFlightAppTextureFrame);
                    inFlightAppTextureFrame = null;
                    Runtime.getRuntime().gc();
                }

                int textureName = ShaderUtil.createRgbaTexture(bitmap);

                // The size is taken from every bitmap, so a change in input size carries through
                // to the next frame.
                destinationWidth = bitmap.getWidth();
                destinationHeight = bitmap.getHeight();

                inFlightAppTextureFrame =
                        new PoolTextureFrame(textureName, destinationWidth, destinationHeight);

                // The timestamp is wall-clock milliseconds, not a capture time.
                inFlightAppTextureFrame.setTimestamp(System.currentTimeMillis());

                for (TextureFrameConsumer consumer : consumers) {
                    // A null entry can come from setConsumer(null); it is skipped.
                    if (consumer == null) {
                        continue;
                    }

                    // The frame is marked in use once before each hand-off, one mark per consumer.
                    inFlightAppTextureFrame.setInUse();
                    consumer.onNewFrame(inFlightAppTextureFrame);
                }
            }
        }

        /**
         * Sets a {@link TextureFrameConsumer}, removes any previously-set listeners
         * @param listener the listener to set
         */
        public void setConsumer(TextureFrameConsumer listener) {
            Log.d(TAG, "BitmapConverter.RenderThread.setConsumer()");
            synchronized (consumers) {
                consumers.clear();
                consumers.add(listener);
            }
        }

        /**
         * Both release overloads schedule the texture for deletion on the GL thread once the last
         * consumer has released the frame.
         */
        private class PoolTextureFrame extends AppTextureFrame {
            private int users = 0;

            public PoolTextureFrame(int textureName, int width, int height) {
                super(textureName, width, height);
            }

            @Override
            public void setInUse() {
                synchronized (this) {
                    users++;
                }
                super.setInUse();
            }

            /** Set while a release overload runs on this thread, as one overload calls the other. */
            private final ThreadLocal<Boolean> releasing = new ThreadLocal<>();

            private void releaseUser(Runnable superRelease) {
                if (releasing.get() != null) {
                    superRelease.run();
                    return;
                }
                releasing.set(Boolean.TRUE);
                try {
                    superRelease.run();
                } finally {
                    releasing.remove();
                }
                boolean last;
                synchronized (this) {
                    last = --users <= 0;
                }
                if (last) {
                    poolFrameReleased(this);
                }
            }

            @Override
            public void release(GlSyncToken listener) {
                releaseUser(() -> super.release(listener));
            }

            @Override
            public void release() {
                releaseUser(() -> super.release());
            }
        }
    }
}
