/*
 * Serves as the base for visit cards: subclasses fill in taskSchedule and statusResponse and
 * implement applyStatusResponse, which returns a VisitView so the call can be chained. This class
 * supplies the shared helpers. They start the site-team or telehealth screens as new tasks and
 * format the visit time from statusResponse. They also fetch a contact number from the server to
 * open the dialer, reporting problems by toast or alert dialog.
 */
package com.thread.TURBO.ui.visit

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.Toast
import app.network.ApiCallback
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse
import com.thread.TURBO.model.TeleHealthTaskModel
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.ui.SiteTeamVisitActivity
import com.thread.TURBO.ui.TeleHealthActivity
import com.thread.TURBO.utils.PhoneUtils
import com.thread.TURBO.utils.Util
import okhttp3.ResponseBody
import java.io.IOException
import java.util.Date

abstract class VisitView : RelativeLayout {

    var taskSchedule: TaskSchedule? = null
    /**
     * This must hold a non-null visitTime before getVisitDateTime or getConvertedDateTime runs,
     * since both reach it through !!.
     */
    var statusResponse: TeleHealthAppointmentStatusResponse? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    abstract fun applyStatusResponse(appointmentStatusResponse: TeleHealthAppointmentStatusResponse): VisitView

    /**
     * Shows a progress dialog, asks the task repository for visit data and treats the whole
     * response body as the phone number. Each of the three callbacks hides the dialog first.
     */
    protected fun fetchPhoneNumber() {
        var phoneNumber: String? = null
        Util.showProgressDialog(context, Sydalio.getString(resources, R.string.progress_message),
                false)
        MainApp.repositoryProvider.getTaskRepo()
                .getVisitData(object : ApiCallback<ResponseBody> {
                    override fun onSuccess(responseBody: ResponseBody?) {
                        Util.hideProgressDialog()
                        try {
                            // A null body or an IOException while reading leaves phoneNumber null,
                            // which falls through to the toast below.
                            phoneNumber = responseBody?.bytes()?.toString(Charsets.UTF_8)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // Only a non-empty number opens the dialer; null and empty both show the
                        // no-contact-number toast.
                        if (phoneNumber?.isNotEmpty() == true) {
                            dialPhone(phoneNumber!!)
                        } else {
                            Toast.makeText(context,
                                    Sydalio.getString(resources,
                                            R.string.no_available_contact_number),
                                    Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Util.hideProgressDialog()
                        // If the throwable has no message, calling toString on the null gives the
                        // text "null", and that is what the alert shows.
                        showError(e.message.toString())
                    }

                    override fun onFailure(message: CharSequence) {
                        Util.hideProgressDialog()
                        showError(message.toString())
                    }
                })
    }

    protected fun startSiteTeamVisit(task: SiteTeamVisitTask) {
        val intent = SiteTeamVisitActivity.newIntent(context, task)
        // A new task lets the screen start even when the view's context is not an Activity;
        // startTeleHealthTask sets the same flag.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    // Splits the visit date/time at the first comma into the date part (comma kept) and the time part
    protected fun getConvertedDateTime(): ArrayList<String> {
        val visitDateTime = getVisitDateTime()
        // For "Mon 3 May, 10:00" this gives "Mon 3 May," and " 10:00", with the time keeping its
        // leading space. If the localized date itself contains a comma, the split falls at that
        // earlier comma instead.
        val date = visitDateTime.substring(0, visitDateTime.indexOf(",") + 1)
        val time = visitDateTime.substring(visitDateTime.indexOf(",") + 1, visitDateTime.length)
        val dateTimeStr = ArrayList<String>()
        dateTimeStr.add(date);
        dateTimeStr.add(time);
        return dateTimeStr
    }

    protected fun getVisitDateTime(): String {
        // The date is formatted with the "telehealth" argument and the time separately. They are
        // joined by the comma and space that getConvertedDateTime later splits on.
        val date = Util.localizationDate(Date(statusResponse?.visitTime!!), "telehealth")
        val time = Util.localizationTime(Date(statusResponse?.visitTime!!))
        return "$date, $time"
    }

    protected fun startTeleHealthTask(task: TeleHealthTask) {
        val intent = TeleHealthActivity.newIntent(context, task)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(intent)
    }

    protected fun startTeleHealthAppointment(taskSchedule: TaskSchedule,
                                             appointmentType: TeleHealthAppointmentType,
                                             data: TeleHealthAppointmentStatusResponse) {
        // The task model comes from the resource provider, looked up by the schedule's taskId and
        // built with this view's context.
        startTeleHealthTask(TeleHealthTask(taskSchedule, appointmentType, data,
                loadTaskModel(taskSchedule.taskId)))
    }

    private fun loadTaskModel(taskId: String): TeleHealthTaskModel {
        return MainApp.storageComponents.resourceProvider.getTeleHealthTask(taskId).create(context)
    }

    private fun dialPhone(phoneNumber: String) {
        PhoneUtils.openDialer(context, phoneNumber)
    }

    private fun showError(message: String) {
        Util.showAlertDialog(context, message)
    }

}
