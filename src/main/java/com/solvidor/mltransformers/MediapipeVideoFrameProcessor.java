/*
 * Feeds raw pixel buffers from native code through a MediaPipe graph and returns the results as
 * WebRTC I420 frames. init builds an EGL context, a FrameProcessor for the named graph, a
 * BitmapConverter that turns Bitmaps into textures for the graph's input stream, and a
 * SurfaceTextureHelper whose Surface receives the graph's output stream. processFrameBuffer copies
 * each buffer into a Bitmap and hands it to the converter. The output sink then converts the
 * rendered texture to I420, passes it to the callback and clears the busy flag so the next buffer
 * is accepted. init must run before processFrameBuffer, and close undoes init so that init can run
 * again.
 */
package com.solvidor.mltransformers;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.util.Log;
import android.view.Surface;

import com.google.mediapipe.framework.AndroidAssetUtil;
import com.google.mediapipe.glutil.EglManager;
import com.vonage.webrtc.CalledByNative;
import com.vonage.webrtc.ContextUtils;
import com.vonage.webrtc.EglBase;
import com.vonage.webrtc.EglBase14;
import com.vonage.webrtc.SurfaceTextureHelper;
import com.vonage.webrtc.VideoFrame;
import com.vonage.webrtc.VideoSink;
import com.vonage.webrtc.YuvConverter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import com.google.mediapipe.components.FrameProcessor;

/**
 * Runs raw frame buffers through a MediaPipe graph and hands the transformed frames back
 * through a {@link Callback}.
 */
public class MediapipeVideoFrameProcessor {
    private static final String LOGTAG = MediapipeVideoFrameProcessor.class.getCanonicalName();

    /**
     * Passed to setFlipY on the graph's surface output in init, so the rendered output is flipped
     * vertically.
     */
    private static final boolean FLIP_FRAMES_VERTICALLY = true;

    /**
     * Passed to BitmapConverter, whose render thread does not use it.
     */
    private static final int NUM_BUFFERS = 2;

    /**
     * Both names must match the stream names declared in the graph loaded by init.
     */
    private static final String INPUT_STREAM = "input_video";
    private static final String OUTPUT_STREAM = "output_video";

    public interface Callback {
        void onVideoFrameTransformed(VideoFrame videoFrame);
    }

    @CalledByNative
    public static Callback createMediapipeVideoFrameProcessorCallback(long nativeOnVideoFrameTransformed) {
        Log.d(LOGTAG, "MediapipeVideoFrameProcessor.createMediapipeVideoFrameProcessorCallback()");
        // Each transformed frame goes back to native code through nativeOnVideoFrameTransformed,
        // carrying the same handle that created this callback.
        return (videoFrame) -> nativeOnVideoFrameTransformed(nativeOnVideoFrameTransformed, videoFrame);
    }

    private static native void nativeOnVideoFrameTransformed(long nativeOnVideoFrameTransformed, VideoFrame videoFrame);

    private Callback callback;
    private boolean initialized = false;

    private EglBase14 eglBase;
    private Context context;
    private EglManager eglManager;
    private FrameProcessor frameProcessor;
    private SurfaceTextureHelper videoSurfaceOutputSurfaceTextureHelper;
    private Surface surface;

    private BitmapConverter converter;
    /**
     * Kept after the hand-off because the render thread reads it asynchronously; the next accepted
     * call to processFrameBuffer recycles it.
     */
    private Bitmap inFlightBitmap;

    private static final int NUM_PERMITS = 1;
    /**
     * One permit. The output sink holds it while converting and delivering a frame, so native code
     * calling AcquireTransformedFrame waits until no delivery is in progress.
     */
    private Semaphore inFlightVideoFrameSemaphore;

    private int width = 0;
    private int height = 0;
    /**
     * -1 means no rotation has been seen yet, so the first frame with any other rotation pushes
     * its value to the helper.
     */
    private int rotation = -1;

    /**
     * Written by processFrameBuffer on the caller's thread and by the output sink on the helper's
     * thread; volatile makes each write visible to the other thread.
     */
    private volatile boolean frameProcessorBusy = false;

    public MediapipeVideoFrameProcessor() {
        Log.d(LOGTAG, "MediapipeVideoFrameProcessor()");
    }

