/*
 * Sends telehealth requests through ApiClient's API and passes each result to an ApiCallback
 * supplied by the caller. Every public method works the same way. It builds the call from auth
 * headers and site or participant identifiers, runs it on the RxJava IO scheduler, observes it on
 * the Android main thread, and registers the subscription with DisposableHolder. A 2xx response
 * goes to onSuccess, other status codes go to onFailure with a message from extractErrorMessage
 * plus a log line, and a thrown error goes to onError. getSiteTeamVisitNotifications also stores a
 * "from" timestamp in KeyValueStore, which its next call reads back.
 */
package com.thread.TURBO.repositories

import applogger.AppLogger
import applogger.LogTags
import app.api.ApiClient
import app.session.PrefKeys
import app.session.PreferenceCache
import app.session.ResourceUtils
import app.study3.DisposableHolder
import app.study3.StudyDataProvider
import app.study3.StudySession
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.model.InpersonSiteAddress
import com.thread.TURBO.model.SiteTeamVisitNotificationResponse
import com.thread.TURBO.model.TeleHealthAppointmentList
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthAvailableSlots
import com.thread.TURBO.model.TeleHealthSessionResponse
import kvstore.KeyValueStore
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import java.util.TimeZone
import app.network.ApiCallback
import json.JsonUtils
import okhttp3.ResponseBody
import org.talberia.backbone.DataResponse
import retrofit2.Response

/**
 * The two constructor arguments are only forwarded to BaseRepository; this class keeps no state of
 * its own, so one instance can serve several concurrent requests.
 */
class TeleHealthRepository(studyDataProvider: StudyDataProvider, studySession: StudySession) :BaseRepository(studyDataProvider, studySession) {

