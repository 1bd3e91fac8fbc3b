// Stand-in for MediaPipe's CameraXPreviewHelper (com.google.mediapipe.components), which shows a
// CameraX preview in a SurfaceTexture. There is no camera here: starting reports the camera
// started on the given texture, which no image ever fills.
package com.google.mediapipe.components;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

/** Stand-in: starts and closes the preview camera. */
public class CameraXPreviewHelper extends CameraHelper {
    private boolean started;

    public CameraXPreviewHelper() {
    }

    public void startCamera(Activity activity, CameraFacing cameraFacing, SurfaceTexture surfaceTexture,
            Size targetSize, int frameRate) {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && onCameraStartedListener != null) {
                onCameraStartedListener.onCameraStarted(surfaceTexture);
            }
        });
    }

    public void closeCamera() {
        started = false;
    }
}
