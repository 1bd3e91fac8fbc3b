package logging

/**
 * Defines a **handler** contract used by the logging system to output or dispatch log events.
 *
 * A [LogHandler] receives log entries and decides what happens with them, for example:
 * - sending them to Datadog ([DatadogLogHandler])
 * - passing them on to several handlers at once ([FanOutLogHandler])
 * - passing them on only when a condition holds ([ConditionalLogHandler])
 * - dropping them ([NoOpLogHandler])
 *
 * ### Example
 * ```
 * val consoleHandler = LogHandler { level, msg, throwable, attrs, tags, time ->
 *     println("[$level] $msg")
 * }
 * ```
 *
 * @see NoOpLogHandler
 */
fun interface LogHandler {
    /**
     * Called when a log entry should be processed and emitted by this handler.
     *
     * @param level the log level (e.g., `Log.DEBUG`).
     * @param message the pre-formatted log message.
     * @param throwable the associated [Throwable], or `null`.
     * @param attributes structured attributes attached to this log.
     * @param tags tags classifying this log message.
     * @param timestamp the timestamp in epoch millis, or `null`.
     */
    fun log(
        level: Int,
        message: String,
        throwable: Throwable?,
        attributes: Map<String, Any?>,
        tags: Set<String>,
        timestamp: Long?,
    )
}
