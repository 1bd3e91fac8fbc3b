package logging

/**
 * Discards every entry and ignores all parameters.
 */
class NoOpLogHandler : LogHandler {
    override fun log(
        level: Int,
        message: String,
        throwable: Throwable?,
        attributes: Map<String, Any?>,
        tags: Set<String>,
        timestamp: Long?,
    ) {
        // no-op
    }
}
