/*
 * Shows a task step that displays the scheduled home visit time, prefills five address fields from
 * the hosting task's stored visit address, and lets the user send an edited address. The hosting
 * activity must be a ViewTaskActivity whose task is a SiteTeamVisitTask, which the constructors
 * read. initialize must run before any click or back press, because it inflates the views, binds
 * the lateinit fields and fetches the repository. Pressing update checks the fields, posts the
 * address under the task's appointment id, then on success keeps a local copy and advances; on
 * error it shows an alert.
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
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.repositories.TeleHealthRepository
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.utils.Util
import java.util.Date
import app.network.ApiCallback
import okhttp3.ResponseBody
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.ViewTaskActivity
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout

class SiteTeamHomeVisitAddressUpdateStepLayout : RelativeLayout, StepLayout, View.OnClickListener {
    private var visitTask: SiteTeamVisitTask? = null
    private var appointmentIdValue: String? = null
    private lateinit var context: Context
    private var repository: TeleHealthRepository? = null
    lateinit var selectedSlotTV: TextView
    private var appointmentIdText: String? = null
    lateinit var step: SiteTeamHomeVisitAddressUpdateStep
    lateinit var result: StepResult<Any>
    private var callbacks: StepCallbacks? = null
    lateinit var etZip: EditText
    lateinit var etAddress: EditText
    lateinit var etCity: EditText
    lateinit var etState: EditText
    lateinit var etCountry: EditText

    constructor(context: Context?) : super(context) {
        bindTask(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        bindTask(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        bindTask(context)
    }

    /**
     * Every constructor calls this, so a null context throws, and a context that is not a
     * ViewTaskActivity, or a task that is not a SiteTeamVisitTask, fails the cast during
     * construction.
     */
    private fun bindTask(context: Context?) {
        this.context = context!!
        visitTask = (context as ViewTaskActivity).task as SiteTeamVisitTask
    }

    override fun getLayout(): View {
        return this
    }

    override fun initialize(step: Step?, result: StepResult<Any>?) {
        this.step = step as SiteTeamHomeVisitAddressUpdateStep
        // When no earlier result is passed, a fresh StepResult for this step is created; this is
        // the object handed on when the step moves forward.
        this.result = result ?: StepResult(step)
        appointmentIdText = step.getAppointmentId()
        LayoutInflater.from(context).inflate(R.layout.layout_site_team_home_visit_address_update, this, true)
        val btUpdate = findViewById<Button>(R.id.btUpdate)
        etAddress = findViewById<EditText>(R.id.etAddress)
        etCity = findViewById<EditText>(R.id.etCity)
        etState = findViewById<EditText>(R.id.etState)
        etZip = findViewById<EditText>(R.id.etZip)
        etCountry = findViewById<EditText>(R.id.etCountry)
        // The repository is only set here, so submitAddress relies on initialize having run first.
        repository = MainApp.repositoryProvider.getTaskRepo()
        selectedSlotTV = findViewById(R.id.tvTime)
        showVisitTime()
        fillAddressFields()
        btUpdate.setOnClickListener(this)
    }

    private fun fillAddressFields() {
        // If the task has no stored visit address, the fields keep whatever the inflated layout
        // holds.
        val visitAddress = visitTask?.visitAddress
        visitAddress?.apply {
            Sydalio.setText(etAddress, visitAddress.address)
            Sydalio.setText(etCity, visitAddress.city)
            Sydalio.setText(etState, visitAddress.state)
            Sydalio.setText(etZip, visitAddress.zipcode)
            Sydalio.setText(etCountry, visitAddress.country)
        }
    }

    private fun showVisitTime() {
        // This throws if the status response or its visit time is null, since the chain ends in a
        // non-null assertion.
        val visitTime = visitTask?.statusResponse?.visitTime!!
        val localizationDate = Util.localizationDate(Date(visitTime), "telehealth")
        val s = Util.localizationTime(Date(visitTime))
        // The label is two lines, the localized date and then the joining word and time, as in
        // "date", newline, "at 10:30"; the localized joining word is used only once the language
        // is confirmed, otherwise the literal "at".
        val visitDate: String = localizationDate + "\n" + (if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            Sydalio.getString("LABEL_AT", "at")
        } else "at") + " " + s
        Sydalio.setText(selectedSlotTV, visitDate)
    }

    override fun isBackEventConsumed(): Boolean {
        // Back saves with the previous action and no result, and returning false leaves the back
        // event unconsumed; callbacks must already be set or this throws.
        callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        this.callbacks = stepCallbacks
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.btUpdate -> {
                // isEmpty checks length only, so a field holding just spaces passes this check.
                if (etAddress.text.isEmpty() || etCity.text.isEmpty()
                        || etState.text.isEmpty() || etZip.text.isEmpty() || etCountry.text.isEmpty()) {
                    Toast.makeText(context, Sydalio.getString(resources, R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show()
                } else {
                    val address = VisitAddress()
                    address.address = etAddress.text.toString()
                    address.city = etCity.text.toString()
                    address.state = etState.text.toString()
                    address.zipcode = etZip.text.toString()
                    address.country = etCountry.text.toString()
                    // Phone number and country code are always sent as empty strings from this
                    // screen.
                    address.phoneNumber = ""
                    address.countryCode = ""
                    submitAddress(address)
                }
            }
        }
    }

    private fun showAlert(message: String) {
        Util.showAlertDialog(this.context, message)
    }

    private fun submitAddress(address: VisitAddress) {
        appointmentIdValue = visitTask?.statusResponse?.appointmentId
        // When the task has no appointment id the block is skipped, so no progress dialog, request
        // or message appears.
        appointmentIdValue?.apply {
            Util.showProgressDialog(context, Sydalio.getString(resources, R.string.progress_message), false)
            repository!!.updateVisitAddress(appointmentIdValue!!, address, object : ApiCallback<ResponseBody> {
                override fun onSuccess(data: ResponseBody?) {
                    Util.hideProgressDialog()
                    // The local copy is rebuilt from the fields' text when the response arrives,
                    // joined with pipes, for example "1 Main St|Springfield|IL|62701|US", and
                    // stored under the same appointment id.
                    val addressResponse = etAddress.text.toString() + "|" +
                            etCity.text.toString() + "|" +
                            etState.text.toString() + "|" +
                            etZip.text.toString() + "|" +
                            etCountry.text.toString()
                    MainApp.appComponents.getVisitContactDetailsHelper(context)
                            .updateAddress(addressResponse, appointmentIdValue)
                    Toast.makeText(context, Sydalio.getString(resources, R.string.update_address), Toast.LENGTH_SHORT).show()
                    // Moving forward passes along the step's result.
                    callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                }

                override fun onError(throwable: Throwable?) {
                    Util.hideProgressDialog()
                    // Every outcome hides the progress dialog first; here a throwable with no
                    // message falls back to its toString text for the alert.
                    showAlert(throwable?.message ?: throwable.toString())
                }

                override fun onFailure(error: CharSequence?) {
                    Util.hideProgressDialog()
                    showAlert(error.toString())
                }
            })
        }
    }
}
