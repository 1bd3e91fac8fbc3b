// Stand-in for PRDownloader's PRDownloader (com.mindorks.android:prdownloader, not served by Maven
// Central): downloads a URL into a file over HTTP.
package com.downloader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: starts downloads with the configured timeouts and cancels them. */
public class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static final List<DownloadRequest> running = new ArrayList<>();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    /** A download of url into the file fileName in the folder dirPath. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Stops every download still running; their partial files are deleted and no listener is told. */
    public static void cancelAll() {
        List<DownloadRequest> requests;
        synchronized (running) {
            requests = new ArrayList<>(running);
        }
        for (DownloadRequest request : requests) {
            request.cancel();
        }
    }

    static PRDownloaderConfig getConfig() {
        return config;
    }

    static void started(DownloadRequest request) {
        synchronized (running) {
            running.add(request);
        }
    }

    static void finished(DownloadRequest request) {
        synchronized (running) {
            running.remove(request);
        }
    }
}
