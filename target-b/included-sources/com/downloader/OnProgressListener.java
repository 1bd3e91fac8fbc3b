// Stand-in for PRDownloader's OnProgressListener (com.mindorks.android:prdownloader).
package com.downloader;

/** Stand-in: told the bytes downloaded so far. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
