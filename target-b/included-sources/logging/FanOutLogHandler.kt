package logging

/**
 * Forwards each entry to every handler in argument order. With no handlers, entries are dropped.
 */
class FanOutLogHandler(private vararg val handlers: LogHandler) : LogHandler {
    override fun log(
        level: Int,
        message: String,
        throwable: Throwable?,
        attributes: Map<String, Any?>,
        tags: Set<String>,
        timestamp: Long?,
    ) {
        handlers.forEach { it.log(level, message, throwable, attributes, tags, timestamp) }
    }
}
