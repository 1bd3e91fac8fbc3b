/*
 * Polls the e-sign status endpoint on the main-thread handler behind a progress dialog and reports
 * a Boolean result. checkDocumentStatus posts the first poll at once. Each response or error
 * reposts the same Runnable after pollIntervalMs, until the order is COMPLETED. The shared
 * pollCount ends the run with false on the twelfth poll.
 */
package com.thread.TURBO.ui.layout

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.ESignAuthBody
import com.thread.TURBO.model.ESignStatusAPIResponseModel
import com.thread.TURBO.utils.Util
import org.talberia.backbone.utils.ObservableUtils
import kotlin.reflect.KFunction1

class DocumentProcessStatus(private val context: Context, private val authBody: ESignAuthBody) {

    /**
     * Holds the current poll Runnable, which the response handlers repost or cancel; only
     * schedulePoll sets it.
     */
    var pollTask: Runnable? = null
        private set
    private var pollCount: Int = 0
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * 15 000 ms between polls, so 12 polls span at least 165 seconds.
     */
    val pollIntervalMs: Int = 15 * 1000

    fun checkDocumentStatus(callback: KFunction1<Boolean, Unit>) {
        Util.showProgressDialog(context, Sydalio.getString(context.resources, R.string.esign_please_wait_processing), false)
        this.schedulePoll(ProgressDismissListener(callback))
    }

    // Requests the status and gives up once the poll counter reaches 11.
    private fun pollOnce(listener: StatusListener) {
        makeStatusRequest(listener)

        // The check comes after the request is sent, so the twelfth poll (count 11) still sends a
        // request. Its response then sees a count of 12 and is dropped.
        if (pollCount == 11) {
            handler.removeCallbacks(pollTask!!)
            listener.onFinished(false)
        }
        pollCount++
    }

    private fun schedulePoll(listener: StatusListener) {
        val task = Runnable { pollOnce(listener) }
        pollTask = task
        handler.postDelayed(task, 0)
    }

    private fun makeStatusRequest(listener: StatusListener) {
        MainApp.storageComponents.getApiClient().fetchESignStatus(authBody)
                .compose(ObservableUtils.applyDefault<ESignStatusAPIResponseModel>())
                .subscribe({ response -> onStatusResponse(response, listener) }, {
                    // A failed request is retried after the same interval instead of ending the
                    // polling.
                    if (pollCount <= 11) handler.postDelayed(pollTask!!, pollIntervalMs.toLong())
                })
    }

    private fun onStatusResponse(response: ESignStatusAPIResponseModel, listener: StatusListener) {
        if (pollCount > 11) return
        if (response.statusCode == 200 && response.data!!.orderStatus!! == "COMPLETED") {
            handler.removeCallbacks(pollTask!!)
            listener.onFinished(true)
        } else {
            handler.postDelayed(pollTask!!, pollIntervalMs.toLong())
        }
    }

    interface StatusListener {

        fun onFinished(success: Boolean)
    }

    private class ProgressDismissListener(private val callback: KFunction1<Boolean, Unit>) : StatusListener {

        override fun onFinished(success: Boolean) {
            Util.hideProgressDialog()
            this.callback.invoke(success)
        }
    }
}
