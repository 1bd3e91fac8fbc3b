package logging

class ConditionalLogHandler(
    private val delegateHandler: LogHandler,
    private val condition: (Int, Throwable?) -> Boolean,
) : LogHandler {
    override fun log(
        level: Int,
        message: String,
        throwable: Throwable?,
        attributes: Map<String, Any?>,
        tags: Set<String>,
        timestamp: Long?,
    ) {
        // The condition sees only the level and the throwable. When it returns false the entry is
        // dropped, not passed on.
        if (condition(level, throwable)) {
            delegateHandler.log(level, message, throwable, attributes, tags, timestamp)
        }
    }
}