    /**
     * Confirms an appointment without an appointment id. flag is forwarded unchanged after the
     * site and participant ids, and body is sent as the request payload.
     */
    fun confirmAppointment(flag : Boolean, body: ConfirmAppointmentRequestBody, resultReceiver: ApiCallback<ConfirmAppointmentResponseBody>) {

        // The subscription is registered with DisposableHolder as it is created, and the observer
        // also disposes itself in onComplete.
        DisposableHolder.addDisposable(
            ApiClient.getApi().confirmAppointmentWithWindow(
                authHeaders,
                siteId,
                participantId,
                flag,
                body
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<ConfirmAppointmentResponseBody>>() {

                    // A Retrofit Observable of Response emits one item and then completes, so
                    // disposing here ends the subscription after the single onNext.
                    override fun onComplete() {
                        dispose()
                    }

                    // isSuccessful means a status from 200 to 299. body() may be null, for example
                    // on a 204, and is passed to the callback as it is.
                    override fun onNext(response: Response<ConfirmAppointmentResponseBody>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            // If errorBody() is null, onFailure receives null rather than the
                            // default server-error text that extractErrorMessage would supply.
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            // The status code and reason phrase are logged only after the callback
                            // has run, so any logging the callback does comes first.
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    // Reached for transport or conversion failures rather than HTTP error codes;
                    // mapError logs the message and swaps IOExceptions for a generic server-error
                    // Throwable.
                    override fun onError(e: Throwable) {
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Unlike confirmAppointment, this passes a literal true before appointmentID and puts flag
     * after it, so callers can change only the second boolean.
     */
    fun confirmAppointmentById(
        flag: Boolean,
        appointmentID: String,
        body: ConfirmAppointmentRequestBody,
        resultReceiver: ApiCallback<ConfirmAppointmentResponseBody>
    ) {

        DisposableHolder.addDisposable(
            ApiClient.getApi().confirmAppointment(
                authHeaders,
                siteId,
                participantId,
                true,
                appointmentID,
                flag,
                body
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<ConfirmAppointmentResponseBody>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ConfirmAppointmentResponseBody>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Takes siteId and participantId from the siteInfo entry in PreferenceCache rather than the
     * repository properties, calling PreferenceCache.get once for each field.
     */
    fun getAppointmentList(resultReceiver: ApiCallback<TeleHealthAppointmentList>) {
        DisposableHolder.addDisposable(
            ApiClient.getApi().getTeleHealthAppointments(
                authHeaders,
                PreferenceCache.get(PrefKeys.siteInfo).latestSiteInfo.siteId,
                PreferenceCache.get(PrefKeys.siteInfo).latestSiteInfo.participantId,
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<TeleHealthAppointmentList>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<TeleHealthAppointmentList>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        // The raw message is logged at info level here, and mapError logs it again
                        // at error level, so one failure yields two log lines.
                        logMessage("Message throw" + e.message)
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Requests bookable slots for visitId between startTime and endTime; both strings are
     * forwarded unformatted, so callers must supply whatever format the API expects.
     */
    fun getAvailableSlots(
            visitId: String,
            startTime :String,
            endTime :String,
            resultReceiver: ApiCallback<TeleHealthAvailableSlots>,
    ) {

        // siteId is passed twice, in the second and fourth argument positions with studyId between
        // them, and the device's default time zone id (for example "America/New_York") is sent
        // last.
        DisposableHolder.addDisposable(
                ApiClient.getApi().getAvailableSlots(
                        authHeaders,
                        siteId,
                        studyId,
                        siteId,
                        participantId,
                        startTime,
                        endTime,
                        visitId,
                        TimeZone.getDefault().id
                )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<Response<TeleHealthAvailableSlots>>() {

                            override fun onComplete() {
                                dispose()
                            }

                            override fun onNext(response: Response<TeleHealthAvailableSlots>) {
                                if (response.isSuccessful) {
                                    resultReceiver.onSuccess(response.body())
                                } else {
                                    resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                                    logStatusCode(response.code(), response.message())

                                }
                            }

                            override fun onError(e: Throwable) {
                                resultReceiver.onError(mapError(e))
                            }
                        })
        )
    }

    /**
     * Fetches the address stored for appointmentId; only the participant id is added, taken from
     * PreferenceCache rather than the repository property.
     */
    fun getVisitAddress(
        appointmentId: String,
        resultReceiver: ApiCallback<VisitAddress>
    ) {
        DisposableHolder.addDisposable(
            ApiClient.getApi().getVisitAddress(
                authHeaders,
                appointmentId,

                PreferenceCache.get(PrefKeys.siteInfo).latestSiteInfo.participantId
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<VisitAddress>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<VisitAddress>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Logs the raw error message under the TELE_HEALTH tag before mapError
                        // logs and maps it again.
                        AppLogger.errorFormat(LogTags.TELE_HEALTH, "Message throw" + e.message)
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Fetches site-team visit notifications newer than a stored timestamp and moves that timestamp
     * forward when the server reports a new one.
     */
    fun getSiteTeamVisitNotifications(
        resultReceiver: ApiCallback<SiteTeamVisitNotificationResponse>
    ) {

        // Defaults to 0L when the key has never been written, so the first request asks from time
        // zero.
        val fromTime = KeyValueStore.getLong("site_visit_notification_from_time", 0L)
        DisposableHolder.addDisposable(
            ApiClient.getApi().getSiteTeamVisitNotifications(
                authHeaders,
                participantId,
                studyId,
                fromTime,
                studyVersion,
                participantId
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<SiteTeamVisitNotificationResponse>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<SiteTeamVisitNotificationResponse>) {
                        if (response.isSuccessful) {
                            val notificationResponse = response.body()
                            // Remember the server's "from" time for the next notification request
                            if (notificationResponse?.from != null && notificationResponse.from != 0L) {
                                // The stored value changes only when the response has a nonzero
                                // "from" and its notifications list is null or non-empty. Example:
                                // the stored value is 500, a reply with from=900 and one
                                // notification stores 900, and a later reply with from=1200 and an
                                // empty list leaves 900 in place.
                                if (notificationResponse.notifications == null || notificationResponse.notifications?.isNotEmpty() == true) {
                                    // from is read again through let so the nullable Long is
                                    // unwrapped without a non-null assertion; the outer check has
                                    // already excluded null.
                                    notificationResponse.from?.let {
                                        KeyValueStore.putLong("site_visit_notification_from_time", it)
                                    }
                                }
                            }

                            // The callback gets the body whether or not the timestamp was stored,
                            // and on an HTTP error the stored timestamp is left untouched.
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.errorFormat(LogTags.TELE_HEALTH, "Message throw" + e.message)
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Calls getSiteParticipantContact and returns the unparsed OkHttp ResponseBody, so the
     * receiving code must read and close it itself.
     */
    fun getVisitData(resultReceiver: ApiCallback<ResponseBody>) {
        DisposableHolder.addDisposable(
            ApiClient.getApi().getSiteParticipantContact(
                authHeaders,
                siteId,
                participantId,
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<ResponseBody>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Requests video-call details for the given id and timestamp, both forwarded unchanged
     * alongside the participant id.
     */
    fun getSession(id: String, timestamp: Long, resultReceiver: ApiCallback<TeleHealthSessionResponse>) {

        DisposableHolder.addDisposable(
            ApiClient.getApi().getVideoCallDetails(authHeaders,
               participantId,
                id, timestamp)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<TeleHealthSessionResponse>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<TeleHealthSessionResponse>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Asks for the participant's appointment status; only authHeaders and participantId identify
     * the request.
     */
    fun getAppointmentStatus(resultReceiver: ApiCallback<TeleHealthAppointmentStatusResponse>) {

        DisposableHolder.addDisposable(
            ApiClient.getApi().getAppointmentStatus(
                authHeaders,
                participantId
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableObserver<Response<TeleHealthAppointmentStatusResponse>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<TeleHealthAppointmentStatusResponse>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Loads the in-person site address using site and participant ids read from the cached
     * siteInfo, one PreferenceCache lookup per field.
     */
    fun getInpersonSiteAddress(
        resultReceiver: ApiCallback<InpersonSiteAddress>
    ) {
        DisposableHolder.addDisposable(
            ApiClient.getApi().getInpersonSiteAddress(
                authHeaders,
                PreferenceCache.get(PrefKeys.siteInfo).latestSiteInfo.siteId,
                PreferenceCache.get(PrefKeys.siteInfo).latestSiteInfo.participantId
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<InpersonSiteAddress>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<InpersonSiteAddress>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        // Logs the raw message before mapError logs and converts it, as
                        // getVisitAddress does.
                        AppLogger.errorFormat(LogTags.TELE_HEALTH, "Message throw" + e.message)
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Cancellation goes through the rejectVideoCall endpoint. appointmentId is nullable and is
     * forwarded as given, null included.
     */
    fun cancelAppointment(
        appointmentId: String?,
        resultReceiver: ApiCallback<ResponseBody>
    ) {
        DisposableHolder.addDisposable(
            ApiClient.getApi().rejectVideoCall(
                authHeaders,
                participantId,
                appointmentId
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<ResponseBody>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        resultReceiver.onError(mapError(e))
                    }
                })
        )
    }

    /**
     * Posts visitAddress for appointmentId, with the participant id from PreferenceCache sent
     * after the body.
     */
    fun updateVisitAddress(
        appointmentId :String,
        visitAddress: VisitAddress,
        resultReceiver: ApiCallback<ResponseBody>
    ) {
        DisposableHolder.addDisposable(
            ApiClient.getApi().postVisitAddress(
                authHeaders,
                appointmentId,
                visitAddress,
                PreferenceCache.get(PrefKeys.siteInfo).latestSiteInfo.participantId
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<ResponseBody>>() {

                    override fun onComplete() {
                        dispose()
                    }

                    override fun onNext(response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            resultReceiver.onSuccess(response.body())
                        } else {
                            resultReceiver.onFailure(response.errorBody()?.let { extractErrorMessage(it) })
                            logStatusCode(response.code(), response.message())

                        }
                    }

                    override fun onError(e: Throwable) {
                        // Here the Throwable goes to the callback as received, without mapError,
                        // so an IOException keeps its type and message and nothing is logged.
                        resultReceiver.onError(e)
                    }
                })
        )
    }

    /**
     * Turns an HTTP error body into display text. It parses the body as a DataResponse and returns
     * its message, falling back to the localized error_server string when the message or parsed
     * object is null or reading fails. Only IOException is caught here.
     */
    private fun extractErrorMessage(errorBody: ResponseBody): CharSequence {
        try {
            // string() reads the whole body into memory and consumes it, so the error body can be
            // read only once per response.
            val response = JsonUtils.fromJson(errorBody.string(), DataResponse::class.java)
            response?.let {
                // This return leaves extractErrorMessage itself, not just the let block, so a
                // parsed response never reaches the final fallback.
                return it.message ?: ResourceUtils.getFormattedString(R.string.error_server)
            }

        } catch (e: IOException) {
            // The read failure is logged under the class's simple name, and execution then falls
            // through to the default message.
            AppLogger.error(this.javaClass.simpleName, "getFailureMessage: " + e.message)
        }

        // Reached when fromJson returns null or when reading the body threw an IOException.
        return ResourceUtils.getFormattedString(R.string.error_server)
    }

    /**
     * Logs every error under TELE_HEALTH and then picks what the caller sees. Example: a
     * SocketTimeoutException is an IOException, so it becomes a new Throwable carrying the
     * error_server text and loses its type and cause; an IllegalStateException is returned
     * unchanged.
     */
    private fun mapError(e: kotlin.Throwable): kotlin.Throwable {
        AppLogger.errorFormat(LogTags.TELE_HEALTH, "TeleHealth exception %s ", e.message)
        return when (e) {
            is IOException -> kotlin.Throwable(ResourceUtils.getFormattedString(R.string.error_server))
            else -> e
        }
    }

    /**
     * Example: a 404 with reason "Not Found" logs "Status code : 404, Not Found".
     */
    private fun logStatusCode(code: kotlin.Int, message: String) {
        AppLogger.errorFormat(LogTags.TELE_HEALTH, "Status code : %s, %s ", code, message)
    }

    /**
     * A null message is logged as an empty string, so the call never fails on null input.
     */
    private fun logMessage(message: String?) {
        AppLogger.info(LogTags.TELE_HEALTH, message.orEmpty())
    }

}
