/*
 * Shows the site team's time-of-call screen. It has two buttons that act on the appointment in
 * statusResponse, and applyStatusResponse must set that before either click does anything. Start
 * call checks the network, asks the task repository for a session, and pushes the result to
 * startCallSubject, or to rejectCallSubject if the session comes back cancelled. Cannot attend
 * asks for confirmation, cancels the appointment and pushes the response body text to
 * rejectCallSubject. Both success paths update the telehealth appointment helper and clear the
 * cached entry for the appointment, while every failure only shows a toast.
 */
package com.thread.TURBO.ui.visit.site_team

import com.jakewharton.rxbinding2.view.RxView
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.session.PrefKeys
import app.session.PreferenceCache
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthSessionResponse
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.Util
import app.network.ApiCallback
import okhttp3.ResponseBody
import rx.subjects.PublishSubject

class SiteTeamTHTimeOfCallView : VisitView {

    private val repository = MainApp.repositoryProvider.getTaskRepo()
    private lateinit var btCannotAttend: Button
    private lateinit var btStartCall: Button
    /**
     * Emits the session from getSession when its status is not "Cancelled". The value can be null,
     * because a null response also passes that check.
     */
    val startCallSubject: PublishSubject<TeleHealthSessionResponse?> = PublishSubject.create();
    /**
     * Emits after a confirmed cancellation, carrying the response body text or an empty string,
     * and after a session comes back "Cancelled", carrying that response's toString.
     */
    val rejectCallSubject: PublishSubject<String?> = PublishSubject.create();

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Only stores the response and returns this. The click handlers read statusResponse at click
     * time, so a later call changes which appointment they act on.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamTHTimeOfCallView {
        statusResponse = appointmentStatusResponse;
        return this;
    }

    private fun initView() {
        inflate(context, R.layout.layout_site_team_time_of_video_call, this)
        btCannotAttend = findViewById(R.id.cannotattend)
        btStartCall = findViewById(R.id.startCall)
        // A click does nothing when the appointment id is null or empty. The offset is taken at
        // click time, and the context comes from PreferenceCache rather than from this view.
        RxView.clicks(btStartCall).subscribe {
            if (!TextUtils.isEmpty(statusResponse?.appointmentId)) {
                val offset = Util.getCurrentOffset()
                statusResponse?.appointmentId?.let { appointmentId ->
                    this.startCall(PreferenceCache.get(PrefKeys.appContext), appointmentId, offset)
                }
            }
        }
        RxView.clicks(btCannotAttend).subscribe {

            // The negative button has no listener, so it only dismisses the dialog. Only Yes, with
            // a non-null appointment id, leads to rejectCall.
            AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme))
                .setMessage(context.resources.getString(R.string.rsb_are_you_sure))
                .setPositiveButton(context.resources.getString(R.string.yes)) { dialog, which ->
                    statusResponse?.appointmentId?.let { appointmentId ->
                        this.rejectCall(context, appointmentId)
                    }
                }
                .setNegativeButton(context.resources.getString(R.string.label_cancel), null)
                .create()
                .show()
        }
    }

    private fun rejectCall(toastContext: Context, appointmentId: String) {
        repository.cancelAppointment(appointmentId, object : ApiCallback<ResponseBody> {
            override fun onError(throwable: Throwable) {
                Toast.makeText(toastContext, throwable.message, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: ResponseBody?) {
                // The helper is updated with 10 and this appointment's cache entry is cleared
                // before subscribers hear of the cancellation.
                MainApp.appComponents.getTelehealthAppointmentHelper(context).update(10, appointmentId)
                MainApp.appComponents.getCacheManager(context).clear(appointmentId)
                // use closes the body after string() reads it, and a null body gives subscribers
                // an empty string.
                rejectCallSubject.onNext(response?.use { it.string() } ?: "")
            }

            override fun onFailure(message: CharSequence) {
                Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun startCall(
        toastContext: Context,
        appointmentId: String,
        offset: Long
    ) {
        // With no network the request is never sent and only a toast is shown.
        if (!Util.isNetworkAvailable(toastContext)) {
            Toast.makeText(
                toastContext,
                toastContext.resources.getString(R.string.no_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        repository.getSession(appointmentId, offset, object : ApiCallback<TeleHealthSessionResponse> {
            override fun onError(throwable: Throwable) {
                Toast.makeText(toastContext, throwable.message, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(sessionResponse: TeleHealthSessionResponse?) {
                // The helper gets the id from the session response, which may be null, but the
                // cache is cleared for the id that was clicked.
                MainApp.appComponents.getTelehealthAppointmentHelper(context).update(5, sessionResponse?.appointmentId)
                MainApp.appComponents.getCacheManager(context).clear(appointmentId)
                // A null response does not equal "Cancelled", so null goes to startCallSubject. In
                // the else branch sessionResponse is known to be non-null.
                if (sessionResponse?.status != "Cancelled")
                    startCallSubject.onNext(sessionResponse)
                else {
                    Toast.makeText(toastContext, toastContext.resources.getString(R.string.pi_hangup_call_message), Toast.LENGTH_LONG).show()
                    rejectCallSubject.onNext(sessionResponse.toString())
                }
            }

            override fun onFailure(message: CharSequence) {
                Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
