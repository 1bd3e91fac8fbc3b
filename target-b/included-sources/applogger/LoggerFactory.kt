package applogger

import android.text.TextUtils
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.LogAdapter
import com.thread.TURBO.MainApp
import dates.DateFormatter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LoggerFactory {
    private val DEFAULT_TAG: String = "HELIO"

    /**
     * An empty tag falls back to "HELIO". Each call builds a new JsonLogger and with it a new
     * handler thread.
     */
    fun createLogger(tag: String): LogAdapter {
        val jsonLogger: JsonLogger =
            JsonLogger.createBuilder()
                .setTag(resolveTag(tag))
                .build()

        return DiskLogAdapter(jsonLogger)
    }

    fun createLogModel(priority: Int, tag: String?, message: String?, date: Date): LogModel {
        // Formats the zone offset of each date in the device's default time zone.
        val timeZone: DateFormat = SimpleDateFormat("ZZZZZ", Locale.getDefault())
        val dataProvider = MainApp.storageComponents.apiClient

        val logModel: LogModel = LogModel()

        // A null message or tag leaves that model field unset, not empty.
        if (message != null) {
            logModel.setMessage(message)
        }

        if (tag != null) {
            logModel.setTag(tag)
        }

        // The participant id is set only when the data provider has one.
        dataProvider.participantId?.let { logModel.setParticipantId(it) }

        logModel.setLevel(priority)
        logModel.setDateTime(DateFormatter.format(date))
        logModel.setClientId(dataProvider.clientId)
        logModel.setSiteId(dataProvider.siteId)
        logModel.setStudyId(dataProvider.studyId)
        logModel.setStudyVersionId(dataProvider.studyVersion)
        logModel.setDeviceTimezone(timeZone.format(date))
        logModel.setDeviceId(dataProvider.deviceId)

        return logModel
    }

    /**
     * Both null and "" map to DEFAULT_TAG, so the !! below never sees null.
     */
    private fun resolveTag(tag: String?): String {
        return if (TextUtils.isEmpty(tag)) {
            DEFAULT_TAG
        } else {
            tag!!
        }
    }
}
