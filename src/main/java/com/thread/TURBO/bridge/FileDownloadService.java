/*
 * Writes an already fetched HTTP response body to a file on an RxJava io thread and, if the
 * request asks, extracts it as a ZIP into a folder and may then delete the archive. A caller
 * builds a DownloadRequest, passes it with a DownloadCallback and the ResponseBody to
 * FileDownloader.create, and calls start once. Percentages are posted to the main thread as bytes
 * arrive, and completion or any thrown exception reaches the callback on the main thread through
 * observeOn.
 */
package com.thread.TURBO.bridge;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Saves a downloaded study asset archive to a file and, when asked, unzips it into a folder,
 * reporting start, progress, completion and failure to a DownloadCallback on the main thread.
 */
public class FileDownloadService {

    /**
     * Receives the stages of one download; every method is called on the main thread.
     */
    public interface DownloadCallback {
        void onDownloadStarted();

        void onDownloadProgress(int progress);

        void onDownloadCompleted();

        void onDownloadFailed();
    }

    /**
     * Where an archive fetched from url is saved, and whether and where it is unzipped.
     */
    public static class DownloadRequest {
        private final String url;
        private final String filePath;
        /**
         * Defaults to false; when true, unzipPath must be set, since saveAndUnzip builds a File
         * from it.
         */
        private boolean unzip;
        /**
         * Acts only when unzip is true; a plain download keeps its file.
         */
        private boolean deleteAfterUnzip;
        private String unzipPath;

        public DownloadRequest(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public void setUnzip(boolean unzip) {
            this.unzip = unzip;
        }

        public void setDeleteAfterUnzip(boolean deleteAfterUnzip) {
            this.deleteAfterUnzip = deleteAfterUnzip;
        }

        public void setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
        }
    }

    /**
     * Writes the body of one request on a background thread.
     */
    public static class FileDownloader {
        private final DownloadRequest request;
        private final DownloadCallback callback;
        private final ResponseBody body;

        private FileDownloader(DownloadRequest request, DownloadCallback callback, ResponseBody body) {
            this.request = request;
            this.callback = callback;
            this.body = body;
        }

        public static FileDownloader create(DownloadRequest request, DownloadCallback callback, ResponseBody body) {
            return new FileDownloader(request, callback, body);
        }

        public void start(Context context) {
            // Runs synchronously on the calling thread, before the background work is subscribed.
            callback.onDownloadStarted();
            // Any IOException from saveAndUnzip, including a rejected ZIP entry, ends in
            // onDownloadFailed instead of onDownloadCompleted.
            Completable.fromAction(this::saveAndUnzip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback::onDownloadCompleted, throwable -> callback.onDownloadFailed());
        }

        private void saveAndUnzip() throws IOException {
            File file = new File(request.filePath);
            File parent = file.getParentFile();
            if (parent != null) {
                // A folder that cannot be made shows up as the exception from opening the file
                // below.
                parent.mkdirs();
            }
            // contentLength is -1 when the length is unknown, and the total > 0 check then skips
            // every progress report.
            long total = body.contentLength();
            long written = 0;
            int lastProgress = -1;
            try (InputStream in = body.byteStream();
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (total > 0) {
                        // Computed in long so large files do not overflow; after 16384 of 20000
                        // bytes this gives 1638400 / 20000 = 81.
                        int progress = (int) (written * 100 / total);
                        // Only a changed percentage is posted, so at most 101 progress calls reach
                        // the main thread per download.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            AndroidSchedulers.mainThread().scheduleDirect(() -> callback.onDownloadProgress(progress));
                        }
                    }
                }
            }
            // Runs after the try block has closed and flushed the file, so the archive is complete
            // on disk.
            if (request.unzip) {
                unzip(file, new File(request.unzipPath));
                if (request.deleteAfterUnzip) {
                    file.delete();
                }
            }
        }

        private static void unzip(File zipFile, File targetDir) throws IOException {
            targetDir.mkdirs();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(targetDir, entry.getName());
                    // Canonical paths resolve "..", so an entry named ../x lands outside targetDir
                    // and fails the whole extraction; the separator suffix keeps a sibling folder
                    // such as target2 from matching target.
                    String dirPath = targetDir.getCanonicalPath();
                    String targetPath = target.getCanonicalPath();
                    if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
                        throw new IOException("Entry outside target folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        File dir = target.getParentFile();
                        if (dir != null) {
                            dir.mkdirs();
                        }
                        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                            int read;
                            // Returns -1 at the end of the current entry, not of the archive, so
                            // this loop copies one file.
                            while ((read = zip.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                    }
                    zip.closeEntry();
                }
            }
        }
    }
}
