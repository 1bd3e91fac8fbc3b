// Stand-in for MediaPipe's FrameProcessor (com.google.mediapipe.components), which runs a MediaPipe
// graph (an ML model) on each frame. No graph can run here: each frame is released unprocessed and
// nothing is drawn to the video output surface.
package com.google.mediapipe.components;

import android.content.Context;

import com.google.mediapipe.framework.SurfaceOutput;
import com.google.mediapipe.framework.TextureFrame;

/** Stand-in: a graph runner that takes frames and hands each straight back. */
public class FrameProcessor implements TextureFrameConsumer {
    /** Told of errors raised while the graph runs. */
    public interface ErrorListener {
        void onError(RuntimeException error);
    }

    private final SurfaceOutput videoSurfaceOutput = new SurfaceOutput();
    private ErrorListener asynchronousErrorListener;

    public FrameProcessor(String graphName, Context context, long parentNativeContext,
            String inputStream, String outputStream) {
    }

    public void setAsynchronousErrorListener(ErrorListener listener) {
        asynchronousErrorListener = listener;
    }

    public SurfaceOutput getVideoSurfaceOutput() {
        return videoSurfaceOutput;
    }

    @Override
    public void onNewFrame(TextureFrame frame) {
        frame.release();
    }

    public void close() {
    }
}
