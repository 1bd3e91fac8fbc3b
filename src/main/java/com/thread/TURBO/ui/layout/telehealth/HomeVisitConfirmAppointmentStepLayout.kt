/*
 * Shows the picked home-visit time and address and, on Confirm, books or reschedules that slot on
 * the server. initialize reads the step, fills both labels and wires the button; onClick calls
 * submitAppointment, which maps the step's 1-based day and time positions onto the cached
 * telehealth slots, builds a ConfirmAppointmentRequestBody and passes it to bookNewAppointment or
 * rescheduleAppointment. A response carrying an appointment id is stored locally with its
 * reminders and the task moves on. A response without one shows a blocking alert whose OK steps
 * back, and failures show an error alert.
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
import app.network.ApiCallback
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
import com.thread.TURBO.repositories.TeleHealthRepository
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.utils.Util
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.ViewTaskActivity
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.utils.FormatHelper
import app.study3.StudyDataProvider
import java.util.Date

class HomeVisitConfirmAppointmentStepLayout : RelativeLayout, StepLayout, View.OnClickListener {

    /**
     * Set by setCallbacks and dereferenced with !! on every navigation, so setCallbacks must run
     * before a back press or a request result.
     */
    private var callbacks: StepCallbacks? = null
    /**
     * Assigned in initialize; reading step or result earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var step: HomeVisitConfirmAppointmentStep
    /**
     * Either the result handed to initialize or a fresh StepResult for this step; it is passed
     * along with ACTION_NEXT and with the alert's ACTION_PREV.
     */
    lateinit var result: StepResult<*>

    private var telehealthTask: TeleHealthTask? = null
    /**
     * The constructor's Context, kept under a name that shadows getContext(); the helper lookups
     * and showDialog use this one, while inflation and progress dialogs use getContext().
     */
    private var context: Context? = null
    private var repository: TeleHealthRepository? = null
    private var dataProvider: StudyDataProvider? = null
    /**
     * Kept so onAlertOkClicked can dismiss the dialog that showDialog built.
     */
    private var alertDialog: AlertDialog? = null



    /**
     * Copied from the step in initialize and sent as the request's visitType.
     */
    private var visitType: String? = null


    override fun getLayout(): View = this

    /**
     * Each constructor casts the context to ViewTaskActivity and its task to TeleHealthTask, so
     * any other host context throws ClassCastException.
     */
    constructor (context: Context?) : super(context) {
        this.context = context
        this.telehealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor (context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        this.telehealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor (context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.context = context
        this.telehealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        this.callbacks = stepCallbacks
    }

    /**
     * Saves the step with ACTION_PREV and a null result rather than this screen's result, then
     * returns false.
     */
    override fun isBackEventConsumed(): Boolean {
        callbacks!!.onSaveStep(
                StepCallbacks.ACTION_PREV,
                step, null
        )

        return false
    }

    override fun initialize(step: Step?, result: StepResult<*>?) {
        this.step = step as HomeVisitConfirmAppointmentStep
        // With no result given, a new one is made for this step, so result is always set once
        // initialize returns.
        this.result = result ?: StepResult<StepResult<*>>(step)
        this.visitType = this.step.visitType
        LayoutInflater.from(getContext()).inflate(
                R.layout.layout_home_visit_confirm_details,
                this,
                true
        );
        val tvTime = findViewById<TextView>(R.id.tvTime)
        val confirmBtn = findViewById<Button>(R.id.confirmBtn)
        val tvAddress = findViewById<TextView>(R.id.tvAddress1)
        // The slot time is read as epoch milliseconds and formatted into a localized date and a
        // separate time.
        val date = Date(step.selectedTimeSlot);
        val displayDate = Util.localizationDate(date, "telehealth_confirm_appointment")
        val displayTime = Util.localizationTime(date)
        // The connecting word comes from Sydalio only once the language is confirmed, otherwise
        // the literal "at" is used; the label reads the date, a line break, then "at" and the
        // time.
        Sydalio.setText(tvTime, displayDate + "\n" + (if (LanguageConfirmationActivity.isLanguageConfirmed()) Sydalio.getString("LABEL_AT", "at") else "at") + " " + displayTime)
        // The repository and data provider are fetched here, not in the constructors, so
        // submitAppointment relies on initialize having run.
        this.repository = MainApp.repositoryProvider.taskRepo
        this.dataProvider = MainApp.storageComponents.apiClient
        val addressDetails = step.address!!
        // The address map is required; it shows ADDRESS on the first line and "CITY, STATE ZIP
        // COUNTRY" on the second.
        Sydalio.setText(tvAddress, addressDetails["ADDRESS"] + "\n" + addressDetails["CITY"] + ", " + addressDetails["STATE"] + " " + addressDetails["ZIP"] + " " + addressDetails["COUNTRY"])
        confirmBtn.setOnClickListener(this)
    }



    /**
     * Resolves the chosen slot from the app-wide slot cache rather than from stored strings, so
     * the cache must still hold the lists the positions were picked from; both positions must be
     * set.
     */
    private fun submitAppointment() {


        val dayPosition = step.selectedDayPosition;
        val timePosition = step.selectedTimePosition;

        val availableSlots = MainApp.appComponents.resourceManager.telehealthSlots
        val isExtendedWindowTimeSelected: Boolean
        var selectedAvailableDates = availableSlots.availiableDates
        var dayIndex = dayPosition!!
        // Day positions beyond the regular dates continue into the extended window
        if (dayIndex > availableSlots.availiableDates.size) {
            selectedAvailableDates = availableSlots.extendedDates
            // Example: with 5 regular dates, position 7 becomes 2 and reads extendedDates[1],
            // while position 5 stays regular and reads availiableDates[4].
            dayIndex -= availableSlots.availiableDates.size;
            isExtendedWindowTimeSelected = true
        } else {
            isExtendedWindowTimeSelected = false
        }

        // Day and time lists are both read at position minus 1, so positions below 1 or past a
        // list's end throw.
        val selectedTimeSlots = selectedAvailableDates!![dayIndex - 1].slots
        val timeIndex = timePosition!! - 1
        val timeSlot = selectedTimeSlots[timeIndex];
        val slotId = timeSlot.appointmentSlotId
        val availId = timeSlot.availabilityId
        // Slot fields are turned into Strings by concatenation because the request body's fields
        // take text.
        val selectedDateSlot = "" + timeSlot.slotDate
        val selectedStartTimeSlot = "" + timeSlot.slotStartTime
        val selectedEndTimeSlot = "" + timeSlot.slotEndTime
        val selectedPiId = "" + selectedAvailableDates[dayIndex - 1].piId


        val appointmentRequestBody = ConfirmAppointmentRequestBody()
        appointmentRequestBody.appointmentDate = selectedDateSlot
        appointmentRequestBody.endTime = selectedEndTimeSlot
        // Participant, site and study ids come from the stored API client.
        appointmentRequestBody.participantId = dataProvider!!.participantId
        appointmentRequestBody.piAvailabilityId = availId
        appointmentRequestBody.piAvailabilitySlot = slotId
        appointmentRequestBody.siteId = dataProvider!!.siteId
        appointmentRequestBody.startTime = selectedStartTimeSlot
        appointmentRequestBody.studyId = dataProvider!!.studyId
        // type is always "Scheduled", and id and status are sent as empty strings below.
        appointmentRequestBody.type = "Scheduled"
        appointmentRequestBody.visitType = this.visitType
        appointmentRequestBody.visitId = telehealthTask!!.taskSchedule.taskId

        // These three record the moment of booking, not the slot time: local ISO form, UTC, and
        // the time zone offset.
        appointmentRequestBody.appointementTimeLocal = MainApp.appComponents.resourceManager.currentIsoDate
        appointmentRequestBody.appointementTimeUtc = FormatHelper.getUTCTime(Date())
        appointmentRequestBody.appointementTimeOffset = MainApp.appComponents.resourceManager.timeZoneOffset

        // visitName uses the display title once the language is confirmed, otherwise the raw task
        // title.
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            appointmentRequestBody.visitName = telehealthTask!!.taskSchedule.displayTaskTitle
        } else {
            appointmentRequestBody.visitName = telehealthTask!!.taskSchedule.taskTitle
        }


        appointmentRequestBody.taskInstanceUUID = telehealthTask!!.taskSchedule.taskInstanceUUID
        appointmentRequestBody.piId = selectedPiId
        appointmentRequestBody.id = ""
        appointmentRequestBody.status = ""
        appointmentRequestBody.deviceId = MainApp.storageComponents.apiClient.deviceId
        appointmentRequestBody.studyVersionId = MainApp.storageComponents.apiClient.studyVersion

        // The visit location copies the five address keys, while phone, SMS country and country
        // code are sent empty.
        val addressDetails = step.address!!
        val visitLocation = VisitAddress()
        visitLocation.phoneNumber = ""
        visitLocation.smsCountryIsoName = ""
        visitLocation.countryCode = ""
        visitLocation.zipcode = addressDetails["ZIP"]
        visitLocation.state = addressDetails["STATE"]
        visitLocation.country = addressDetails["COUNTRY"]
        visitLocation.city = addressDetails["CITY"]
        visitLocation.address = addressDetails["ADDRESS"]
        appointmentRequestBody.participantAppointmentContact = visitLocation

        // A stored studyVersionId, when present, is sent unchanged as the scheduling mode.
        if (MainApp.storageComponents.apiClient.studyVersionId != null) {

            appointmentRequestBody.activitySchedulingMode = MainApp.storageComponents.apiClient.studyVersionId;

        } else {

            // Without a stored mode, derive it from the task instance id
            if (telehealthTask!!.taskSchedule.taskInstanceUUID.contains("schedule")) {
                // Order matters: an id containing "schedule" wins over every later test, and
                // "dynamicOnly" is checked before "dynamic" because any id containing
                // "dynamicOnly" also contains "dynamic". Example: "x_dynamicOnly_1" gives
                // "dynamicOnly"; an id matching none gives "both".
                appointmentRequestBody.activitySchedulingMode = "schedule"
            } else if (telehealthTask!!.taskSchedule.taskInstanceUUID.contains("on_demand")) {
                appointmentRequestBody.activitySchedulingMode = "onDemand"
            } else if (telehealthTask!!.taskSchedule.taskInstanceUUID.contains("dynamicOnly")) {
                appointmentRequestBody.activitySchedulingMode = "dynamicOnly"
            } else if (telehealthTask!!.taskSchedule.taskInstanceUUID.contains("dynamic")) {
                appointmentRequestBody.activitySchedulingMode = "dynamic"
            } else {
                appointmentRequestBody.activitySchedulingMode = "both"
            }

        }


        // The progress dialog opened here is hidden in every callback of both request methods, on
        // success and failure alike.
        Util.showProgressDialog(getContext(), Sydalio.getString(resources, R.string.progress_message), false)

        // Only NEW_APPOINTMENT books a fresh slot; any other type, null included, goes to
        // rescheduling and then needs step.appointmentId.
        if (TeleHealthAppointmentType.NEW_APPOINTMENT == step.selectedAppointmentType) {
            bookNewAppointment(appointmentRequestBody, isExtendedWindowTimeSelected)
        } else {
            rescheduleAppointment(appointmentRequestBody, isExtendedWindowTimeSelected)
        }
    }

    /**
     * Sends the body with the extended-window flag through confirmAppointment; nothing is sent if
     * the repository is null.
     */
    private fun bookNewAppointment(appointmentRequestBody: ConfirmAppointmentRequestBody, isExtendedWindowTimeSelected: Boolean) {

        repository?.confirmAppointment(
                isExtendedWindowTimeSelected,
                appointmentRequestBody,
                object : ApiCallback<ConfirmAppointmentResponseBody> {
                    override fun onSuccess(responseBody: ConfirmAppointmentResponseBody?) {
                        // A response without an appointment id is treated as the slot being taken:
                        // an alert appears and its OK steps back.
                        if (responseBody?.appointmentId != null) {
                            saveAppointmentLocally(responseBody)
                            callbacks!!.onSaveStep(
                                    StepCallbacks.ACTION_NEXT,
                                    step,
                                    result
                            )
                            // Runs after moving on: replaces this visit's activity-helper entry
                            // with one flagged true that keeps the old isMultiple, so an entry for
                            // visitId must already exist or the !! throws.
                            MainApp.appComponents.resourceManager.activityHelpers.put(appointmentRequestBody.visitId, ActivityOpenHelperModel(true, MainApp.appComponents.resourceManager.activityHelpers.get(appointmentRequestBody.visitId)!!.isMultiple))
                            Util.hideProgressDialog()
                        } else {
                            Util.hideProgressDialog()
                            showDialog(context!!,Sydalio.getString(context!!, R.string.already_booked_slot_alert_message))
                        }
                    }

                    override fun onFailure(errorMessage: CharSequence) {
                        Util.hideProgressDialog()
                        showErrorMessage(errorMessage.toString())
                    }

                    override fun onError(throwable: Throwable) {
                        Util.hideProgressDialog()
                        showErrorMessage(throwable.message ?: throwable.toString())
                    }
                }
        )
    }

    /**
     * Updates the appointment whose id the step carries; that id must be non-null before the
     * request is sent.
     */
    private fun rescheduleAppointment(appointmentRequestBody: ConfirmAppointmentRequestBody, isExtendedWindowTimeSelected: Boolean) {

        val appointmentId = step.appointmentId!!
        repository!!.confirmAppointmentById(
                isExtendedWindowTimeSelected,
                appointmentId,
                appointmentRequestBody,
                object : ApiCallback<ConfirmAppointmentResponseBody> {
                    override fun onSuccess(responseBody: ConfirmAppointmentResponseBody?) {
                        if (responseBody?.appointmentId != null) {
                            // The old appointment's reminders and rows are removed before the new
                            // ones are saved; if the server returns the same id, deleting
                            // afterwards would wipe the fresh record.
                            deleteLocalAppointments(appointmentId)
                            saveAppointmentLocally(responseBody)
                            callbacks!!.onSaveStep(
                                    StepCallbacks.ACTION_NEXT,
                                    step,
                                    result
                            )
                            Util.hideProgressDialog()
                        } else {
                            Util.hideProgressDialog()
                            showDialog(context!!,Sydalio.getString(context!!, R.string.already_booked_slot_alert_message))
                        }
                    }

                    override fun onFailure(errorMessage: CharSequence) {
                        Util.hideProgressDialog()
                        showErrorMessage(errorMessage.toString())
                    }

                    override fun onError(throwable: Throwable) {
                        Util.hideProgressDialog()
                        showErrorMessage(throwable.message ?: throwable.toString())
                    }

                }
        )
    }

    private fun showErrorMessage(message: String) {
        showAlertDialog(message)
    }

    private fun showAlertDialog(msg: String) {
        Util.showAlertDialog(getContext(), msg)

    }


    /**
     * Clears everything stored on the device for one appointment id: its reminder alerts, its
     * appointment row and its contact-details row.
     */
    fun deleteLocalAppointments(appointmentId: String) {
        MainApp.appComponents.getReminderNotifier(context as Context).cancelAlertsByAppointmentId(appointmentId)
        MainApp.appComponents.getTelehealthAppointmentHelper(context as Context).deleteByAppointmentId(appointmentId)
        MainApp.appComponents.getVisitContactDetailsHelper(context as Context).deleteByAppointmentId(appointmentId)
    }

    /**
     * Copies the response into a TelehealthAppointment, inserts it, schedules its reminders
     * against the task's id, then stores the visit address as a contact-details row.
     */
    fun saveAppointmentLocally(appointment: ConfirmAppointmentResponseBody) {
        val telehealthAppointment = TelehealthAppointment()

        telehealthAppointment.appointmentId = appointment.appointmentId
        telehealthAppointment.visitId = appointment.visitId
        telehealthAppointment.taskInstanceUUID = appointment.taskInstanceUUID
        telehealthAppointment.studyId = appointment.studyId
        telehealthAppointment.startTime = appointment.startTime
        telehealthAppointment.siteId = appointment.siteId
        telehealthAppointment.appointmentDate = appointment.appointmentDate
        telehealthAppointment.type = appointment.type
        telehealthAppointment.status = appointment.status
        // visitType is always stored as "Homevisit", whatever the step's visitType holds.
        telehealthAppointment.visitType = "Homevisit"

        MainApp.appComponents.getTelehealthAppointmentHelper(context as Context).insert(telehealthAppointment)

        val reminderNotifier = MainApp.appComponents.getReminderNotifier(getContext())
        reminderNotifier.updateAppointmentAlerts(telehealthAppointment, telehealthTask!!.taskSchedule.taskId)

        val visitContactDetails = VisitContactDetails()
        visitContactDetails.phoneNumber = ""
        visitContactDetails.appointmentId = appointment.appointmentId
        // The contact row is marked as participant-scheduled and keeps an empty phone number.
        visitContactDetails.scheduleType = "participant"
        visitContactDetails.visitType = "Homevisit"
        visitContactDetails.visitId = appointment.visitId
        val address = step.address!!
        // The address is stored as one pipe-joined string in the fixed order
        // ADDRESS|CITY|STATE|ZIP|COUNTRY, which readers must split in the same order.
        visitContactDetails.address = address["ADDRESS"] + "|" + address["CITY"] + "|" + address["STATE"] + "|" + address["ZIP"] + "|" + address["COUNTRY"]


        MainApp.appComponents.getVisitContactDetailsHelper(getContext()).insert(visitContactDetails)
    }


    /**
     * Builds an alert that back presses and outside taps cannot cancel, so its OK button, routed
     * to onAlertOkClicked, is the only way out.
     */
    fun showDialog(context: Context, message: String?) {
        alertDialog = AlertDialog.Builder(context).run {

            Sydalio.setMessage(this, message)

            Sydalio.setPositiveButton(
                    this,
                    Sydalio.getString(context, R.string.label_ok),
                    DialogInterface.OnClickListener { di, which ->
                        onAlertOkClicked(di, which)

                    })

            create()
        }
        alertDialog?.setCancelable(false)
        alertDialog?.show()
    }

    /**
     * Dismisses the alert, then steps back with ACTION_PREV, passing this screen's current result.
     */
    private fun onAlertOkClicked(di: DialogInterface, which: Int) {
        alertDialog?.dismiss()
        callbacks!!.onSaveStep(
                StepCallbacks.ACTION_PREV,
                step,
                result
        )
    }

    /**
     * Only the confirm button starts a submission.
     */
    override fun onClick(v: View?) {
        if (v?.getId() == R.id.confirmBtn) {

            submitAppointment();
        }
    }

}
