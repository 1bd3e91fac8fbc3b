/*
 * Shows the card at the time of a telehealth call and lets the participant join or decline it.
 * Joining fetches a session for the stored appointment with the current time offset and emits it
 * on startCallSubject. Declining asks for confirmation, cancels the appointment on the server and
 * emits on rejectCallSubject. After a successful response, both paths update the local appointment
 * record and then delete it by id. applyStatusResponse must supply the appointment first, or
 * neither button acts.
 */
package com.thread.TURBO.ui.visit.participant

import com.jakewharton.rxbinding.view.RxView
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.session.PrefKeys
import app.session.PreferenceCache
import app.network.ApiCallback
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthSessionResponse
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.Util
import okhttp3.ResponseBody
import rx.subjects.PublishSubject
import androidx.appcompat.view.ContextThemeWrapper

open class ParticipantTHJoinCallScheduleView : VisitView {
    constructor(context: Context?) : super(context) {
        initView()
    }

    /** The other telehealth call cards: the same controls, with their own layout and message. */
    protected constructor(context: Context?, layoutId: Int, messageId: Int) : super(context) {
        initView(layoutId, messageId)
    }

    /**
     * Being a PublishSubject, it delivers a session only to observers already subscribed when
     * startCall succeeds.
     */
    val startCallSubject = PublishSubject.create<TeleHealthSessionResponse>()
    /**
     * Carries the cancel response's body text, or "" for a null body, or a cancelled session's
     * toString from startCall.
     */
    val rejectCallSubject = PublishSubject.create<String>()
    private val repository = MainApp.repositoryProvider.getTaskRepo()
    private lateinit var cannotAttendButton: Button
    private lateinit var joinCallButton: Button
    private lateinit var itsTimeView: TextView

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * The default arguments give the plain join-call card. The protected constructor replaces both
     * arguments for the other cards.
     */
    private fun initView(layoutId: Int = R.layout.layout_telehealthtimeofcall, messageId: Int = R.string.label_incoming_call_th) {
        View.inflate(context, layoutId, this)

        cannotAttendButton = findViewById(R.id.cannotattend)
        joinCallButton = findViewById(R.id.joinCall)
        itsTimeView = findViewById(R.id.itstime)
        // The message resource holds markup that Util.getSpannedText turns into styled text.
        val html = Sydalio.getString(context.resources, messageId)
        Sydalio.setText(itsTimeView, Util.getSpannedText(html))

        RxView.clicks(joinCallButton).subscribe {
            // TextUtils.isEmpty is true for both null and "", so no session is requested without
            // an appointment id.
            if (!TextUtils.isEmpty(statusResponse?.appointmentId)) {
                // The offset is read at click time, so it reflects the device's offset when the
                // participant joins.
                val offset = Util.getCurrentOffset()
                statusResponse?.let { statusResponse ->
                    statusResponse.appointmentId?.let { appointmentId ->
                        startCall(PreferenceCache.get(PrefKeys.appContext) as Context, appointmentId, offset)
                    }
                }
            }

        }
        RxView.clicks(cannotAttendButton).subscribe {
            // The dialog is built from the inside out: message, then the Yes button that calls
            // rejectCall, then a Cancel button with a null listener that only closes the dialog.
            Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme))
                    , Sydalio.getString(context.resources, R.string.rsb_are_you_sure))
                    , Sydalio.getString(context.resources, R.string.yes)
                    , DialogInterface.OnClickListener { dialog, id ->
                run {
                    statusResponse?.let { statusResponse ->
                        statusResponse.appointmentId?.let { appointmentId ->
                            rejectCall(context, appointmentId)
                        }
                    }
                }
            }), Sydalio.getString(context.resources, R.string.label_cancel), null).create().show()
        }
    }

    /**
     * Only stores the response, because this card's text is fixed in initView.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantTHJoinCallScheduleView {
        statusResponse = appointmentStatusResponse
        return this
    }

    private fun rejectCall(c: Context, appointmentId: String) {
        repository.cancelAppointment(appointmentId, object : ApiCallback<ResponseBody> {
            override fun onSuccess(response: ResponseBody?) {
                // The record is updated with 10 and then deleted by the same appointment id, both
                // before any subscriber is notified.
                MainApp.appComponents.getTelehealthAppointmentHelper(context).update(10, appointmentId)
                MainApp.appComponents.getTelehealthAppointmentHelper(context).deleteByAppointmentId(appointmentId)
                // use closes the body after reading it as a string.
                rejectCallSubject.onNext(response?.use { it.string() } ?: "")
            }

            override fun onFailure(message: CharSequence) {
                // On failure or error, the participant sees only a toast, and neither subject
                // emits, so observers get nothing.
                Toast.makeText(c, message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(throwable: Throwable) {
                Toast.makeText(c, throwable.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun startCall(c: Context, appointmentId: String, offset: Long) {
        // Without a network, only a toast appears and no request is sent.
        if (Util.isNetworkAvailable(c)) {
            repository.getSession(appointmentId, offset, object : ApiCallback<TeleHealthSessionResponse> {
                override fun onSuccess(response: TeleHealthSessionResponse?) {
                    // The update is keyed by the response's appointmentId, which is null for a
                    // null response, while the delete uses the requested id.
                    MainApp.appComponents.getTelehealthAppointmentHelper(context).update(5, response?.appointmentId)
                    MainApp.appComponents.getTelehealthAppointmentHelper(context).deleteByAppointmentId(appointmentId)
                    // Any status other than "Cancelled" starts the call. A null response also
                    // takes this branch, because null?.status is null and so differs from
                    // "Cancelled".
                    if (response?.status != "Cancelled") {
                        startCallSubject.onNext(response)
                    } else {
                        Toast.makeText(c, Sydalio.getString(c.resources, R.string.pi_hangup_call_message), Toast.LENGTH_LONG).show()
                        // Observers of rejectCallSubject get the response's toString here, not a
                        // body string as they do from rejectCall.
                        rejectCallSubject.onNext(response.toString())
                    }
                }

                override fun onFailure(message: CharSequence) {
                    Toast.makeText(c, message, Toast.LENGTH_SHORT).show()
                }

                override fun onError(throwable: Throwable) {
                    Toast.makeText(c, throwable.message, Toast.LENGTH_SHORT).show()
                }

            })
        } else {
            Toast.makeText(c, Sydalio.getString(c.resources, R.string.no_internet), Toast.LENGTH_SHORT).show()
        }
    }
}
