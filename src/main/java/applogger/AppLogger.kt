package applogger

import android.content.Context
import android.os.Build
import android.util.Log
import app.session.Checks
import app.session.PrefKeys
import app.session.PreferenceCache
import com.sydalio.android.Sydalio
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.thread.TURBO.MainApp
import monitor.DatadogLogConfig
import monitor.DatadogLogs
import sessions.SessionEvents
import org.greenrobot.eventbus.EventBus
import structuredlog.StructuredLogger

/*
 *   Wrapper for logging that wraps the android logging as well as including
 *   logging to an external endpoint if dataDog is enabled
 *
 */
object AppLogger {
    /**
     * Set by every populateTags call. It stays null until Datadog tags are first populated.
     */
    private  var datadogLogger : StructuredLogger? = null
    /**
     * Null until init. While null, packageName and appName tags are added as null.
     */
    private  var appContext: Context? = null

    // endpoints handed to the Datadog configuration
    private  val endpoints = listOf(
        "https://ecs-us-east-1.prod.telemetry.example",
        "https://us-east-1-prod-irb-ec.platform.telemetry.example",
    )


    // minimum priority that gets logged
    private var logLevel: Int = PreferenceCache.getOrDefault(PrefKeys.logLevel, Log.DEBUG)

    /**
     * The registry is cleared first, so calling init again leaves only one registered logger.
     */
    private fun setupLogger(tag: String) {
        Logger.clearLogAdapters()
        Logger.addLogAdapter(LoggerFactory.createLogger(tag))
    }

    /**
     * A simple formatter so that we can do a debugFormat(TAG, "message: %d", value)
     *
     * @param message
     * @param args
     * @return formatted string
     */
    private fun formatMessage(message: String, vararg args: Any?): String {
        // Formatting runs only when args are given, so a plain message keeps any '%' as text.
        // Example: "50% done" is logged unchanged, while ("n=%d", 3) gives "n=3".
        var msg = message
        if (args.isNotEmpty()) {
            msg = String.format(message, *args)
        }
        return msg
    }

    /**
     * Log Debug with a tag from calling class.
     *
     * @param className
     * @param message
     */
    @JvmStatic
    fun debugClass(className: Class<*>?, message: String?) {
        // Android priorities rise from VERBOSE (2) to ASSERT (7). With logLevel at Log.INFO (4),
        // this DEBUG (3) call is skipped.
        val allowCall: Boolean = Log.DEBUG >= logLevel

        val tag =
            if (className != null) buildTag(className) else null
        if (allowCall) {
            // A null tag or message drops the entry silently. A null class gives a null tag.
            if (tag != null && message != null) {
                log(
                    Log.DEBUG,
                    tag, null, message
                )
            }
        }
    }

    /**
     * Log Debug with tag/message
     *
     * @param tag
     * @param message
     */
    @JvmStatic
    fun debug(tag: String?, message: String?) {
        val allowCall: Boolean = Log.DEBUG >= logLevel
        if (allowCall) {
            if (tag != null && message != null) {
                log(
                    Log.DEBUG,
                    tag, null, message
                )
            }
        }
    }

    /**
     * Log Debug with tag and formatted content.
     *
     * @param tag
     * @param message
     * @param args
     */
    @JvmStatic
    fun debugFormat(tag: String, message: String, vararg args: Any?) {
        val allowCall: Boolean =
            Log.DEBUG >= logLevel
        if (allowCall) {
            log(
                Log.DEBUG,
                tag, null, message, *args
            )
        }
    }

    /**
     * Any exception stops the remaining steps. The Datadog SDK may then stay uninitialized, and
     * log() skips populateTags.
     */
    private fun initDatadog() {
        try {

            val config: Configuration =
                Configuration.Builder(
                    true,
                    true,
                    true,
                    true
                )
                    .setFirstPartyHosts(endpoints)
                    .trackInteractions()
                    .build()



            val credentials = Credentials(
                clientToken = "<DATADOG_CLIENT_TOKEN>",
                envName = "prod",
                variant = "",
                rumApplicationId = "<DATADOG_RUM_APPLICATION_ID>",
                serviceName = "helio-android"
            )

            // init stores appContext before calling this. If it is null, the !! throw is caught
            // below.
            with(appContext!!) {
                Datadog.initialize(
                    this,
                    credentials,
                    config,
                    TrackingConsent.GRANTED
                )
            }
            // populateTags sets the Datadog user through the SDK, so it runs after
            // Datadog.initialize.
            DatadogLogs.initialize(DatadogLogConfig.DatadogLogConfigBuilder().build())

            populateTags()

            Datadog.setVerbosity(Log.VERBOSE)
        }
        catch (e: Exception) {
            // An exception with a null message produces no logcat line.
            e.message?.let { Log.e(javaClass.name, it) }
        }


    }


