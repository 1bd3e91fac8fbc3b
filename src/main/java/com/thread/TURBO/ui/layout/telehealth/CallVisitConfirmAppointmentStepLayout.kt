/*
 * Shows the picked call time and phone number, and on confirm books or rebooks that slot and saves
 * the result on the device. The step's 1-based day and time positions are resolved against the
 * cached telehealth slots to build a ConfirmAppointmentRequestBody. That body goes to the
 * repository as a new booking, or, for any other appointment type, as an update of the step's
 * appointmentId. A response with an appointmentId is stored locally with reminders and contact
 * details before the step moves forward. A missing appointmentId brings up an alert whose OK goes
 * back a step. initialize must run before any click, since it sets the step, repository and study
 * data provider, and setCallbacks must run first too, because callbacks is dereferenced with !!.
 */
package com.thread.TURBO.ui.layout.telehealth

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.data.db.entity.TelehealthAppointment
import com.thread.TURBO.data.db.entity.VisitContactDetails
import com.thread.TURBO.helper.ActivityOpenHelperModel
import com.thread.TURBO.model.TeleHealthAvailableSlots
import com.thread.TURBO.repositories.TeleHealthRepository
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.utils.Util

import app.study3.StudyDataProvider

import app.network.ApiCallback

import java.util.Date

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.ViewTaskActivity
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.utils.FormatHelper

/**
 * TalbeRia step that shows the chosen phone-call slot and number, then books or rebooks the
 * appointment and stores it, its contact details and its reminders locally.
 */
class CallVisitConfirmAppointmentStepLayout : RelativeLayout, StepLayout, View.OnClickListener {
    /**
     * Set in initialize. Its visit type, slot, positions, phone map and appointment id drive every
     * request.
     */
    lateinit var step: CallVisitConfirmAppointmentStep
    /**
     * Passed back through onSaveStep when moving forward or back. It is null only on the hardware
     * back path.
     */
    lateinit var result: StepResult<*>
    /**
     * Assigned by the host through setCallbacks. Every use asserts non-null.
     */
    private var callbacks: StepCallbacks? = null
    /**
     * Resolved in initialize. It performs both the create and the update calls.
     */
    private var appointmentRepository: TeleHealthRepository? = null
    /**
     * Supplies participant, site and study ids for the request body.
     */
    private var studyDataProvider: StudyDataProvider? = null
    /**
     * Copied from the step in initialize and sent unchanged in the request.
     */
    private var visitType: String? = null
    /**
     * Read from the hosting ViewTaskActivity. Its taskSchedule provides the visit id, titles and
     * instance UUID.
     */
    private lateinit var telehealthTask: TeleHealthTask
    /**
     * Held so onAlertOkClicked can dismiss the same dialog it came from.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Kept apart from View.context and used for alerts, local database helpers and reminders.
     */
    private var hostContext: Context

