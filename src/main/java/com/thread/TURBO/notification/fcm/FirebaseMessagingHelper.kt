/*
 * Fetches the device's current Firebase Cloud Messaging token and reports it to the backend,
 * either to register or to deregister the device for push notifications. Both public entry points
 * take the same path. The Firebase token task finishes and passes its result to a completion
 * handler. The handler then runs an Rx request through the app's api client, and its subscription
 * is kept in DisposableHolder. If the response succeeds, the notificationEnabled preference is set
 * to true for register or false for deregister. The result reaches the nullable callback as a
 * Boolean, and a failed token fetch or a failed request gives false.
 */
package com.thread.TURBO.notification.fcm

import applogger.AppLogger
import applogger.LogTags
import app.callbacks.ResultCallback
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.thread.TURBO.MainApp
import app.study3.DisposableHolder
import org.talberia.backbone.DataResponse
import org.talberia.backbone.utils.ObservableUtils
import app.session.PrefKeys
import app.session.PreferenceCache

object FirebaseMessagingHelper {
    /**
     * Deregistration handler: a failed token fetch reports false at once, while a fetched token is
     * sent with registerDeviceId and its outcome arrives later on the Rx subscription.
     */
    private fun onDeRegisterTaskComplete(callback: ResultCallback<Boolean>?, task: Task<String>) {
        if (task.isSuccessful) {
            val token = task.result

            // The subscription is handed to DisposableHolder so it can be disposed with the app's
            // other pending requests rather than being dropped here.
            DisposableHolder.addDisposable(MainApp.storageComponents.apiClient.registerDeviceId(token)
                .compose(ObservableUtils.applyDefault<DataResponse>())
                .subscribe({ response: DataResponse ->
                    if (response.isSuccess) {
                        // Only a successful response clears the preference; an unsuccessful
                        // response leaves it as it was but still reports false.
                        PreferenceCache.put(PrefKeys.notificationEnabled, false)
                    }
                    callback?.onResult(response.isSuccess)

                }, { throwable ->
                    AppLogger.errorFormat(LogTags.FCM,"DeRegister FCM Token - %s ",throwable)
                    callback?.onResult(false)
                }
                ))
            // Runs right after subscribing, so this log line can appear before the server has
            // answered.
            AppLogger.debugFormat(LogTags.FCM,"Token: %s", token)
        } else {
            AppLogger.warnThrowable(LogTags.FCM,"Fetching FCM registration token failed", task.exception)
            callback?.onResult(false)
        }
    }

    /**
     * De Registering FCM Token incase of not needed sending the Push Notification.
     */
    fun deRegisterToken(callback: ResultCallback<Boolean>?) {
        // The token getter starts an asynchronous fetch, and the listener gets the task whether it
        // succeeded or failed, so the handler must check isSuccessful.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onDeRegisterTaskComplete(callback, task) }

    }
    /**
     * Registering FCM Token for Sending Push Notification Based on FIREBASE CLOUD MESSAGING
     */
    private fun onRegisterTaskComplete(callback: ResultCallback<Boolean>?, task: Task<String>) {
        if (task.isSuccessful) {
            val token = task.result

            DisposableHolder.addDisposable(MainApp.storageComponents.apiClient.registerDevice(token)
                .compose(ObservableUtils.applyDefault<DataResponse>())
                .subscribe({ response: DataResponse ->
                    if (response.isSuccess) {
                        // Mirrors deregistration: the preference is set to true only when the
                        // server reports success.
                        PreferenceCache.put(PrefKeys.notificationEnabled, true)
                    }
                    callback?.onResult(response.isSuccess)
                }, { throwable ->
                    AppLogger.errorFormat(LogTags.FCM,"Register FCM Token - %s",throwable)
                    callback?.onResult(false)
                }
                ))
            AppLogger.debugFormat(LogTags.FCM,token!!)
        } else {
            AppLogger.warnThrowable(LogTags.FCM,"Fetching FCM registration token failed", task.exception)
            callback?.onResult(false)
        }
    }


    /**
     * Returns immediately, so callers learn the outcome only through the callback, and a null
     * callback means the result is discarded.
     */
    fun registerToken(callback: ResultCallback<Boolean>?) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onRegisterTaskComplete(callback, task) }
    }
}
