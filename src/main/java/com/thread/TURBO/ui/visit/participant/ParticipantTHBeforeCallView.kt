/*
 * Shows the card before a scheduled telehealth video call: it fills the day, time and heading from
 * a status response, then resolves the appointment's task schedule in two chained lookups, from
 * appointment id to UUID to schedule. The reschedule and need-to-talk buttons pass the stored
 * schedule and status response to startTeleHealthAppointment, each with its own appointment type.
 * Every constructor runs initView, so the child views exist before applyStatusResponse touches
 * them.
 */
package com.thread.TURBO.ui.visit.participant

import com.jakewharton.rxbinding.view.RxView
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import applogger.AppLogger
import applogger.LogTags
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils
import com.thread.TURBO.utils.Util
import app.study3.DisposableHolder.addDisposable

class ParticipantTHBeforeCallView : VisitView {
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private lateinit var rescheduleButton: Button
    private lateinit var needToTalkButton: Button
    private lateinit var callTimeView: TextView
    private lateinit var nextVideoCallView: TextView
    private lateinit var callDayView: TextView

    private fun initView() {
        // Inflating with this as the root attaches the layout's children to this view, which is
        // why the findViewById lookups below must come after it.
        View.inflate(context, R.layout.layout_telehealthbeforevideocall, this)

        needToTalkButton = findViewById(R.id.needtotalk)
        rescheduleButton = findViewById(R.id.reschedule)
        callDayView = findViewById(R.id.videoCallDay)
        nextVideoCallView = findViewById(R.id.nextVideoCall)
        callTimeView = findViewById(R.id.videoCallTime)

        // A click is ignored unless both taskSchedule and statusResponse are set, so the button
        // does nothing until applyStatusResponse has run and the schedule lookup has succeeded.
        RxView.clicks(rescheduleButton).subscribe {
            taskSchedule?.let { taskSchedule ->
                statusResponse?.let { statusResponse ->
                    startTeleHealthAppointment(taskSchedule, TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT, statusResponse)
                }
            }
        }
        // Same guard as the reschedule button; only the appointment type passed on differs.
        RxView.clicks(needToTalkButton).subscribe {
            taskSchedule?.let { taskSchedule ->
                statusResponse?.let { statusResponse ->
                    startTeleHealthAppointment(taskSchedule, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, statusResponse)
                }
            }
        }
    }


    /**
     * Returns this so a caller can chain it after construction.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): ParticipantTHBeforeCallView {
        // Stored first so the click handlers can read it even if the schedule lookup below fails.
        statusResponse = appointmentStatusResponse
        // Element 0 fills the day view and element 1 fills the time view.
        val convertedDateTime = this.getConvertedDateTime()
        Sydalio.setText(callDayView, convertedDateTime[0])
        Sydalio.setText(callTimeView, convertedDateTime[1])

        Sydalio.setText(nextVideoCallView, Util.getSpannedText(Sydalio.getString(context!!.resources, R.string.label_your_next_video_call_is_on)))
        // The schedule lookup is subscribed only inside the UUID callback, so it starts after the
        // UUID arrives. An error in either step only prints a stack trace and leaves taskSchedule
        // at its earlier value, and both subscriptions go through addDisposable.
        addDisposable(MainApp.appComponents.getTelehealthAppointmentHelper(context).getUUIDByAppointmentId(appointmentStatusResponse.appointmentId).compose(SingleUtils.applyDefault()).subscribe({ uuid ->
            addDisposable(MainApp.appComponents.getTaskScheduleHelper(context).getTaskScheduleByUUID(uuid).compose(SingleUtils.applyDefault()).subscribe({
                // A null result logs an error and does not clear an earlier taskSchedule.
                if (it != null) {
                    taskSchedule = it
                    // displayTaskTitle keeps the original title; taskTitle gets the Sydalio translation
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        it.displayTaskTitle = it.taskTitle
                        // The translation key joins the task id with a suffix. For example, taskId
                        // 42 looks up "42_taskTitle", with the current title passed as the second
                        // argument.
                        it.taskTitle = Sydalio.getString("${it.taskId}_taskTitle", it.taskTitle)
                    } else {
                        it.displayTaskTitle = it.taskTitle
                    }
                    AppLogger.info(LogTags.VISIT, "TaskSchedule is success at " + ParticipantTHBeforeCallView::class.java)
                } else AppLogger.error(LogTags.VISIT, "TaskSchedule is null " + ParticipantTHBeforeCallView::class.java)
            }, {
                it.printStackTrace()
            }))
        }, {
            it.printStackTrace()
        }))

        return this
    }
}
