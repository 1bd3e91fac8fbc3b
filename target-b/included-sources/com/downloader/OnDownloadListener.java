// Stand-in for PRDownloader's OnDownloadListener (com.mindorks.android:prdownloader).
package com.downloader;

/** Stand-in: told when a download completes or fails. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
