/*
 * Collects a home visit address and shows the chosen visit time inside a task step. initialize
 * must run first: it inflates the layout, binds the fields, and prefills them either from the
 * server's stored visit address (update or reschedule) or from the account profile. The Next
 * button either sends an address-only update to the server and the local contact record, or stores
 * the address map in the step result and advances. The change-time link steps back, and marks a
 * non-new appointment as a reschedule.
 */
package com.thread.TURBO.ui.layout.telehealth

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.network.ApiCallback
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.data.db.entity.VisitContactDetails
import com.thread.TURBO.repositories.TeleHealthRepository
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.utils.Util
import java.util.Date
import okhttp3.ResponseBody
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.ViewTaskActivity
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.utils.TextUtils
import app.study3.StudyDataProvider

class HomeVisitEnterAddressStepLayout : RelativeLayout, StepLayout, View.OnClickListener {

    /**
     * Set through setCallbacks and dereferenced with !!, so it must be set before any click or
     * back event.
     */
    private var stepCallbacks: StepCallbacks? = null
    /**
     * step and result are lateinit and assigned in initialize; onClick or showSelectedSlot before
     * that throws.
     */
    lateinit var step: HomeVisitEnterAddressStep
    lateinit var result: StepResult<Any>

    lateinit var etAddress: EditText
    lateinit var etCity: EditText
    lateinit var selectedSlotTV: TextView
    lateinit var etZip: EditText
    lateinit var etState: EditText
    lateinit var etCountry: EditText

    private var visitTime: Long? = null

    private var userRepository: StudyDataProvider? = null
    private var identifier: String? = null
    private var visitRepository: TeleHealthRepository? = null
    private var hostContext: Context? = null

    private var task: TeleHealthTask? = null
    private var appointmentId: String? = null

