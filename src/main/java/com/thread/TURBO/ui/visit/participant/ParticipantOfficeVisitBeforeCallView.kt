/*
 * Shows a banner for an upcoming in-person visit, with its day, its time and three action buttons.
 * applyStatusResponse stores the appointment status, fills in the day and time, then looks up a
 * UUID from the appointment id and a task schedule from that UUID. Each button acts only once both
 * the status and the task schedule are set, so taps made before the lookups finish are ignored.
 * Subscriptions made in applyStatusResponse are registered with DisposableHolder.
 */
package com.thread.TURBO.ui.visit.participant

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.jakewharton.rxbinding.view.RxView

import applogger.AppLogger
import applogger.LogTags

import app.study3.DisposableHolder

import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils
import com.thread.TURBO.utils.Util

class ParticipantOfficeVisitBeforeCallView : VisitView {

    private lateinit var btNeedToTalk: TextView
    private lateinit var btReschedule: TextView
    private lateinit var btViewLocation: TextView
    private lateinit var tvCallTime: TextView
    private lateinit var tvCallDay: TextView
    private lateinit var tvInPersonVisitTxt: TextView

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(
        context: Context, attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initViews()
    }

    /**
     * Every constructor calls this, so the lateinit views are bound and the click streams are
     * wired before the view is used.
     */
    private fun initViews() {
        View.inflate(context, R.layout.layout_inperson_reschedule_banner, this)
        btNeedToTalk = findViewById<TextView>(R.id.txt_call_studyteam)
        btReschedule = findViewById<TextView>(R.id.txt_reschedule)
        btViewLocation = findViewById<TextView>(R.id.txt_view_location)
        tvCallTime = findViewById<TextView>(R.id.txt_visit_date_time)
        tvCallDay = findViewById<TextView>(R.id.txt_visit_day)
        tvInPersonVisitTxt = findViewById<TextView>(R.id.txt_inpersonVisit)
        // All three click handlers check both taskSchedule and statusResponse, and they differ
        // only in the appointment type they pass. Until applyStatusResponse and its nested lookups
        // have set both values, a tap does nothing.
        RxView.clicks(btReschedule)
            .subscribe {
                if (taskSchedule != null && statusResponse != null) {
                    startTeleHealthAppointment(
                        taskSchedule!!,
                        TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT,
                        statusResponse!!
                    )
                }
            }
        RxView.clicks(btNeedToTalk)
            .subscribe {
                if (taskSchedule != null && statusResponse != null) {
                    startTeleHealthAppointment(
                        taskSchedule!!,
                        TeleHealthAppointmentType.UNPLANNED_APPOINTMENT,
                        statusResponse!!
                    )
                }
            }
        RxView.clicks(btViewLocation)
            .subscribe {
                if (taskSchedule != null && statusResponse != null) {
                    startTeleHealthAppointment(
                        taskSchedule!!,
                        TeleHealthAppointmentType.VIEW_LOCATION_INPERSON,
                        statusResponse!!
                    )
                }
            }
        // The heading is static, so it is set once here rather than in applyStatusResponse.
        val inPersonVisitText = Sydalio.getString(context.resources, R.string.next_office_visit)
        Sydalio.setText(tvInPersonVisitTxt, Util.getSpannedText(inPersonVisitText))
    }

    /**
     * Returns this so the call can be chained by the caller.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantOfficeVisitBeforeCallView {
        // Stored first, so the click handlers have it even if the lookups below fail.
        statusResponse = appointmentStatusResponse
        val convertedDateTime = getConvertedDateTime()
        // Element 0 of the converted result fills the day label and element 1 fills the time
        // label.
        Sydalio.setText(tvCallDay, convertedDateTime[0])
        Sydalio.setText(tvCallTime, convertedDateTime[1])

        // The two lookups are chained: the schedule lookup starts only after a UUID arrives. An
        // error at either stage only prints a stack trace, which leaves taskSchedule as it was.
        val disposable = MainApp.appComponents.getTelehealthAppointmentHelper(context)
            .getUUIDByAppointmentId(appointmentStatusResponse.appointmentId)
            .compose(SingleUtils.applyDefault())
            .subscribe({ uuid: String ->
                val scheduleDisposable = MainApp.appComponents.getTaskScheduleHelper(context)
                    .getTaskScheduleByUUID(uuid)
                    .compose(SingleUtils.applyDefault())
                    .subscribe({ aTaskSchedule: TaskSchedule? ->
                        if (aTaskSchedule != null) {
                            // This is assigned before the titles are changed, and the stored
                            // object is the same one changed below, so it carries the new titles.
                            taskSchedule = aTaskSchedule
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                // Both branches copy the current title into displayTaskTitle. When
                                // the language is confirmed, taskTitle is then looked up under the
                                // key taskId plus "_taskTitle", with the old title passed as the
                                // second argument; for a taskId of "visit1", the key is
                                // "visit1_taskTitle".
                                aTaskSchedule.displayTaskTitle = aTaskSchedule.taskTitle
                                aTaskSchedule.taskTitle = Sydalio.getString(
                                    aTaskSchedule.taskId + "_taskTitle",
                                    aTaskSchedule.taskTitle
                                )
                            } else {
                                aTaskSchedule.displayTaskTitle = aTaskSchedule.taskTitle
                            }
                            AppLogger.infoFormat(LogTags.TASK_SCHEDULE, "TaskSchedule is success at ${ParticipantOfficeVisitBeforeCallView::class.java}")
                        } else {
                            // A null schedule is only logged, and taskSchedule keeps its earlier
                            // value.
                            AppLogger.errorFormat(LogTags.TASK_SCHEDULE, "TaskSchedule is null ${ParticipantOfficeVisitBeforeCallView::class.java}")
                        }
                    }) { throwable -> throwable.printStackTrace() }
                // The inner subscription is created and registered only inside the outer success
                // callback.
                DisposableHolder.addDisposable(scheduleDisposable)
            }) { throwable -> throwable.printStackTrace() }
        DisposableHolder.addDisposable(disposable)
        return this
    }
}
