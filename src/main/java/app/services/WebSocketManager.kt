/*
 * Keeps one OkHttp web socket open for the signed-in participant and turns its messages into
 * in-app events. connectSocket() claims the canConnect flag, builds the URL from the stored base
 * URL and the participant, client and language ids, and opens the socket. The listener's failure,
 * closing and closed callbacks set the flag back so a later call can connect again. A message for
 * the current participant posts either a Telehealth event or an on-demand notification through
 * EventBus and a local broadcast. A close with reason "Going away" leads to a disconnect and a
 * reconnect half a second later.
 */
package app.services

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.session.PrefKeys
import app.session.PreferenceCache
import applogger.AppLogger
import applogger.LogTags
import com.sydalio.android.Sydalio
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.model.RemoteNotificationModel
import com.thread.TURBO.model.WebSocketMessage
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import kvstore.KeyValueStore

object WebSocketManager  {
    /**
     * Assigned in connectSocket(), and sendOnDemandPush() dereferences it with !!, so it relies on
     * connectSocket() having run first.
     */
    private var localBroadcaster: androidx.localbroadcastmanager.content.LocalBroadcastManager? = null;

    /**
     * Captures the participant id at connect time, and messages for any other id are ignored.
     */
    class SocketListener(private val participantId: String?) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            AppLogger.errorFormat(LogTags.WEB_SOCKET, "onOpen->New Socket connection open to connect " + response.message)
            // Keeps the flag false while the socket is open, which blocks a second
            // connectSocket().
            canConnect.set(false)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            canConnect.set(true)
            AppLogger.debugFormat(LogTags.WEB_SOCKET, "onFailure " + t.message)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            var messageReceived = Gson().fromJson(text,WebSocketMessage::class.java)
            // Acts only when the message names the participant this socket was opened for and the
            // user is still signed in; the received action type is logged either way.
            if (participantId == messageReceived.participantId && MainApp.storageComponents.getApiClient().isSignedIn(MainApp.appContext)) {
                // Any action type other than exactly "Telehealth", null included, is handled as an
                // on-demand activity.
                if(messageReceived.actionType == "Telehealth") {
                    org.greenrobot.eventbus.EventBus.getDefault().post(RemoteNotificationModel())
                } else {
                    sendOnDemandPush()
                }

            };
            AppLogger.debugFormat(LogTags.WEB_SOCKET,"onMessage-- Message received"+ messageReceived.actionType);
        }
        override fun onClosed(webSocket: WebSocket, id: Int, reason: String) {
            super.onClosed(webSocket, id, reason)
            canConnect.set(true)
            AppLogger.debugFormat(LogTags.WEB_SOCKET, "onClosed-> Socket connection closed with reason " + reason)
        }

        override fun onClosing(webSocket: WebSocket, id: Int, reason: String) {
            super.onClosing(webSocket, id, reason)
            canConnect.set(true)
            AppLogger.debugFormat(LogTags.WEB_SOCKET, "onClosing--  closing with reason $reason")
            // Closes the stored socket with normal code 1000 before any reconnect is scheduled.
            disconnectSocket(" closing with reason $reason")

            // Reconnect after a short delay when the server closed the socket with "Going away".
            Handler(Looper.getMainLooper()).postDelayed({
                // Runs on the main thread 500 ms later. The reason is matched case-insensitively,
                // and connectSocket() can proceed because canConnect was already set true above.
                if (reason.equals("Going away", ignoreCase = true)) {
                    connectSocket()
                }
            }, 500)
        }
    }
    /**
     * True while no socket is open or being opened. connectSocket() switches it to false
     * atomically, and failure or close switches it back.
     */
    private val canConnect =AtomicBoolean(true)
    /**
     * Sends a local broadcast message when a new on demand activity is pushed.
     */
    private fun sendOnDemandPush() {
        val myFakeNotification: RemoteNotificationModel = RemoteNotificationModel();
        myFakeNotification.setTitle(MainApp.storageComponents.getApiClient().getAppName());
        myFakeNotification.setMessage(Sydalio.getString(MainApp.appContext, R.string.ON_DEMAND_ACTIVITY_PUSH));
        myFakeNotification.setType("onDemandActivity");
        myFakeNotification.setClick_action("MainActivity");

        // With Sydalio enabled the text is looked up by key, with the resource string as the
        // default.
        if(MainApp.storageComponents.getApiClient().isSydalioEnable()) {
            val onDemandActivityPush: String = Sydalio.getString("ON_DEMAND_ACTIVITY_PUSH", myFakeNotification.getMessage());
            myFakeNotification.setMessage(onDemandActivityPush)
        }
        AppLogger.debugFormat(LogTags.WEB_SOCKET, "Message data payload: remoteMessage.data");
        // Receivers of the "ondemand_available" action get "onDemandActivity" in the
        // new_activity_available extra, and the same model is also posted on EventBus.
        val intent = Intent("ondemand_available");
        intent.putExtra("new_activity_available", myFakeNotification.getType());
        localBroadcaster!!.sendBroadcast(intent);
        org.greenrobot.eventbus.EventBus.getDefault().post(myFakeNotification);

    }
    private lateinit var webSocketObject: WebSocket;
    public  fun disconnectSocket(from: String) {
        try {
            // Fails before logging when no socket was ever opened.
            val socket = webSocketObject
            AppLogger.debugFormat(LogTags.WEB_SOCKET,"disconnectSocketConnection  " + from );
            socket.close(1000, "disconnectSocketConnection");
        } catch (e: Exception) {
            AppLogger.debugFormat(LogTags.WEB_SOCKET,"disconnectSocketConnection  " + e);
        }
    }
    /**
     * Prefers the URL saved by setSocketUrl() in the key-value store, then the
     * serverlessWebSocketUrl preference, and otherwise an empty string.
     */
    public fun getSocketUrl(): String? {
        var baseUrl:String? = KeyValueStore.get(PrefKeys.socketBaseUrl.name) as String?
            ?: PreferenceCache.getPreferences(true).getString("serverlessWebSocketUrl", "");
        return baseUrl
    }
    public fun isConnectable(): Boolean {
        return canConnect.get();
    }
    public fun setSocketUrl(baseURL: String) {
        KeyValueStore.put(PrefKeys.socketBaseUrl.name, baseURL)
    }

    fun connectSocket() {
        localBroadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MainApp.appContext)
        // Get participant ID and clientId
        val participantId: String? = MainApp.storageComponents.getApiClient().getParticipantId();
        val clientId: String? = MainApp.storageComponents.getApiClient().getClientId();
        val languageId: String? = PreferenceCache.getPreferences(true).getString("languageId", "");
        val staticStudyId = "YOUR_STUDY_ID"
        val staticStudiesVersionId = "YOUR_STUDY_VERSION_ID"
        AppLogger.debugFormat(LogTags.WEB_SOCKET, "setupWebSocket  signed in Participant id : " + participantId);

        if (!MainApp.storageComponents.getApiClient().isSignedIn(MainApp.appContext)) {
            AppLogger.debugFormat(LogTags.WEB_SOCKET, "Participant is not signed in, so not initializing socket");

        } else {
            // Only the caller that flips the flag from true to false opens a socket; concurrent or
            // repeated calls return without doing anything.
            if (canConnect.compareAndSet(true, false)) {

                val client: OkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.MINUTES)
                    .writeTimeout(30, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.MINUTES)
                    .build()


                // With no usable base URL, for example an empty one, the URL becomes
                // "/websocket?..." with no scheme, which the builder rejects with
                // IllegalArgumentException.
                val request: Request = try {
                    Request.Builder()
                        .url("${getSocketUrl()}/websocket?clientId=$clientId&participantId=$participantId&studyId=$staticStudyId&languageId=$languageId&studyVerId=$staticStudiesVersionId")
                        .tag("")
                        .build()
                } catch (e: IllegalArgumentException) {
                    // Gives the flag back so a later connectSocket() can retry.
                    canConnect.set(true)
                    AppLogger.debugFormat(LogTags.WEB_SOCKET, "connectSocket-- socket url not usable " + e.message)
                    return
                }

                val listener = SocketListener(participantId)
                // newWebSocket connects in the background, and the stored socket is the one
                // disconnectSocket() later closes.
                webSocketObject =client.newWebSocket(request, listener)
            }
        }
    }

}
