package applogger

import android.os.HandlerThread
import android.text.TextUtils
import app.session.Checks
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.orhanobut.logger.DiskLogStrategy
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.LogStrategy
import java.util.Date

/*
 *  Turns log calls into JSON log models and hands them to a LogStrategy
 */
class JsonLogger : FormatStrategy {
    private val gson: Gson = GsonBuilder()
        .disableHtmlEscaping().create()
    /**
     * One Date is mutated in place on every call rather than allocated per entry.
     */
    private val lastTimestamp: Date
    private val handler: LogStrategy
    private val tag: String

    /**
     * build() fills date and handler before calling this, so the !! checks hold for loggers made
     * through the Builder.
     */
    private constructor(builder: JsonLogger.Builder) {
        Checks.requireNonNull(builder)

        this.lastTimestamp = builder.date!!
        this.handler = builder.handler!!
        this.tag = builder.tag
    }

    override fun log(
        priority: Int,
        logTag: String?,
        message: String
    ) {
        Checks.requireNonNull(message)
        val logTagToUse = resolveTag(logTag)

        // Update the date so we don't just keep allocating objects.
        lastTimestamp.time = System.currentTimeMillis()

        val logModel = buildLogModel(priority, logTagToUse, message, lastTimestamp)
        // The model crosses to the sink as a JSON string, and LogMessageHandler parses it back
        // into a LogModel.
        handler.log(priority, logTagToUse, toJson(logModel))
    }

    private fun resolveTag(logTag: String?): String {
        // An empty tag, or one equal to the logger's own, uses the logger's tag. Example: with tag
        // "HELIO", "" gives "HELIO" and "Net" gives "Net".
        return if (TextUtils.isEmpty(logTag) || TextUtils.equals(tag, logTag)) {
            tag
        } else {
            logTag!!
        }
    }

    private fun buildLogModel(
        priority: Int,
        logTag: String,
        message: String,
        date: Date
    ): LogModel {
        return LoggerFactory.createLogModel(priority, logTag, message, date)
    }

    /**
     * date and handler have private setters and no setter methods. Every build therefore takes the
     * defaults below.
     */
    class Builder {
        var date: Date? = null
            private set
        var handler: LogStrategy? = null
            private set
        var tag: String = "HELIO_LOGGER"
            private set

        /**
         * Sets the tag used when a log call passes an empty tag.
         */
        fun setTag(tag: String): Builder {
            this.tag = tag
            return this
        }

        fun build(): JsonLogger {
            if (date == null) {
                date = Date()
            }


            // Each build without a handler starts a new thread named "Datadog", and nothing here
            // quits it.
            if (handler == null) {
                val thread = HandlerThread("Datadog")
                thread.start()
                val looper = thread.looper
                val logHandler = LogMessageHandler(looper)
                handler =
                    DiskLogStrategy(logHandler)
            }
            return JsonLogger(this)
        }
    }

    private fun toJson(logModel: LogModel): String {
        return gson.toJson(logModel)
    }

    companion object {
        fun createBuilder(): Builder {
            return Builder()
        }
    }
}
