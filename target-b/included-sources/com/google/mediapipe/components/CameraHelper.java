// Stand-in for MediaPipe's CameraHelper (com.google.mediapipe.components; MediaPipe's Android
// libraries are not served by Maven Central).
package com.google.mediapipe.components;

import android.graphics.SurfaceTexture;

/** Stand-in: base of the camera helpers, with the camera-started listener and camera facing. */
public abstract class CameraHelper {
    /** Told when the camera starts filling its SurfaceTexture. */
    public interface OnCameraStartedListener {
        void onCameraStarted(SurfaceTexture surfaceTexture);
    }

    /** Which camera to open. */
    public enum CameraFacing {
        FRONT,
        BACK
    }

    protected OnCameraStartedListener onCameraStartedListener;

    public void setOnCameraStartedListener(OnCameraStartedListener listener) {
        onCameraStartedListener = listener;
    }
}