    /**
     * Each constructor casts the context to ViewTaskActivity and its task to TeleHealthTask, so
     * hosting this view anywhere else throws ClassCastException.
     */
    constructor(context: Context?) : super(context) {
        hostContext = context
        task = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor(context: Context?, parameters: AttributeSet?) : super(context, parameters) {
        hostContext = context
        task = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor(context: Context?, parameters: AttributeSet?, defStyle: Int) : super(context, parameters, defStyle) {
        hostContext = context
        task = (context as ViewTaskActivity).task as TeleHealthTask
    }

    /**
     * Keys are the fixed names ADDRESS, CITY, STATE, ZIP and COUNTRY, and the values are the raw
     * field text, which can be empty.
     */
    private fun buildAddressMap(): HashMap<String, String> {
        val addressMap = HashMap<String, String>()
        addressMap.put("ADDRESS", etAddress.text.toString())
        addressMap.put("CITY", etCity.text.toString())
        addressMap.put("STATE", etState.text.toString())
        addressMap.put("ZIP", etZip.text.toString())
        addressMap.put("COUNTRY", etCountry.text.toString())
        return addressMap
    }

    /**
     * Does nothing unless the task's appointment status has an appointmentId; the results come
     * back asynchronously through the three callbacks below.
     */
    private fun loadVisitAddress() {
        val apptId = task?.getAppointmentStatus()?.appointmentId
        apptId?.let {
            visitRepository?.getVisitAddress(it, object : ApiCallback<VisitAddress> {
                override fun onSuccess(address: VisitAddress?) {
                    Sydalio.setText(etAddress, address?.address)
                    Sydalio.setText(etCity, address?.city)
                    Sydalio.setText(etState, address?.state)
                    Sydalio.setText(etZip, address?.zipcode)
                    Sydalio.setText(etCountry, address?.country)
                    // Besides filling the fields, a successful fetch caches a contact details row
                    // locally, with a blank phone number and fixed participant and home-visit
                    // labels.
                    val visitContactDetails = VisitContactDetails()
                    visitContactDetails.phoneNumber = ""
                    visitContactDetails.appointmentId = task?.getAppointmentStatus()?.appointmentId!!
                    visitContactDetails.scheduleType = "participant"
                    visitContactDetails.visitType = "Homevisit"
                    visitContactDetails.visitId = task?.getAppointmentStatus()?.visitId
                    // Joins the five fields with pipes after they are filled, e.g. "1 Main
                    // St|Springfield|IL|62701|US"; updateVisitAddress writes the same format.
                    visitContactDetails.address = "" + etAddress.text + "|" + etCity.text + "|" + etState.text + "|" + etZip.text + "|" + etCountry.text
                    MainApp.appComponents.getVisitContactDetailsHelper(context).insert(visitContactDetails)
                    Util.hideProgressDialog()
                }

                // A server failure falls back to the profile address, so the form is still
                // prefilled; an exception only shows an alert.
                override fun onFailure(message: CharSequence?) {
                    Util.hideProgressDialog()
                    fillAddressFromProfile()
                }

                override fun onError(error: Throwable?) {
                    Util.hideProgressDialog()
                    showAlert(error?.message ?: error.toString())
                }
            })
        }
    }

    /**
     * Only non-empty profile values are written, so a blank profile field leaves whatever text
     * that field already holds.
     */
    private fun fillAddressFromProfile() {
        val profile = MainApp.appComponents.getAccountStore().getProfile()
        if (profile != null && profile.participantMeta != null) {
            if (!TextUtils.isEmpty(profile.participantMeta?.address)) {
                Sydalio.setText(etAddress, profile.participantMeta?.address)
            }
            if (!TextUtils.isEmpty(profile.participantMeta?.city)) {
                Sydalio.setText(etCity, profile.participantMeta?.city)
            }
            if (!TextUtils.isEmpty(profile.participantMeta?.country)) {
                Sydalio.setText(etCountry, profile.participantMeta?.country)
            }
            if (!TextUtils.isEmpty(profile.participantMeta?.zipcode)) {
                Sydalio.setText(etZip, profile.participantMeta?.zipcode)
            }
            if (!TextUtils.isEmpty(profile.participantMeta?.state)) {
                Sydalio.setText(etState, profile.participantMeta?.state)
            }
        }
    }

    override fun initialize(step: Step?, result: StepResult<Any>?) {
        this.step = step as HomeVisitEnterAddressStep
        // A null result gets a fresh StepResult for this step, so later setResultForIdentifier
        // calls always have a target.
        this.result = result ?: StepResult<Any>(step)
        this.identifier = this.step?.visitType
        LayoutInflater.from(context).inflate(R.layout.layout_home_visit_enter_address, this, true)

        val btnNext = findViewById<Button>(R.id.btNext)
        val changeTimeView = findViewById<TextView>(R.id.tvChangeVisitTime)
        etAddress = findViewById(R.id.etAddress)
        etCity = findViewById(R.id.etCity)
        etState = findViewById(R.id.etState)
        etZip = findViewById(R.id.etZip)
        etCountry = findViewById(R.id.etCountry)
        selectedSlotTV = findViewById(R.id.tvTime)
        // visitTime must be set before showSelectedSlot, which falls back to it.
        visitTime = this.step.selectedTimeSlot
        showSelectedSlot()
        visitRepository = MainApp.repositoryProvider.getTaskRepo()
        userRepository = MainApp.storageComponents.getApiClient()

        // The progress dialog opened here is closed by the loadVisitAddress callbacks.
        if (step.appointmentType == TeleHealthAppointmentType.UPDATE_HOME_VISIT ||
                step.appointmentType == TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT) {
            Util.showProgressDialog(context, Sydalio.getString(resources, R.string.progress_message), false)
            loadVisitAddress()
        } else {
            fillAddressFromProfile()
        }

        // Only an update relabels the button, title and change-time link; reschedules keep the
        // layout's default text.
        if (step.appointmentType == TeleHealthAppointmentType.UPDATE_HOME_VISIT) {
            Sydalio.setText(btnNext, Sydalio.getString(resources, R.string.update))
            Sydalio.setText(findViewById<TextView>(R.id.tvHomeTitle), Sydalio.getString(resources, R.string.label_change_address_for_your_visit))
            Sydalio.setText(changeTimeView, Sydalio.getString(resources, R.string.label_changetime))
        }

        changeTimeView.setOnClickListener(this)
        btnNext.setOnClickListener(this)
    }

    private fun showSelectedSlot() {
        // A selectedTimeSlot of -1 in update mode means no new slot was picked, so the
        // appointment's existing visit time is shown instead; ts!! throws if the chosen source is
        // null.
        val ts: Long? = if (step.appointmentType == TeleHealthAppointmentType.UPDATE_HOME_VISIT
                && step.selectedTimeSlot == -1L) {
            task?.getAppointmentStatus()?.visitTime
        } else {
            visitTime
        }
        val slot = Date(ts!!)
        val day = Util.localizationDate(slot, "telehealth")
        val time = Util.localizationTime(slot)
        // The localized word for "at" is used only after the language is confirmed; otherwise the
        // literal English word is used.
        val at = if (LanguageConfirmationActivity.isLanguageConfirmed()) Sydalio.getString("LABEL_AT", "at") else "at"
        // Produces two lines, the localized day, then "at" and the localized time.
        val calendarString = day + "\n" + at + " " + time
        Sydalio.setText(selectedSlotTV, calendarString)
    }

    override fun getLayout(): View {
        return this
    }

    /**
     * Saves the step as a backward move with a null result and returns false, so the back press is
     * not treated as consumed.
     */
    override fun isBackEventConsumed(): Boolean {
        stepCallbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        this.stepCallbacks = stepCallbacks
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btNext -> {
                // Each empty-field branch does nothing and falls out of the when to the toast
                // below; the two valid branches return first, so the toast shows only when a field
                // is empty.
                when {
                    etAddress.text.isEmpty() -> {
                    }
                    etCity.text.isEmpty() -> {
                    }
                    etState.text.isEmpty() -> {
                    }
                    etZip.text.isEmpty() -> {
                    }
                    etCountry.text.isEmpty() -> {
                    }
                    // Updating a home visit without a newly chosen slot only changes the address
                    step.appointmentType == TeleHealthAppointmentType.UPDATE_HOME_VISIT && step.selectedTimeSlot == -1L -> {
                        // The phone and SMS country fields are sent blank, because this screen
                        // edits only the address.
                        val address = VisitAddress()
                        address.address = etAddress.text.toString()
                        address.city = etCity.text.toString()
                        address.state = etState.text.toString()
                        address.zipcode = etZip.text.toString()
                        address.country = etCountry.text.toString()
                        address.phoneNumber = ""
                        address.countryCode = ""
                        address.smsCountryIsoName = ""
                        updateVisitAddress(address)
                        return
                    }
                    else -> {
                        // The address map goes into the result, and the step moves forward, for
                        // new bookings, reschedules, and updates that picked a new slot.
                        result.setResultForIdentifier("ADDRESS_DETAILS", buildAddressMap())
                        stepCallbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                        return
                    }
                }

                Toast.makeText(hostContext, Sydalio.getString(resources, R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show()
            }

            R.id.tvChangeVisitTime -> {
                // A new appointment keeps its type; any other type becomes a reschedule before
                // going back to the slot picker.
                if (TeleHealthAppointmentType.NEW_APPOINTMENT !== this.task?.getAppointmentType()) {
                    this.task?.setAppointmentType(TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT)
                }
                // Passing the current result, not null, keeps its entries when the step goes back.
                stepCallbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, result)
            }
            else -> {
            }
        }
    }

    private fun showAlert(message: String) {
        Util.showAlertDialog(context, message)
    }

    /**
     * Stores the appointment id in a field so the success callback can use it to update the local
     * contact record; without an id no request is sent.
     */
    private fun updateVisitAddress(visitAddress: VisitAddress) {
        appointmentId = task?.getAppointmentStatus()?.appointmentId
        appointmentId?.let {
            visitRepository!!.updateVisitAddress(it, visitAddress, object : ApiCallback<ResponseBody> {
                override fun onSuccess(response: ResponseBody?) {
                    val address = "" + etAddress.text + "|" + etCity.text + "|" + etState.text + "|" + etZip.text + "|" + etCountry.text
                    MainApp.appComponents.getVisitContactDetailsHelper(hostContext).updateAddress(address, appointmentId)
                    Toast.makeText(hostContext, Sydalio.getString(resources, R.string.update_address), Toast.LENGTH_SHORT).show()
                    // Advances with the unchanged result; for an address-only update the new
                    // address is not put into the result.
                    stepCallbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                }

                override fun onFailure(message: CharSequence?) {
                    Util.hideProgressDialog()
                    showAlert(message.toString())
                }

                override fun onError(error: Throwable?) {
                    Util.hideProgressDialog()
                    showAlert(error?.message ?: error.toString())
                }
            })
        }
    }
}
