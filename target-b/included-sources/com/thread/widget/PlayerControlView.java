package com.thread.widget;

import android.content.Context;
import android.widget.MediaController;

/**
 * Playback controls (play, pause, seek bar) for an instruction video: the caller hands
 * getMediaControllerWrapper() to its VideoView and calls onPrepared once the video can play, which
 * shows the controls.
 */
public class PlayerControlView {

    private final MediaController mediaController;

    public PlayerControlView(Context context) {
        mediaController = new MediaController(context);
    }

    public MediaController getMediaControllerWrapper() {
        return mediaController;
    }

    public void onPrepared() {
        mediaController.show();
    }
}
