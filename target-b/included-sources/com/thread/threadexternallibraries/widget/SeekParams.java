// Stand-in for IndicatorSeekBar's SeekParams in the maker's own UI library
// (com.thread.threadexternallibraries, not published), written from the app's calls.
package com.thread.threadexternallibraries.widget;

/** Stand-in: the state of a seek as reported to onSeeking. */
public class SeekParams {
    /** The progress, rounded to a whole number. */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