    /**
     * All three constructors cast the context to ViewTaskActivity and its task to TeleHealthTask,
     * so inflating this view under any other host throws ClassCastException.
     */
    constructor(context: Context) : super(context) {
        hostContext = context
        telehealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        hostContext = context
        telehealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        hostContext = context
        telehealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    override fun getLayout(): View {
        return this
    }

    override fun initialize(step: Step?, result: StepResult<*>?) {
        this.step = step as CallVisitConfirmAppointmentStep
        // When there is no earlier result, a fresh StepResult is made for this step.
        this.result = result ?: StepResult<Any>(step)
        visitType = this.step.visitType

        // Attaching to this view puts the inflated children inside it, so the findViewById calls
        // below work directly on it.
        LayoutInflater.from(context).inflate(R.layout.layout_call_confirm_details, this, true)

        val tvTime = findViewById<TextView>(R.id.tvTime)
        val btnConfirm = findViewById<Button>(R.id.btConfirm)
        val editVisit = findViewById<TextView>(R.id.editVisit)
        val tvNumber = findViewById<TextView>(R.id.tvNumber)
        val selectedTimeSlot = this.step.selectedTimeSlot
        Sydalio.setText(tvNumber, this.step.phoneNumber["COUNTRY_CODE"] + " " + this.step.phoneNumber["PHONE_NUMBER"])
        // selectedTimeSlot is used as epoch milliseconds for both the date and the time text.
        var dateTime = Util.localizationDate(
            Date(
                selectedTimeSlot
            ), "telehealth_confirm_appointment"
        )
        val time = Util.localizationTime(Date(selectedTimeSlot))
        // Until the language is confirmed, the English word "at" is used in place of the localized
        // label.
        val label_at =
            if (LanguageConfirmationActivity.isLanguageConfirmed()) Sydalio.getString("LABEL_AT", "at") else "at"
        // The date goes on the first line and "at" plus the time on the second.
        Sydalio.setText(tvTime, "$dateTime\n$label_at $time")

        appointmentRepository =
            MainApp.repositoryProvider.getTaskRepo()
        studyDataProvider = MainApp.storageComponents.getApiClient()
        btnConfirm.setOnClickListener(this)
        editVisit.setOnClickListener(this)
    }

    /**
     * Saves a step back with a null result, then returns false so the event is reported as not
     * consumed.
     */
    override fun isBackEventConsumed(): Boolean {
        callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }

    /**
     * Runs when Confirm is tapped. It builds the request from the picked slot, shows progress, and
     * hands off to the create or update path.
     */
    private fun confirmAppointment() {
        var pos = step.selectedDayPosition
        val selectedTimePosition = step.selectedTimePosition

        val slots = MainApp.appComponents.getResourceManager().getTelehealthSlots()

        var isOffline = false
        var dateList: List<TeleHealthAvailableSlots.AvailiableDates> = slots.availiableDates

        // Day positions past the regular dates continue into the extended window
        if (pos!! > slots.availiableDates.size) {
            isOffline = true
            pos -= slots.availiableDates.size
            dateList = slots.extendedDates
        }

        // Moves from 1-based to 0-based. With 5 regular dates, day position 7 becomes 2 in the
        // extended list and then index 1. Position 5 stays in the regular list and becomes index
        // 4.
        pos -= 1

        val availableSlots = dateList[pos].slots
        // The time position is 1-based as well, so position 1 picks slots[0].
        val defaultSlotId = availableSlots[(selectedTimePosition!!) - 1]
        val appointmentSlotId = defaultSlotId.appointmentSlotId
        val piAvailabilityId = defaultSlotId.availabilityId
        val appointmentDate = defaultSlotId.slotDate.toString()
        val endTime = defaultSlotId.slotEndTime.toString()
        val startTime = defaultSlotId.slotStartTime.toString()
        val piId = dateList[pos].piId.toString()

        val requestBody = ConfirmAppointmentRequestBody().apply {
            this.appointmentDate = appointmentDate
            this.endTime = endTime
            participantId = studyDataProvider!!.participantId
            this.piAvailabilityId = piAvailabilityId
            piAvailabilitySlot = appointmentSlotId
            siteId = studyDataProvider!!.siteId
            this.startTime = startTime
            studyId = studyDataProvider!!.studyId
            // Every booking made here is sent with type "Scheduled".
            type = "Scheduled"
            visitType = this@CallVisitConfirmAppointmentStepLayout.visitType
            visitId = this@CallVisitConfirmAppointmentStepLayout.telehealthTask.taskSchedule.taskId
            // The local ISO time, the UTC time and the timezone offset are captured at the moment
            // of confirming, not at the slot time.
            appointementTimeLocal =
                MainApp.appComponents
                    .getResourceManager()
                    .currentIsoDate
            appointementTimeUtc = FormatHelper.getUTCTime(Date())
            appointementTimeOffset =
                MainApp.appComponents
                    .getResourceManager()
                    .timeZoneOffset
            visitName = if (LanguageConfirmationActivity.isLanguageConfirmed()) telehealthTask.taskSchedule.displayTaskTitle else telehealthTask.taskSchedule.taskTitle
            taskInstanceUUID =
                this@CallVisitConfirmAppointmentStepLayout.telehealthTask.taskSchedule.taskInstanceUUID
            this.piId = piId
            // id and status are sent blank, and the server response supplies them.
            id = ""
            status = ""
            deviceId = MainApp.storageComponents.getApiClient().deviceId
            studyVersionId = MainApp.storageComponents.getApiClient().studyVersion
            // A phone-call visit has no street address. Only the phone number, country code and
            // ISO code are filled in.
            val visitAddress = VisitAddress()
            with(visitAddress) {
                address = ""
                city = ""
                country = ""
                state = ""
                zipcode = ""
                phoneNumber = step.phoneNumber["PHONE_NUMBER"]
                countryCode = step.phoneNumber["COUNTRY_CODE"]
                smsCountryIsoName = step.phoneNumber["ISO_CODE"]
            }

            participantAppointmentContact = visitAddress

            // A scheduling mode stored by the study data provider wins. Otherwise the task
            // instance UUID is checked for "schedule", then "on_demand", then "dynamicOnly", then
            // "dynamic", in that order. If none match, the mode is "both".
            activitySchedulingMode = if (MainApp.storageComponents.getApiClient()
                    .studyVersionId != null
            ) MainApp.storageComponents.getApiClient().studyVersionId else if (telehealthTask.taskSchedule.taskInstanceUUID.contains(
                    "schedule"
                )
            ) "schedule" else if (telehealthTask.taskSchedule.taskInstanceUUID.contains("on_demand")) "onDemand" else if (telehealthTask.taskSchedule.taskInstanceUUID.contains(
                    "dynamicOnly"
                )
            ) "dynamicOnly" else if (telehealthTask.taskSchedule.taskInstanceUUID.contains("dynamic")) "dynamic" else "both"
        }

        // Opened before either request, and hidden in every callback branch of both submit
        // methods.
        Util.showProgressDialog(
            context,
            Sydalio.getString(resources, R.string.progress_message),
            false
        )
        // Only NEW_APPOINTMENT creates a booking. Any other type, including null, goes to the
        // update path, which needs step.appointmentId.
        if (TeleHealthAppointmentType.NEW_APPOINTMENT == step.selectedAppointmentType) {
            submitNewAppointment(requestBody, isOffline)
        } else {
            submitExistingAppointment(requestBody, isOffline)
        }
    }

    /**
     * Sends a create request. offline mode is passed through from the extended-window check.
     */
    private fun submitNewAppointment(
        requestBody: ConfirmAppointmentRequestBody,
        isOffline: Boolean
    ) {
        appointmentRepository?.confirmAppointment(
            isOffline, requestBody,
            object : ApiCallback<ConfirmAppointmentResponseBody> {
                override fun onFailure(errorMessage: CharSequence) {
                    Util.hideProgressDialog()
                    showErrorMessage(errorMessage.toString())
                }

                override fun onSuccess(successResponse: ConfirmAppointmentResponseBody?) {
                    // A success with no appointmentId is treated as the slot already being taken.
                    // The user is alerted and nothing is saved.
                    if (successResponse?.appointmentId == null) {
                        Util.hideProgressDialog()
                        showDismissableAlert(
                            hostContext,
                            Sydalio.getString(
                                hostContext,
                                R.string.already_booked_slot_alert_message
                            )
                        )
                        return
                    }

                    // The booking is saved locally before the step advances, so later steps can
                    // find it.
                    saveAppointmentLocally(successResponse)
                    callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                    val activityOpenHelperModel =
                        MainApp.appComponents
                            .getResourceManager().activityHelpers
                    // The visit's activity helper entry is replaced with one flagged true, keeping
                    // its earlier isMultiple value. This assumes an entry already exists for the
                    // visit id.
                    activityOpenHelperModel[requestBody?.visitId] =
                        ActivityOpenHelperModel(true, activityOpenHelperModel[requestBody?.visitId]?.isMultiple!!
                        )
                    Util.hideProgressDialog()
                }

                override fun onError(throwable: Throwable) {
                    Util.hideProgressDialog()
                    showErrorMessage(throwable.message ?: throwable.toString())
                }
            })
    }

    /**
     * Rebooks an existing appointment through the update call, using the same request body.
     */
    private fun submitExistingAppointment(
        requestBody: ConfirmAppointmentRequestBody,
        isOffline: Boolean
    ) {
        // Asserted non-null, so the update path throws if the step carries no appointment id.
        val appointmentId = step.appointmentId!!
        appointmentRepository!!.confirmAppointmentById(
            isOffline,
            appointmentId,
            requestBody,
            object : ApiCallback<ConfirmAppointmentResponseBody> {
                override fun onFailure(errorMessage: CharSequence) {
                    Util.hideProgressDialog()
                    showErrorMessage(errorMessage.toString())
                }

                override fun onSuccess(successResponse: ConfirmAppointmentResponseBody?) {
                    if (successResponse?.appointmentId == null) {
                        Util.hideProgressDialog()
                        showDismissableAlert(
                            hostContext,
                            Sydalio.getString(
                                hostContext,
                                R.string.already_booked_slot_alert_message
                            )
                        )
                        return
                    }

                    // Old reminders and rows are removed before the new ones are saved. Without
                    // this, stale alerts and duplicate contact records would stay under the old
                    // id.
                    deleteLocalAppointment(appointmentId)
                    saveAppointmentLocally(successResponse)
                    callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                    Util.hideProgressDialog()
                }

                override fun onError(throwable: Throwable) {
                    Util.hideProgressDialog()
                    showErrorMessage(throwable.message ?: throwable.toString())
                }
            })
    }

    /**
     * Not cancelable, so the only way out is OK, and OK returns to the previous step to pick
     * another slot.
     */
    fun showDismissableAlert(context: Context, message: String?) {
        val builder = AlertDialog.Builder(context)
        Sydalio.setMessage(builder, message)
        Sydalio.setPositiveButton(builder, Sydalio.getString(context, R.string.label_ok)) { dialog, which ->
            onAlertOkClicked(
                dialog,
                which
            )
        }
        alertDialog = builder.create()

        alertDialog?.setCancelable(false)
        alertDialog?.show()
    }

    /**
     * Dismisses the stored dialog, then saves the step backward with the current result.
     */
    private fun onAlertOkClicked(dialog: DialogInterface, which: Int) {
        alertDialog?.dismiss()
        callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, result)
    }