    @JvmStatic
    fun errorClass(className: Class<*>?, message: String?) {
        val tag =
            if (className != null) buildTag(className) else null
        val allowCall: Boolean = Log.ERROR >= logLevel
        if (allowCall && tag != null && message != null) {
            log(
                Log.ERROR,
                tag, null, message
            )
        }
    }

    @JvmStatic
    fun errorClassThrowable(className: Class<*>?,  e: Throwable?) {
        val tag =
            if (className != null) buildTag(className) else null
        val allowCall: Boolean = Log.ERROR >= logLevel
        // The message is empty here, so the throwable carries the content of the entry.
        if (allowCall && tag != null) {
            log(
                Log.ERROR,
                tag, e, ""
            )
        }
    }

    @JvmStatic
    fun error(tag: String?, message: String?) {
        val allowCall: Boolean = Log.ERROR >= logLevel
        if (allowCall && tag != null && message != null) {
            log(
                Log.ERROR,
                tag, null, message
            )
        }
    }

    @JvmStatic
    fun errorFormat(tag: String, message: String, vararg args: Any?) {
        val allowCall: Boolean = Log.ERROR >= logLevel
        if (allowCall) {
            log(
                Log.ERROR,
                tag, null, message, *args
            )
        }
    }

    /**
     * The throwable may be null. Args are applied to message only when present.
     */
    @JvmStatic
    fun errorThrowable(tag: String,  e: Throwable?, message: String, vararg args: Any?) {
        val allowCall: Boolean = Log.ERROR >= logLevel
        if (allowCall) {
            log(
                Log.ERROR,
                tag, e, message, *args
            )
        }
    }

