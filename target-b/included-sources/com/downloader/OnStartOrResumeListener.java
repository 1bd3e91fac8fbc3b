// Stand-in for PRDownloader's OnStartOrResumeListener (com.mindorks.android:prdownloader).
package com.downloader;

/** Stand-in: told when a download starts. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