    private fun showErrorMessage(error: String) {
        Util.showAlertDialog(context, error)
    }

    /**
     * Confirm starts booking. Edit goes back a step without any request.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btConfirm -> confirmAppointment()

            R.id.editVisit -> callbacks!!.onSaveStep(
                StepCallbacks.ACTION_PREV,
                step,
                result
            )
        }
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        this.callbacks = stepCallbacks
    }

    /**
     * Cancels the appointment's reminder alerts, then deletes its appointment row and
     * contact-detail rows.
     */
    fun deleteLocalAppointment(appointmentId: String?) {
        val notifier = MainApp.appComponents.getReminderNotifier(
            hostContext
        )
        notifier.cancelAlertsByAppointmentId(appointmentId)
        MainApp.appComponents
            .getTelehealthAppointmentHelper(hostContext).deleteByAppointmentId(appointmentId)

        MainApp.appComponents
            .getVisitContactDetailsHelper(hostContext).deleteByAppointmentId(appointmentId)
    }

    /**
     * Copies the server response into a TelehealthAppointment, inserts it, schedules reminders for
     * it, and then stores the entered phone number as contact details.
     */
    fun saveAppointmentLocally(body: ConfirmAppointmentResponseBody) {

        val appointment = TelehealthAppointment()
        appointment.appointmentId = body.appointmentId
        appointment.visitId = body.visitId
        appointment.taskInstanceUUID = body.taskInstanceUUID
        appointment.studyId = body.studyId
        appointment.startTime = body.startTime
        appointment.siteId = body.siteId
        appointment.appointmentDate = body.appointmentDate
        appointment.type = body.type
        appointment.status = body.status
        // The stored visit type is always "Phonecall", whatever visitType was sent in the request.
        appointment.visitType = "Phonecall"

        MainApp.appComponents
            .getTelehealthAppointmentHelper(hostContext).insert(appointment)

        val alarm = MainApp.appComponents.getReminderNotifier(context)
        // Reminders are built from the appointment just inserted, keyed to the task id of the
        // visit.
        alarm.updateAppointmentAlerts(appointment, telehealthTask!!.taskSchedule.taskId)

        //Saving the phone number participant entered
        val details = VisitContactDetails()
        // Stored as "COUNTRY_CODE|PHONE_NUMBER|ISO_CODE" in one string, for example
        // "+1|5551234|US".
        val phoneDetails =
            "${step.phoneNumber["COUNTRY_CODE"]}|${step.phoneNumber["PHONE_NUMBER"]}|${step.phoneNumber["ISO_CODE"]}"
        details.phoneNumber = phoneDetails
        details.appointmentId = body.appointmentId
        // Marks the contact details as entered by the participant, and they are linked to the new
        // appointmentId and visitId.
        details.scheduleType = "participant"
        details.visitType = "Phonecall"
        details.address = ""
        details.visitId = body.visitId

        MainApp.appComponents
            .getVisitContactDetailsHelper(context).insert(details)
    }
}
