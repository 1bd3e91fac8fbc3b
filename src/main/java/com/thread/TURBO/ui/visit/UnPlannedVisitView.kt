/*
 * Makes a clickable card for an unplanned telehealth visit: each tap loads the telehealth task
 * schedule, then opens either the phone dialer or the telehealth screen. The choice rests on
 * phoneNumber, which only the two-argument constructor sets, so views built any other way go to
 * the telehealth screen unless the number is assigned later. A failed schedule load falls back to
 * the dialer.
 */
package com.thread.TURBO.ui.visit

import com.jakewharton.rxbinding2.view.RxView
import applogger.AppLogger
import applogger.LogTags
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import app.session.PrefKeys
import app.session.PreferenceCache
import app.study3.DisposableHolder
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.ui.TeleHealthActivity
import com.thread.TURBO.utils.SingleUtils

class UnPlannedVisitView : VisitView {

    /**
     * This is read on each tap, not at construction, so a value assigned after the view is built
     * still decides the path. An empty but non-null string still takes the dialer branch.
     */
    var phoneNumber: String? = null

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, phoneNumber: String?) : super(context) {
        this.phoneNumber = phoneNumber
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.layout_unplanned_evisit, this)

        // Each tap starts its own schedule load, whose subscription is handed to DisposableHolder.
        RxView.clicks(this)
                .subscribe {
                    // Activities are started from this cached context, not the view's own.
                    // FLAG_ACTIVITY_NEW_TASK on each intent lets that work even when the cached
                    // context is not an Activity.
                    val appContext = PreferenceCache.get<Context>(PrefKeys.appContext)
                    DisposableHolder.addDisposable(MainApp.appComponents
                            .getTaskScheduleHelper(appContext)
                            .telehealthScheduleObject
                            .compose(SingleUtils.applyDefault())
                            .subscribe({ schedule ->
                                // With a known phone number the dialer is opened instead of the telehealth screen
                                if (phoneNumber != null) {
                                    appContext.startActivity(Intent(Intent.ACTION_DIAL).apply {
                                        data = Uri.parse("tel:$phoneNumber")
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    })
                                } else {
                                    // The status-response argument is null here, unlike
                                    // startTeleHealthAppointment in VisitView, which passes a
                                    // response and a loaded task model.
                                    val task = TeleHealthTask(schedule, TeleHealthAppointmentType.UNPLANNED_APPOINTMENT, null)
                                    val intent = TeleHealthActivity.newIntent(appContext, task)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    appContext.startActivity(intent)
                                }
                            }) {
                                // If the schedule fails to load, the dialer opens with
                                // phoneNumber, or empty when there is none.
                                AppLogger.error(LogTags.TELEHEALTH, it.message ?: it.toString())
                                appContext.startActivity(Intent(Intent.ACTION_DIAL).apply {
                                    data = Uri.parse("tel:${phoneNumber.orEmpty()}")
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                })
                            })
                }
    }

    /**
     * The response is ignored and this is returned unchanged, so the call can be chained but
     * statusResponse stays unset for this view.
     */
    override fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): VisitView {
        return this
    }

}
