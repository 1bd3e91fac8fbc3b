/*
 * Shows a scheduled phone-call visit: it inflates its layout into itself, fills day and time
 * labels from a status response, and wires two buttons into the telehealth appointment flow.
 * applyStatusResponse stores the response, then resolves the appointment id to a UUID and the UUID
 * to a task schedule through two chained asynchronous lookups. Both buttons act only after the
 * status response and the task schedule are both set, so clicks made before the lookups finish do
 * nothing.
 */
package com.thread.TURBO.ui.visit.participant

import com.jakewharton.rxbinding.view.RxView
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.study3.DisposableHolder
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils

class ParticipantCallVisitView : VisitView {
    private lateinit var callStudySiteButton: Button
    private lateinit var editVisitButton: Button
    private lateinit var callTimeView: TextView
    private lateinit var callDayView: TextView

    /**
     * Every constructor runs initViews, so the lateinit views are bound whether the view is built
     * in code or inflated from XML.
     */
    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    private fun initViews() {
        // Inflation must come first, because the ids looked up below exist only in the inflated
        // layout.
        View.inflate(context, R.layout.layout_phonecall, this)
        callStudySiteButton = findViewById(R.id.callStudySite)
        editVisitButton = findViewById(R.id.editVisit)
        callTimeView = findViewById(R.id.phoneCallTime)
        callDayView = findViewById(R.id.phoneCallDay)

        // Starts an unplanned appointment, but only once taskSchedule and statusResponse are both
        // non-null.
        RxView.clicks(callStudySiteButton).subscribe {
            taskSchedule?.let {
                statusResponse?.let { statusResponse ->
                    startTeleHealthAppointment(
                        it,
                        TeleHealthAppointmentType.UNPLANNED_APPOINTMENT,
                        statusResponse
                    )
                }
            }
        }
        RxView.clicks(editVisitButton).subscribe {
            taskSchedule?.let {
                statusResponse?.let { statusResponse ->
                    startTeleHealthAppointment(it, TeleHealthAppointmentType.UPDATE_PHONE_CALL, statusResponse)
                }
            }
        }
    }

    /**
     * Returns this so the call can be chained. The labels are filled at once, while the task
     * schedule arrives later.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantCallVisitView {
        statusResponse = appointmentStatusResponse
        val dateTime = this.getConvertedDateTime()
        // Element 0 of the converted date and time goes to the day label and element 1 to the time
        // label.
        Sydalio.setText(callDayView, dateTime[0])
        Sydalio.setText(callTimeView, dateTime[1])

        // The schedule lookup starts only inside the success callback, because it needs the UUID
        // from the first query; both subscriptions are kept in DisposableHolder.
        DisposableHolder.addDisposable(
            MainApp.appComponents.getTelehealthAppointmentHelper(context)
                .getUUIDByAppointmentId(appointmentStatusResponse.appointmentId)
                .compose(SingleUtils.applyDefault())
                .subscribe({ uuid ->
                    DisposableHolder.addDisposable(
                        MainApp.appComponents.getTaskScheduleHelper(context)
                            .getTaskScheduleByUUID(uuid)
                            .compose(SingleUtils.applyDefault())
                            .subscribe({ taskSchedule ->
                                if (taskSchedule != null) {
                                    this.taskSchedule = taskSchedule
                                    // keep the original title for display and localize the task title
                                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                        // The untranslated title is saved in displayTaskTitle
                                        // before taskTitle is overwritten. For task id "abc", the
                                        // lookup key is "abc_taskTitle", with the current title
                                        // passed as the second argument.
                                        taskSchedule.displayTaskTitle = taskSchedule.taskTitle
                                        taskSchedule.taskTitle =
                                            Sydalio.getString(
                                                taskSchedule.taskId + "_taskTitle",
                                                taskSchedule.taskTitle
                                            )
                                    } else {
                                        taskSchedule.displayTaskTitle = taskSchedule.taskTitle
                                    }
                                }
                            }, {
                                // A failure in either lookup only prints the stack trace, so
                                // taskSchedule stays unset and the buttons stay inert.
                                it.printStackTrace()
                            })
                    )
                }, {
                    it.printStackTrace()
                })
        )
        return this
    }
}