    /**
     * labelRes 0 means the label was given as literal text. If nonLocalizedLabel is also null,
     * toString() yields "null".
     */
    private fun getAppName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else Sydalio.getString(context, stringId)
    }

    @JvmStatic
    fun infoClass(className: Class<*>?, message: String?) {
        val tag =  if (className != null) buildTag(className) else null
        val allowCall: Boolean = Log.INFO >= logLevel
        if (allowCall) {
            if (tag != null && message != null) {
                log(
                    Log.INFO,
                    tag, null, message
                )
            }
        }
    }

    @JvmStatic
    fun info(tag: String?, message: String?) {
        val allowCall: Boolean = Log.INFO >= logLevel
        if (allowCall) {
            if (tag != null && message != null) {
                log(
                    Log.INFO,
                    tag, null, message
                )
            }
        }
    }

    @JvmStatic
    fun infoFormat(tag: String, message: String, vararg args: Any?) {
        val allowCall: Boolean = Log.INFO >= logLevel
        if (allowCall) {
            log(
                Log.INFO,
                tag, null, message, *args
            )
        }
    }

    @JvmStatic
    fun init(context: Context) {
        // The context must be stored before initDatadog, since initDatadog and populateTags read
        // it. The logger is registered after Datadog setup.
        appContext = context
        initDatadog()
        setupLogger("HELIO")

    }


    /**
     * Logs a formatted message with the given tag and refreshes the Datadog tags
     * when the Datadog SDK is initialized.
     *
     * @param tag
     * @param message
     * @param args
     */
    @Synchronized
    private fun log(priority: Int, tag: String, t: Throwable?, message: String, vararg args: Any?) {
        // Runs under this object's lock. While the SDK is initialized, every entry also runs
        // populateTags, so its cost is paid on each call.
        Checks.requireNonNull(message)

        val msg = formatMessage(message, *args)
        Logger.log(priority, tag, msg, t)
        if (Datadog.isInitialized()) {
            populateTags()
        }
    }



    /**
     * Sets the Datadog user from the current profile and adds the tags
     * clientId, siteId, studyId, studyName, studyVersionId, packageName and appName.
     * Then rebuilds the structured logger and adds the device and build attributes.
     */
    private fun populateTags() {
        // A failure in this block is only written to logcat. The structured logger below is
        // rebuilt regardless.
        try {

            val dataProvider =
                MainApp.storageComponents.apiClient
            val pid =
                with(MainApp.appComponents) {
                    resourceManager.storedProfile
                }
            // With no current profile, the Datadog user is left as it was.
            pid?.let {
                Datadog.setUserInfo(
                    it.pid,
                    it.userDefinedParticipantId,
                    null
                )
            }

            // A session event is posted on every populateTags call, which means on every log entry
            // once the SDK is up.
            EventBus.getDefault().post(SessionEvents.SessionEventBuilder().build())

            DatadogLogs.initialize(DatadogLogConfig.DatadogLogConfigBuilder().build())

            DatadogLogs.addTag("clientId", "<CLIENT_ID>")
            DatadogLogs.addTag("siteId", dataProvider.siteId)
            DatadogLogs.addTag("studyId", "<STUDY_ID>")
            DatadogLogs.addTag("studyName", "DEMO")
            DatadogLogs.addTag("studyVersionId", "<STUDY_VERSION_ID>")
            DatadogLogs.addTag("packageName", appContext?.packageName)
            DatadogLogs.addTag("appName", appContext?.let { getAppName(it) })

        } catch (e: Exception) {
            Log.e("AppLogger", "Post DataDog Logs: ", e)

        }

        // build the datadog structured logger
        datadogLogger = StructuredLogger.StructuredLoggerBuilder()
            .setLogcatEnabled(true)
            .setNetworkInfoEnabled(true)
            .setServiceName("HelioAndroid")
            .setCrashReportsEnabled(true)
            .setThreadInfoEnabled(true)
            .setTimestampEnabled(true)
            .setLoggerName("helio-android")
            .build()

        // add the standard attributes and tags
        var device = JsonObject()
        val abis = JsonArray()

        // If reading Build fails, the partly filled device object and ABI list are still attached
        // below.
        try {
            // add build information as attributes
            device.addProperty("api", Build.VERSION.SDK_INT)
            device.addProperty("brand", Build.BRAND)
            device.addProperty("manufacturer", Build.MANUFACTURER)
            device.addProperty("model", Build.MODEL)
            val supportedABIS = Build.SUPPORTED_ABIS
            for(abi: String in supportedABIS) {
                abis.add(abi)
            }
        } catch (e: Throwable) {
            // datadogLogger was assigned just above, so !! holds here.
            datadogLogger!!.logException("AppLogger", e)
        }

        // Workflow for populating custom attributes built into json objects
        datadogLogger!!
            .addObject("device", device)
        datadogLogger!!
            .addArray("supported_abis", abis)
        // The version code, version name and build type are fixed values and are not read from the
        // package.
        datadogLogger!!
            .addInt("version_code", 33)

        datadogLogger!!
            .addString("version_name", "1.0.33")
        datadogLogger!!
            .addTag("build_type", "release")
    }

    /**
     * Example: class MainActivity on thread 2 gives "MainActivity:[2]". An anonymous class has an
     * empty simpleName, giving ":[2]".
     */
    private fun buildTag(className: Class<*>): String {
        val threadId = Thread.currentThread().id
        return className.simpleName + ":[" + threadId + "]"
    }

    /**
     * Logs a formatted message
     *
     * @param tag
     * @param message
     * @param args
     */
    @JvmStatic
    fun verboseFormat(tag: String, message: String, vararg args: Any?) {
        val allowCall: Boolean = Log.VERBOSE >= logLevel // We need to get the new format string and format the
        // message. Otherwise we're adding a lot of overhead to every
        // call. Its much faster to get the allowCall value first and not
        // even touch the strings unless we need them
        if (allowCall) {
            log(
                Log.VERBOSE,
                tag, null, message, *args
            )
        }
    }

    /**
     * Log warning
     *
     * @param tag
     * @param message
     */
    @JvmStatic
    fun warn(tag: String?, message: String?) {
        val allowCall: Boolean = Log.WARN >= logLevel
        if (allowCall) {
            if (tag != null && message != null) {
                log(
                    Log.WARN,
                    tag, null, message
                )
            }
        }
    }

    @JvmStatic
    fun warnThrowable(tag: String?, message: String?, e: Throwable?) {
        // A null tag or message drops the entry even when a throwable is given.
        val allowCall: Boolean = Log.WARN>= logLevel
        if (allowCall) {
            if (tag != null && message != null) {
                log(
                    Log.WARN,
                    tag, e, message
                )
            }
        }
    }
}
