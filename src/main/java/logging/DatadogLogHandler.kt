package logging

import android.util.Log
import com.datadog.android.log.model.LogEvent
import com.datadog.android.rum.RumErrorSource
import logevents.LogEventFactory
import monitor.DatadogLogs
import sampling.LogSampler
import storage.LogWriter

/**
 * A [LogHandler] that sends logs to Datadog using DataDoG's SDK
 */
class DatadogLogHandler(
    private val logGenerator: LogEventFactory,
    private val writer: LogWriter<LogEvent>,
    private val logToConsole: Boolean,
    private val includeThreadInfo: Boolean,
    private val sampler: LogSampler,
) : LogHandler {
    /**
     * The timestamp is already resolved to non-null. Console output and thread info follow this
     * handler's settings.
     */
    private fun createLogEvent(
        level: Int,
        msg: String,
        throwable: Throwable?,
        attributes: Map<String, Any?>,
        tags: Set<String>,
        timestamp: Long,
    ): LogEvent {
        return logGenerator.create(
            level,
            msg,
            throwable,
            attributes,
            tags,
            timestamp,
            logToConsole = logToConsole,
            enableThreadInfo = includeThreadInfo,
        )
    }

    /**
     * Logs a message with an optional [Throwable], attributes, and tags.
     *
     * @param level The log level (e.g., [Log.ERROR], [Log.INFO]).
     * @param message The message to log.
     * @param throwable Optional exception associated with the log.
     * @param attributes Additional key-value metadata for the log.
     * @param tags Set of tags for filtering logs.
     * @param timestamp Optional timestamp. If null, current system time is used.
     */
    override fun log(
        level: Int,
        message: String,
        throwable: Throwable?,
        attributes: Map<String, Any?>,
        tags: Set<String>,
        timestamp: Long?,
    ) {
        // The time is fixed before sampling, so a written event carries the moment of the call.
        val time = timestamp ?: System.currentTimeMillis()

        // Sampling gates only the written log event. The RUM error below is sent whether or not
        // this entry was sampled.
        if (sampler.shouldSample()) {
            val logEvent = createLogEvent(level, message, throwable, attributes, tags, time)
            writer.write(logEvent)
        }

        // Also send a RUM error for ERROR and above
        if (level >= Log.ERROR) {
            // The throwable may be null here, and the attributes are passed as given.
            DatadogLogs.get()
                .sendRumError(message, RumErrorSource.LOGGER, throwable, attributes)
        }
    }
}
