// Stand-in for IndicatorSeekBar's OnSeekChangeListener in the maker's own UI library
// (com.thread.threadexternallibraries, not published), written from the app's calls.
package com.thread.threadexternallibraries.widget;

/** Stand-in: told when the user starts moving the thumb, moves it, and lets it go. */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
