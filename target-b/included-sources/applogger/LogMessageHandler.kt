package applogger

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.session.Checks
import com.google.gson.Gson
import structuredlog.StructuredLogger
import java.util.HashMap

/**
 * handleMessage runs on the given looper's thread, not the caller's.
 */
class LogMessageHandler(looper: Looper) : Handler(Checks.requireNonNull(looper)) {

    /**
     * One structured logger per handler. The tags in sendLog are added to it again for every
     * message.
     */
    private val datadogLogger: StructuredLogger = StructuredLogger.StructuredLoggerBuilder()
        .setNetworkInfoEnabled(true)
        .setLogcatEnabled(true)
        .setTimestampEnabled(true)
        .setThreadInfoEnabled(true)
        .build()

    // send the log message
    private fun sendLog(logModel: LogModel) {
        // Per-message attributes, kept apart from the logger-wide tags set above.
        val attributes: MutableMap<String?, Any?> = HashMap()

        // add tags
        this.datadogLogger.addTag("studyId", logModel.studyId)
        this.datadogLogger.addTag("clientId", logModel.clientId)
        this.datadogLogger.addTag("moduleName", logModel.moduleName)
        this.datadogLogger.addTag("studyVersionId", logModel.studyVersionId)

        // add info as attributes
        attributes["siteId"] = logModel.siteId
        attributes["dateTime"] = logModel.dateTime
        attributes["deviceTimezone"] = logModel.deviceTimezone
        attributes["deviceId"] = logModel.deviceId
        // No throwable is attached, so only tag, message and these attributes are sent.
        this.datadogLogger.log(
            logModel.tag,
            logModel.message,
            null,
            attributes
        )
    }

    /**
     * Receives a log model serialized as JSON and forwards it to Datadog.
     */
    override fun handleMessage(msg: Message) {
        // Get log data from the message
        val logJsonEx = msg.obj as String
        val gson = Gson()
        // msg.obj must be a String holding LogModel JSON. Any other type throws ClassCastException
        // on the handler thread, and a new Gson is created per message.
        val logModel: LogModel = gson.fromJson(logJsonEx, LogModel::class.java)

        //send the log to datadog
        sendLog(logModel)
    }
}
