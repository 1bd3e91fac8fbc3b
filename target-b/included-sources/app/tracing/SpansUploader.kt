package app.tracing

import com.datadog.android.core.internal.net.DataOkHttpUploaderV2
import okhttp3.Call

/**
 * Span uploader: every request is sent with the plain-text UTF-8 content type and the SPANS track
 * type.
 */
open class SpansUploader(
    endpoint: String,
    clientToken: String,
    source: String,
    sdkVersion: String,
    callFactory: Call.Factory
) :
    DataOkHttpUploaderV2(
        DataOkHttpUploaderV2.buildUrl(endpoint, DataOkHttpUploaderV2.TrackType.SPANS),
        clientToken,
        source,
        sdkVersion,
        callFactory,
        "text/plain;charset=UTF-8"
    )
