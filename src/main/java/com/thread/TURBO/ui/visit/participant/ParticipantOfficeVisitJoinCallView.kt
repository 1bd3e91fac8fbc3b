/*
 * Shows an in-person office visit banner with the visit day and time, and offers three actions:
 * call the study team, view the location, or decline the visit. applyStatusResponse stores the
 * status response, fills the date labels, and then looks up a UUID for the appointment and a task
 * schedule for that UUID, one after the other. The call and location buttons act only once both
 * the response and the schedule are set. Declining asks for confirmation, cancels through the
 * repository, updates local records and then emits on rejectCallSubject.
 */
package com.thread.TURBO.ui.visit.participant

import com.jakewharton.rxbinding.view.RxView
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.network.ApiCallback
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.repositories.TeleHealthRepository
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils
import com.thread.TURBO.utils.Util
import app.study3.DisposableHolder
import okhttp3.ResponseBody
import rx.subjects.PublishSubject
import androidx.appcompat.view.ContextThemeWrapper

class ParticipantOfficeVisitJoinCallView : VisitView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
    }

    private lateinit var cannotAttendButton: TextView
    private lateinit var callStudyTeamButton: TextView
    private lateinit var viewLocationButton: TextView
    private lateinit var textVisitDateTime: TextView
    private lateinit var textVisitDay: TextView
    private lateinit var inPersonVisitText: TextView
    private val turboRepository: TeleHealthRepository =
        MainApp.repositoryProvider.getTaskRepo()
    /**
     * Emits the cancel response body text, or an empty string when there is no body, after a
     * successful cancellation only; as a PublishSubject it reaches only observers subscribed at
     * that moment.
     */
    val rejectCallSubject = PublishSubject.create<String>()

    private fun initView() {
        // The layout is attached to this view, so every findViewById below depends on this running
        // first.
        View.inflate(context, R.layout.layout_inperson_banner, this)
        cannotAttendButton = findViewById(R.id.txt_cant_attend)
        callStudyTeamButton = findViewById(R.id.txt_call_studyteam)
        viewLocationButton = findViewById(R.id.txt_view_location)
        textVisitDateTime = findViewById(R.id.txt_visit_date_time)
        textVisitDay = findViewById(R.id.txt_visit_day)
        inPersonVisitText = findViewById(R.id.txtInpersonVist)
        Sydalio.setText(
            inPersonVisitText,
            Util.getSpannedText(Sydalio.getString(context.resources, R.string.office_visit_time))
        )

        RxView.clicks(callStudyTeamButton).subscribe {
            // Both values come from applyStatusResponse, and taskSchedule arrives only after two
            // asynchronous lookups, so a click before they finish does nothing.
            if (taskSchedule != null && statusResponse != null) {
                startTeleHealthAppointment(
                    taskSchedule!!,
                    TeleHealthAppointmentType.UNPLANNED_APPOINTMENT,
                    statusResponse!!
                )
            }
        }

        RxView.clicks(viewLocationButton).subscribe {
            if (taskSchedule != null && statusResponse != null) {
                startTeleHealthAppointment(
                    taskSchedule!!,
                    TeleHealthAppointmentType.VIEW_LOCATION_INPERSON,
                    statusResponse!!
                )
            }
        }

        RxView.clicks(cannotAttendButton).subscribe {
            // The negative button has a null listener and only closes the dialog; the positive
            // button cancels only when both statusResponse and its appointmentId are non-null.
            Sydalio.setNegativeButton(
                Sydalio.setPositiveButton(
                    Sydalio.setMessage(
                        AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme)),
                        Sydalio.getString(context.resources, R.string.rsb_are_you_sure)
                    ),
                    Sydalio.getString(context.resources, R.string.yes)
                ) { _, _ ->
                    statusResponse?.let { response ->
                        response.appointmentId?.let {
                            rejectCall(context,
                                it
                            )
                        }
                    }
                },
                Sydalio.getString(context.resources, R.string.label_cancel), null
            ).create().show()
        }
    }

    override fun applyStatusResponse(
        appointmentStatusResponse: TeleHealthAppointmentStatusResponse
    ): ParticipantOfficeVisitJoinCallView {
        statusResponse = appointmentStatusResponse
        // Index 0 goes to the day label and index 1 to the date-time label, so the list needs at
        // least two entries.
        val dateList = getConvertedDateTime()
        Sydalio.setText(textVisitDay, dateList[0])
        Sydalio.setText(textVisitDateTime, dateList[1])

        val uuidSingle =
            MainApp.appComponents.getTelehealthAppointmentHelper(context)
                .getUUIDByAppointmentId(appointmentStatusResponse.appointmentId)
                .compose(SingleUtils.applyDefault())

        // The schedule lookup starts only after a UUID is emitted, and both subscriptions are kept
        // in DisposableHolder. On an error in either step the stack trace is printed and
        // taskSchedule keeps its earlier value.
        DisposableHolder.addDisposable(uuidSingle.subscribe({ uuid ->
            val taskScheduleSingle =
                MainApp.appComponents.getTaskScheduleHelper(context)
                    .getTaskScheduleByUUID(uuid)
                    .compose(SingleUtils.applyDefault())

            // A null schedule leaves the current value as it is, so a failed lookup never clears a
            // schedule that is already set.
            DisposableHolder.addDisposable(taskScheduleSingle.subscribe({ taskSchedule ->
                taskSchedule?.let { this.taskSchedule = taskSchedule }
            }, { throwable -> throwable.printStackTrace() }))

        }, { throwable -> throwable.printStackTrace() }))

        // Returns the same view so the caller can chain calls.
        return this
    }

    private fun rejectCall(context: Context, appointmentId: String) {
        turboRepository.cancelAppointment(appointmentId,
            object : ApiCallback<ResponseBody> {
                // On success, the helper's update is called with 10 and the appointment id, the
                // local record for that id is deleted, and then subscribers are notified.
                override fun onSuccess(responseBody: ResponseBody?) {
                    //Save local data
                    MainApp.appComponents.getTelehealthAppointmentHelper(this@ParticipantOfficeVisitJoinCallView.context)
                        .update(10, appointmentId)
                    MainApp.appComponents.getTelehealthAppointmentHelper(this@ParticipantOfficeVisitJoinCallView.context)
                        .deleteByAppointmentId(appointmentId)
                    // use closes the body after reading its text, and a null body gives an empty
                    // string.
                    rejectCallSubject.onNext(responseBody?.use { it.string() } ?: "")
                }

                // Failure and error only show a toast: local data is untouched and
                // rejectCallSubject emits nothing, so observers see only successful cancellations.
                override fun onFailure(message: CharSequence) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }

                override fun onError(throwable: Throwable) {
                    Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
