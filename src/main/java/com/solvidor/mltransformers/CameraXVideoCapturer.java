/*
 * Bridges a CameraX preview into WebRTC video frames. The camera renders into the SurfaceTexture
 * of a SurfaceTextureHelper, which turns each texture update into a VideoFrame for onFrame, and
 * onFrame forwards it to videoCapturerListener. A State field enforces the lifecycle: startCamera
 * runs only from CREATED or STOPPED, stopCamera only from STARTED, and dispose stops a started
 * camera first and then releases the texture resources exactly once.
 */
package com.solvidor.mltransformers;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.Size;

import com.google.mediapipe.components.CameraHelper;
import com.google.mediapipe.components.CameraXPreviewHelper;
import com.vonage.webrtc.EglBase;
import com.vonage.webrtc.SurfaceTextureHelper;
import com.vonage.webrtc.VideoFrame;
import com.vonage.webrtc.VideoSink;

public class CameraXVideoCapturer extends VideoCapturer implements
        CameraHelper.OnCameraStartedListener, VideoSink  {
    private static final String LOGTAG = CameraXVideoCapturer.class.getCanonicalName();

    /**
     * Lifecycle position; startCamera, stopCamera and dispose each check it and log and return
     * when called in the wrong state.
     */
    private State state;

    private CameraXPreviewHelper cameraXPreviewHelper;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Starts as the helper's own texture, which startCamera hands to CameraX; onCameraStarted
     * overwrites it with the texture CameraX reports, and dispose releases whichever one is
     * stored.
     */
    private SurfaceTexture surfaceTexture;

    private EglBase.Context sharedContext;

    private enum State {
        CREATED,
        STARTED,
        STOPPED,
        DISPOSED,
    }

    public CameraXVideoCapturer(EglBase.Context sharedContext) {
        Log.d(LOGTAG, "Ctor");

        this.sharedContext = sharedContext;

        cameraXPreviewHelper = new CameraXPreviewHelper();
        // The helper owns the texture the camera draws into and turns its updates into
        // VideoFrames, using sharedContext so those textures can be read in that context.
        surfaceTextureHelper = SurfaceTextureHelper.create(
                LOGTAG, this.sharedContext);
        surfaceTexture = surfaceTextureHelper.getSurfaceTexture();

        state = State.CREATED;
    }

    public void dispose() {
        Log.d(LOGTAG, "dispose");

        // Stopping moves state to STOPPED, so the release below still runs for a capturer that was
        // started.
        if(state == State.STARTED) {
            stopCamera();
        }
        if(state == State.DISPOSED) {
            Log.e(LOGTAG, "Wrong current state (disposed");
            return;
        }

        surfaceTexture.release();
        surfaceTextureHelper.dispose();

        surfaceTextureHelper = null;
        surfaceTexture = null;

        cameraXPreviewHelper = null;

        state = State.DISPOSED;
    }

    @Override
    public void onCameraStarted(SurfaceTexture surfaceTexture) {
        Log.d(LOGTAG, "onCameraStarted");

        // Keeps the texture CameraX actually renders into, so dispose releases that one.
        this.surfaceTexture = surfaceTexture;

        if(videoCapturerListener == null) {
            return;
        }
        videoCapturerListener.onCameraStarted();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // With no listener, frames are dropped here and nothing retains them.
        if(videoCapturerListener == null) {
            return;
        }
        videoCapturerListener.onFrameCaptured(frame);
    }

    @Override
    public void startCamera(Activity activity, CameraFacing cameraFacing, int width, int height,
                            int frameRate) {
        Log.d(LOGTAG, "startCamera");

        if(state == State.STARTED || state == State.DISPOSED) {
            Log.e(LOGTAG, "Wrong current state (either started or disposed");
            return;
        }

        // Sets the texture's buffer size before listening, so delivered frames have the requested
        // width and height.
        surfaceTextureHelper.setTextureSize(width, height);
        surfaceTextureHelper.startListening(this);

        // Any value other than FRONT, including null, selects the back camera.
        CameraHelper.CameraFacing facing = (cameraFacing == CameraFacing.FRONT) ?
                CameraHelper.CameraFacing.FRONT : CameraHelper.CameraFacing.BACK;

        cameraXPreviewHelper.setOnCameraStartedListener(this);
        cameraXPreviewHelper.startCamera(activity, facing, surfaceTexture,
                new Size(width, height), frameRate);

        state = State.STARTED;
    }

    @Override
    public void stopCamera() {
        Log.d(LOGTAG, "stopCamera");

        if(state == State.CREATED || state == State.STOPPED || state == State.DISPOSED) {
            Log.e(LOGTAG, "Wrong current state (either created or stopped or disposed");
            return;
        }

        // Frames stop reaching onFrame before the listener hears onCameraStopped and before the
        // camera closes.
        surfaceTextureHelper.stopListening();

        if(videoCapturerListener != null) {
            videoCapturerListener.onCameraStopped();
        }
        cameraXPreviewHelper.closeCamera();

        // STOPPED lets startCamera run again on the same helpers.
        state = State.STOPPED;
    }
}
