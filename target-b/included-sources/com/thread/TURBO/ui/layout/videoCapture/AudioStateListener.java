package com.thread.TURBO.ui.layout.videoCapture;

/**
 * Told by a recording list when playback of one recording starts or stops, so the screen can
 * hold back a new recording while something plays.
 */
public interface AudioStateListener {

    /**
     * @param page      position of the recording in the list
     * @param allowBack true when the recording starts playing, false when it stops
     */
    void onPlaybackStateChanged(int page, boolean allowBack);
}
