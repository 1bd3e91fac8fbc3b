/*
 * Shows a home visit the same way the phone-call view does, but with its own layout, its own label
 * ids and the home-visit update type. Setting a status response fills the day and time at once. It
 * then looks up the UUID for the appointment id, and with that UUID looks up the task schedule.
 * Until that schedule arrives, both button handlers skip their work, because each needs the
 * schedule and the response.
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

class ParticipantHomeVisitView : VisitView {
    private lateinit var callStudySiteButton: Button
    private lateinit var editVisitButton: Button
    private lateinit var callTimeView: TextView
    private lateinit var callDayView: TextView

    /**
     * Each constructor path calls initViews so that the four lateinit views are assigned before
     * applyStatusResponse reads them.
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
        // Inflates into this view itself, which must happen before the findViewById calls below
        // can find homeCallTime and homeCallDay.
        View.inflate(context, R.layout.layout_home_visit, this)
        callStudySiteButton = findViewById(R.id.callStudySite)
        editVisitButton = findViewById(R.id.editVisit)
        callTimeView = findViewById(R.id.homeCallTime)
        callDayView = findViewById(R.id.homeCallDay)

        // Requests an unplanned appointment with the study site, guarded by the same null checks
        // on taskSchedule and statusResponse.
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
        // Uses the home-visit update type, which is what separates this handler from the
        // phone-call view's edit button.
        RxView.clicks(editVisitButton).subscribe {
            taskSchedule?.let {
                statusResponse?.let { statusResponse ->
                    startTeleHealthAppointment(it, TeleHealthAppointmentType.UPDATE_HOME_VISIT, statusResponse)
                }
            }
        }
    }

    /**
     * The date and time are shown at once, but the task schedule needed by the buttons comes only
     * from the nested lookups below.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantHomeVisitView {
        statusResponse = appointmentStatusResponse
        val dateTime = this.getConvertedDateTime()
        Sydalio.setText(callDayView, dateTime[0])
        Sydalio.setText(callTimeView, dateTime[1])

        // The second query is nested because it depends on the UUID from the first one. Both
        // disposables go to DisposableHolder.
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
                                    // Once this is stored, later button clicks can start an
                                    // appointment.
                                    this.taskSchedule = taskSchedule
                                    // keep the original title for display and localize the task title
                                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                        // The original title is kept for display. taskTitle gets a
                                        // localized string whose key is the task id followed by
                                        // "_taskTitle", and the current title is passed as the
                                        // second argument.
                                        taskSchedule.displayTaskTitle = taskSchedule.taskTitle
                                        taskSchedule.taskTitle = Sydalio.getString(
                                            taskSchedule.taskId + "_taskTitle",
                                            taskSchedule.taskTitle
                                        )
                                    } else {
                                        taskSchedule.displayTaskTitle = taskSchedule.taskTitle
                                    }
                                }
                            }, {
                                // Errors from either query are only printed, so the view keeps its
                                // labels but gets no task schedule.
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
