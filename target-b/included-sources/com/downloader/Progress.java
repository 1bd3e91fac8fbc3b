// Stand-in for PRDownloader's Progress (com.mindorks.android:prdownloader).
package com.downloader;

/** Stand-in: bytes downloaded so far and the total (-1 when the server gives no length). */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
