/*
 * Shows a missed telehealth video call with a contact button that opens the telehealth screen as
 * an unplanned appointment. applyStatusResponse stores the response and subscribes to the button's
 * clicks. Each click loads the day's telehealth task schedule, wraps the result and the response
 * in a TeleHealthTask, and starts TeleHealthActivity with it.
 */
package com.thread.TURBO.ui.visit.site_team

import com.jakewharton.rxbinding2.view.RxView
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.Toast
import app.study3.DisposableHolder
import com.sydalio.android.Sydalio
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.task_schedule.TaskScheduleManager
import com.thread.TURBO.ui.TeleHealthActivity
import com.thread.TURBO.ui.visit.VisitView
import com.thread.TURBO.utils.SingleUtils

class SiteTeamTHMissedCallView : VisitView {
    private lateinit var btContact: Button

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.layout_site_team_missed_video_call, this)
        // Only the button is found here. Its click handler is attached in applyStatusResponse,
        // because the task it builds needs the response.
        btContact = findViewById(R.id.contact)
    }

    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): SiteTeamTHMissedCallView {
        this.statusResponse = appointmentStatusResponse
        RxView.clicks(btContact).subscribe({
            // Each click starts its own schedule query through a new TaskScheduleManager.
            val schedulerDisposable = TaskScheduleManager().getTeleHealthTaskScheduleForTheDay(context)
                .compose(SingleUtils.applyDefault())
                .subscribe({
                    val task = TeleHealthTask(it, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, appointmentStatusResponse)
                    val intent = TeleHealthActivity.newIntent(context, task)
                    // The context here is the view's context, which need not be an Activity, and
                    // Android requires this flag when an activity is started from a non-Activity
                    // context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }, {
                    // On failure the error is printed and the user is told the activity could not be loaded.
                    it.printStackTrace()
                    Toast.makeText(context, Sydalio.getString(resources, R.string.local_error_load_task), Toast.LENGTH_LONG).show()
                })

            // The schedule subscription is registered with DisposableHolder, and the view keeps no
            // reference of its own.
            DisposableHolder.addDisposable(schedulerDisposable)
        })
        // Returns the same view so that callers can chain calls.
        return this
    }
}