    @CalledByNative
    public void AcquireTransformedFrame() {
        try {
            inFlightVideoFrameSemaphore.acquire();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    @CalledByNative
    public void ReleaseTransformedFrame() {
        inFlightVideoFrameSemaphore.release();
    }

    @CalledByNative
    public void close() {
        Log.d(LOGTAG, "close()");

        if(!initialized) {
            Log.w(LOGTAG, "close(): Not initialized");
            return;
        }

        // Output delivery stops before teardown. The converter's render thread is joined before
        // the graph closes, and eglManager is released before the eglBase whose raw context it
        // wraps.
        videoSurfaceOutputSurfaceTextureHelper.stopListening();
        videoSurfaceOutputSurfaceTextureHelper.dispose();
        converter.close();
        frameProcessor.close();
        surface.release();
        surface = null;

        eglManager.release();
        eglManager = null;

        eglBase.release();

        videoSurfaceOutputSurfaceTextureHelper = null;
        eglBase = null;

        // Reset so that after a new init the first frame pushes size and rotation to the new
        // helper again.
        width = 0;
        height = 0;
        rotation = -1;
        frameProcessorBusy = false;
        initialized = false;
    }

    @CalledByNative
    public void init(Callback callback, String binaryGraphName) {
        Log.d(LOGTAG, "init()");

        if(initialized) {
            Log.w(LOGTAG, "init(): Already initialized");
            return;
        }

        this.callback = callback;

        context = ContextUtils.getApplicationContext();

        // MediaPipe loads the graph and its assets through the native asset manager, so this has
        // to happen before the FrameProcessor is created.
        AndroidAssetUtil.initializeNativeAssetManager(context);

        eglBase = EglBase.createEgl14(EglBase.CONFIG_PLAIN);
        EGLContext rawContext = eglBase.getEglBaseContext().getRawContext();
        // EglManager is built on the same raw context as eglBase, so the graph's GL context shares
        // textures with the output helper.
        eglManager = new EglManager(rawContext);

        frameProcessor =
                new FrameProcessor(
                        binaryGraphName,
                        context,
                        eglManager.getNativeContext(),
                        INPUT_STREAM,
                        OUTPUT_STREAM);
        Log.d(LOGTAG, "FrameProcessor created for graph:");
        Log.d(LOGTAG, binaryGraphName);

        frameProcessor.setAsynchronousErrorListener(
                new FrameProcessor.ErrorListener() {
                    @Override
                    public void onError(RuntimeException e) {
                        Log.e(LOGTAG, "FrameProcessor.AsynchronousErrorListener.onError(): " + e.toString());
                    }
                });
        Log.d(LOGTAG, "FrameProcessor error listener set");

        // The constructor blocks until its render thread is ready, or throws if the thread failed
        // during startup.
        converter = new BitmapConverter(eglManager.getContext(), NUM_BUFFERS);
        Log.d(LOGTAG, "TextureFrameProducer created");

        // setConsumer clears any earlier consumers, so each bitmap texture goes only to the
        // graph's input stream.
        converter.setConsumer(frameProcessor);
        Log.d(LOGTAG, "TextureFrameProducer sets FrameProcessor as its consumer");

        // Of the buffer callbacks, only onDestroyBuffer acts, and it requests a garbage
        // collection.
        videoSurfaceOutputSurfaceTextureHelper = SurfaceTextureHelper.create(
                "SurfaceTextureHelper", eglBase.getEglBaseContext(), false,
                new YuvConverter(), new SurfaceTextureHelper.FrameRefMonitor() {
                    @Override
                    public void onNewBuffer(VideoFrame.TextureBuffer textureBuffer) {

                    }

                    @Override
                    public void onDestroyBuffer(VideoFrame.TextureBuffer textureBuffer) {
                        Runtime.getRuntime().gc();
                    }

                    @Override
                    public void onRetainBuffer(VideoFrame.TextureBuffer textureBuffer) {

                    }

                    @Override
                    public void onReleaseBuffer(VideoFrame.TextureBuffer textureBuffer) {

                    }
                });

        // The graph's output is drawn into this Surface, and each draw arrives as a frame at the
        // sink below.
        surface = new Surface(videoSurfaceOutputSurfaceTextureHelper.getSurfaceTexture());

        videoSurfaceOutputSurfaceTextureHelper.startListening(
                new VideoSink() {
                    @Override
                    public void onFrame(VideoFrame frame) {

                        AcquireTransformedFrame();

                        if(MediapipeVideoFrameProcessor.this.callback == null) {
                            return;
                        }

                        // toI420 copies the texture into CPU memory. The retain here and the
                        // release after the callback bracket its use inside the new VideoFrame.
                        VideoFrame.Buffer frameBufferI420 = frame.getBuffer().toI420();
                        frameBufferI420.retain();

                        // Uses the rotation recorded from the last accepted input, not a rotation
                        // carried by the output frame.
                        MediapipeVideoFrameProcessor.this.callback.onVideoFrameTransformed(
                                new VideoFrame(frameBufferI420, rotation, frame.getTimestampNs()));

                        frameBufferI420.release();
                        Runtime.getRuntime().gc();

                        // Clearing the flag lets processFrameBuffer accept the next buffer; only
                        // then is the permit returned.
                        frameProcessorBusy = false;
                        ReleaseTransformedFrame();
                    }
                });

        frameProcessor.getVideoSurfaceOutput().setFlipY(FLIP_FRAMES_VERTICALLY);
        frameProcessor.getVideoSurfaceOutput().setSurface(surface);

        inFlightVideoFrameSemaphore = new Semaphore(NUM_PERMITS);

        initialized = true;
    }

    /**
     * Copies the provided pixel buffer into a Bitmap and feeds it into the graph.
     * Frames arriving while the previous one is still being processed are dropped.
     *
     * @param videoFrame the pixel buffer to process.
     * @param length number of bytes of the buffer to use.
     * @param width frame width.
     * @param height frame height.
     * @param rotation frame rotation.
     */
    @CalledByNative
    void processFrameBuffer(byte[] videoFrame, int length, int width, int height, int rotation) {
        if(!initialized) {
            Log.w(LOGTAG, "processFrameBuffer(): Not initialized");
            return;
        }

        if(videoFrame == null) {
            Log.w(LOGTAG, "processFrameBuffer(): videoFrame is null");
            return;
        }

        // Frames are dropped while one is in the graph. For example, with input every 33 ms and a
        // graph taking 50 ms, frame 0 is accepted, the frame at 33 ms is dropped and the frame at
        // 66 ms is accepted.
        if(frameProcessorBusy) {
          return;
        }

        // The output texture follows the input size, so output frames match the input dimensions.
        if(this.width != width || this.height != height) {
            this.width = width;
            this.height = height;

            videoSurfaceOutputSurfaceTextureHelper.setTextureSize(width, height);
            Log.d(LOGTAG, "processFrameBuffer(): texture is " + this.width + "x" + this.height);
        }

        if(this.rotation != rotation) {
            this.rotation = rotation;

            videoSurfaceOutputSurfaceTextureHelper.setFrameRotation(rotation);
            Log.d(LOGTAG, "processFrameBuffer(): rotation is " + this.rotation);
        }

        // Reaching this point means the busy flag was clear, so the previous bitmap's frame has
        // already come out of the graph and the bitmap can be recycled.
        if(inFlightBitmap != null) {
            inFlightBitmap.recycle();
            inFlightBitmap = null;
            Runtime.getRuntime().gc();
        }

        // ARGB_8888 uses 4 bytes per pixel, so a 640x480 frame needs 1,228,800 bytes.
        // copyPixelsFromBuffer throws if fewer than that many remain between position 0 and
        // length.
        inFlightBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);

        // The raw bytes are copied straight into the ARGB_8888 bitmap.
        ByteBuffer frameBuffer = ByteBuffer.wrap(videoFrame, 0, length);

        ((Buffer) frameBuffer).rewind();
        inFlightBitmap.copyPixelsFromBuffer(frameBuffer);
        // Set before the hand-off and cleared by the output sink once the transformed frame has
        // arrived.
        frameProcessorBusy = true;
        // Only posts the bitmap to the converter's render thread and returns at once; the result
        // arrives later at the output sink.
        converter.onFrame(inFlightBitmap);
    }
}
