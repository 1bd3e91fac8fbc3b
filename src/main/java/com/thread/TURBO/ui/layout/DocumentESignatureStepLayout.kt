/*
 * Runs a web-based e-signature step inside a step flow: initialize marks the hosting
 * DocumentsActivity as busy, copies cookies for the signing URL, and loads that URL in a WebView
 * only when its query carries a non-empty task_id. A custom WebViewClient parses the query of each
 * navigated URL. When state matches the expected literal and code is non-empty, the code is
 * treated as a task status and passed to handleStatus. A completed task leads to
 * checkDocumentProcessStatus, whose Boolean result reaches moveToNextActivity to advance the step
 * or report failure. Failure dialogs lead to isBackEventConsumed, which clears the busy flag and
 * saves the step with ACTION_PREV.
 */
package com.thread.TURBO.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.sydalio.android.Sydalio
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.ESignAuthBody
import com.thread.TURBO.ui.DocumentsActivity

import base.LoadingView

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.ui.views.LocalWebView

class DocumentESignatureStepLayout : RelativeLayout, StepLayout, LoadingView {

    var mContext: Context?
    private var webView: WebView? = null
    private var stepCallbacks: StepCallbacks? = null
    private var stepResult: StepResult<*>? = null
    private var step: DocumentESignatureStep? = null
    /**
     * Once set, later redirects are ignored, so handleStatus runs at most once per layout.
     */
    private var authSucceeded: Boolean = false
    /**
     * Read from the signing URL's task_id parameter and later sent as orderTaskId.
     */
    private var taskId: String? = null
    /**
     * Stays null until initialize inflates the layout, and showLoading and hideLoading dereference
     * it with !!, so neither may run before initialize.
     */
    var mProgressBar: View? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.mContext = context
    }

    constructor(context: Context) : super(context) {
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.mContext = context
    }

    override fun getLayout(): View {
        return this
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initialize(step: Step, result: StepResult<*>?) {

        // Only one signing session runs at a time. A repeated initialize returns here while
        // sendingDocument is set; a successful auth callback or going back clears it.
        if ((context as DocumentsActivity).sendingDocument)
            return
        (context as DocumentsActivity).sendingDocument = true
        // Both casts here and the DocumentsActivity casts above throw ClassCastException if the
        // step or host is of another type.
        this.step = step as DocumentESignatureStep
        // Without a prior result, a fresh StepResult wraps this step.
        this.stepResult = result ?: StepResult<Step>(step)
        val signingUrl: String? = this.step!!.getSigningUrl()

        LayoutInflater.from(context).inflate(R.layout.layout_document_e_signature, this, true)
        mProgressBar = findViewById(R.id.progress)

        webView = findViewById(R.id.webview)
        webView?.settings?.javaScriptEnabled = true
        showLoading()

        val cookieSyncManager: CookieSyncManager =
            CookieSyncManager.createInstance(context)
        val cookieManager: CookieManager =
            CookieManager.getInstance()
        // Existing cookies are removed, then each semicolon-separated piece that getCookie returns
        // for the signing URL is set again; pieces keep their leading space, so "a=1; b=2" yields
        // "a=1" and " b=2".
        cookieManager.removeAllCookie()
        cookieManager.setAcceptCookie(true)
        // A null signing URL throws here, before any failure dialog can be shown.
        for (cookie in getCookiesArray(cookieManager, signingUrl!!) ?: emptyArray()) {
            cookieManager.setCookie(signingUrl, cookie)
        }
        cookieSyncManager.sync()
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                hideLoading()
            }

            override fun shouldOverrideUrlLoading(
                webView: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                hideLoading()
                // A null request becomes the string "null", which has no '?', so the map is empty
                // and nothing is handled.
                val params: MutableMap<String, String> = parseUrlParams(request?.url.toString())
                if (params.isNotEmpty() && !authSucceeded) {
                    when {
                        (params["state"].isNullOrEmpty() || params["code"].isNullOrEmpty() || params["state"] != "signicatAuthentication") -> {
                            when {
                                (params["error"].isNullOrEmpty()) -> {
                                    // No error reported; nothing to do.
                                }
                                else -> {
                                    (findViewById<View>(R.id.webview) as LocalWebView).visibility =
                                        View.GONE
                                    // An error parameter hides the WebView and offers only the way
                                    // back through isBackEventConsumed.
                                    val to = Sydalio.getString(context, R.string.esign_failed_status)
                                    showConfirmationDialog(to) { isBackEventConsumed() }
                                }
                            }
                        }
                        else -> {
                            // The busy flag is cleared as soon as a status code arrives, before
                            // the outcome dialog appears.
                            authSucceeded = true
                            (context as DocumentsActivity).sendingDocument = false;
                            (findViewById<View>(R.id.webview) as LocalWebView).visibility = View.GONE
                            handleStatus(params["code"]!!)
                        }
                    }
                }
                // Returning false lets the WebView load the URL itself even after a status has
                // been handled.
                return false
            }
        }

        // The substring check alone is not enough: a URL ending in "?task_id=" passes it, but
        // parsing gives an empty taskId, so the failure dialog is shown.
        if (signingUrl.contains("task_id")) {
            val urlParams = parseUrlParams(signingUrl)
            taskId = urlParams["task_id"]
            when {
                (urlParams.isEmpty() || taskId.isNullOrEmpty())-> {
                    val to = Sydalio.getString(context, R.string.esign_failed_status)
                    showConfirmationDialog(to) { isBackEventConsumed() }
                    hideLoading()
                }
                else -> {
                    webView?.loadUrl(signingUrl)
                }
            }
        } else {
            val to = Sydalio.getString(context, R.string.esign_failed_status)
            showConfirmationDialog(to) { isBackEventConsumed() }
            hideLoading()
        }

    }

    /**
     * Only TaskComplete moves forward; TaskReject, TaskPostpone and every other code show the same
     * failure message and go back.
     */
    private fun handleStatus(status: String) {
        when {
            (status == "TaskComplete") -> {
                val to = Sydalio.getString(context, R.string.esign_success_status)
                showConfirmationDialog(to) { checkDocumentProcessStatus() }
            }
            (status == "TaskReject") -> {
                val to = Sydalio.getString(context, R.string.esign_failed_status)
                showConfirmationDialog(to) { isBackEventConsumed() }
            }
            (status == "TaskPostpone") -> {
                val to = Sydalio.getString(context, R.string.esign_failed_status)
                showConfirmationDialog(to) { isBackEventConsumed() }
            }
            else -> {
                val to = Sydalio.getString(context, R.string.esign_failed_status)
                showConfirmationDialog(to) { isBackEventConsumed() }
            }
        }
    }

    private fun checkDocumentProcessStatus() {
        val documentStatusBody = ESignAuthBody()
        documentStatusBody.orderTaskId = taskId
        // Throws if the step or its document model is null.
        documentStatusBody.docId = step!!.getDocumentModel()!!.docId

        val documentProcessStatus = DocumentProcessStatus(context, documentStatusBody)
        // The status check reports its outcome by calling moveToNextActivity with a Boolean.
        documentProcessStatus.checkDocumentStatus(this::moveToNextActivity)
    }

    private fun showConfirmationDialog(message: String, callBack: () -> Unit) {

        val builder = AlertDialog.Builder(context)
        Sydalio.setMessage(builder, message)

        Sydalio.setPositiveButton(
            builder, Sydalio.getString(
                resources,
                R.string.next
            )
        ) { dialog, _ ->
            dialog?.dismiss()
            callBack.invoke()
        }
        val alertDialog = builder.create()
        // Because the dialog cannot be cancelled, its button is the only way out, and the callback
        // always runs after dismiss.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Clearing sendingDocument lets a later initialize start a new signing session; returning
     * false reports the back event as not consumed.
     */
    override fun isBackEventConsumed(): Boolean {

        (context as DocumentsActivity).sendingDocument = false
        stepCallbacks?.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }

    fun getCookiesArray(cookieManager: CookieManager, url: String?): Array<String>? {
        // Yields null when no cookie exists for the URL; initialize then substitutes an empty
        // array.
        return (cookieManager.getCookie(url))?.split(";")?.toTypedArray()
    }

    override fun showLoading() {
        // The start action shows the bar and resets its alpha to 0, so it fades in to 1.
        mProgressBar!!.animate()
            .alpha(1f)
            .withStartAction {
                mProgressBar!!.visibility = View.VISIBLE
                mProgressBar!!.alpha = 0f
            }
    }

    @Throws(UnsupportedEncodingException::class)
    fun parseUrlParams(url: String): MutableMap<String, String> {
        // Example: "p?x=1&y=%20&z" gives x="1", y=" " and z=""; a repeated key keeps its last
        // value, a URL without '?' gives an empty map, and a fragment is not stripped, so
        // "?code=A#f" yields code "A#f".
        var query = url
        val pos = query.indexOf("?")
        val params: MutableMap<String, String> = HashMap()
        if (pos > -1) {
            query = query.substring(pos + 1)
            for (param in query.split("&".toRegex())) {
                if (param.length > 0) {
                    // The limit of 2 keeps any later '=' inside the value.
                    val pair: List<String> = param.split("=".toRegex(), 2)
                    val key: String = pair[0]
                    // Malformed percent escapes make URLDecoder throw IllegalArgumentException.
                    val value: String = if (pair.size > 1) URLDecoder.decode(pair[1], "UTF-8") else ""
                    params[key] = value
                }
            }
        }
        return params
    }

    override fun hideLoading() {
        // The bar fades to 0 and only becomes GONE once the animation ends.
        mProgressBar!!.animate()
            .alpha(0f)
            .withEndAction { mProgressBar!!.visibility = View.GONE }
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        this.stepCallbacks = stepCallbacks
    }

    /**
     * A true status saves the step with ACTION_NEXT; false shows the failure dialog, which leads
     * back.
     */
    fun moveToNextActivity(status: Boolean) {
        when {
            (status) -> {
                stepCallbacks?.onSaveStep(StepCallbacks.ACTION_NEXT, step, null)
            }
            else -> {
                val to = Sydalio.getString(context, R.string.esign_failed_status)
                showConfirmationDialog(to) { isBackEventConsumed() }
            }
        }
    }

}
