/*
 * Wraps the PRDownloader library. Construction initializes the library with 30-second read and
 * connect timeouts, and download() starts one request. The library's start, progress, completion
 * and error events are forwarded to listeners the caller supplies. Start and progress listeners
 * are optional fields set through chaining setters, while the completion callback is passed with
 * each download.
 */
package app.services

import android.content.Context
import com.downloader.Progress

class FileDownloader(context: Context) {
    interface DownloadCallback {
        fun onComplete()
        fun onError(errorMessage: String)
    }

    interface StartListener {
        fun onStart()
    }

    interface ProgressListener {
        fun onProgress(i: Int)
    }

    /**
     * Runs on every construction, so each new instance initializes the library again with the
     * given context.
     */
    init {
        com.downloader.PRDownloader.initialize(
            context, com.downloader.PRDownloaderConfig
                .newBuilder()
                .setReadTimeout(30000) // 30 seconds
                .setConnectTimeout(30000)
                .build()
        )
    }

    /**
     * Read when each event fires rather than when download() is called, so a listener set after
     * starting a download still receives later events.
     */
    private var progressListener: ProgressListener? = null
    private var startListener: StartListener? = null

    private fun notifyStart(fileDownloader: FileDownloader) {
        if (fileDownloader.startListener != null) {
            fileDownloader.startListener!!.onStart()
        }
    }

    private fun notifyProgress(
        fileDownloader: FileDownloader,
        progress: Progress
    ) {
        // Multiplies before dividing so integer math keeps precision: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        val progressPercent = (progress
            .currentBytes * 100 / progress
            .totalBytes).toInt()
        if (fileDownloader.progressListener != null) {
            fileDownloader.progressListener!!.onProgress(progressPercent)
        }
    }

    fun cancelAll() {
        com.downloader.PRDownloader.cancelAll()
    }

    fun download(
        url: String,
        dirPath: String,
        fileName: String,
        onDownloadListener: DownloadCallback
    ): FileDownloader {
        val fileDownloader = this
        val downloadRequest = com.downloader.PRDownloader.download(url, dirPath, fileName)
            .build()
            .setOnStartOrResumeListener {
                notifyStart(fileDownloader)
            }
            .setOnProgressListener { progress: Progress ->
                notifyProgress(fileDownloader, progress)
            }

        downloadRequest.start(object : DownloadListenerAdapter(onDownloadListener) {})
        return this
    }

    fun setProgressListener(progressListener: ProgressListener?): FileDownloader {
        this.progressListener = progressListener
        return this
    }

    fun setStartListener(startListener: StartListener?): FileDownloader {
        this.startListener = startListener
        return this
    }

    private open class DownloadListenerAdapter internal constructor(
        private val downloadCallback: DownloadCallback
    ) : com.downloader.OnDownloadListener {
        override fun onDownloadComplete() {
            downloadCallback.onComplete()
        }

        override fun onError(error: com.downloader.Error) {
            // Falls back to a fixed message when the error carries no server message, so onError
            // always receives a non-null string.
            downloadCallback.onError(error.getServerErrorMessage() ?: "Download failed")
        }
    }
}
