/*
 * Shows a step in which the user edits the phone number for a site-team call visit. initialize
 * inflates the layout and loads the country list with flags. It preselects a dial code from the
 * cached country preference, shows the booked slot time, and then prefills the fields from the
 * task's visit address. Tapping the country code field opens a picker that rewrites the flag, dial
 * code and ISO code. The update button checks the number's length, sends a VisitAddress through
 * the repository, and on success stores the number locally and advances the step.
 */
package com.thread.TURBO.ui.layout.telehealth

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.PreferenceCache
import app.study3.StudyDataProvider
import app.ui.adapter.CountryCodeAdapter
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.model.CountryCode
import com.thread.TURBO.repositories.TeleHealthRepository
import com.thread.TURBO.task.SiteTeamVisitTask
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.utils.Util
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import okhttp3.ResponseBody
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.ViewTaskActivity
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.utils.ResUtils
import app.network.ApiCallback

/**
 * Acts as the click listener for both the update button and the country code field. Every
 * constructor casts the context to ViewTaskActivity and its task to SiteTeamVisitTask, so any
 * other host makes construction throw.
 */
class SiteTeamCallVisitPhoneNumberUpdateStepLayout : RelativeLayout, StepLayout, View.OnClickListener {
    private var callbacks : StepCallbacks? = null
    /**
     * Assigned in initialize; reading it or result earlier throws.
     */
    lateinit var step : SiteTeamCallVisitPhoneNumberUpdateStep
    lateinit var result: StepResult<Any>
    private var appointmentRepository: TeleHealthRepository? = null
    private var sessionRepository: StudyDataProvider? = null
    private var stepIdentifier: String? = null
    private var selectedDialCode: String? = null
    private var appointmentId: String? = null

    /**
     * These views are bound in initialize, which must run before any method below touches them.
     */
    lateinit var flagIcon: ImageView
    lateinit var countryCodeInput: EditText
    lateinit var etPhoneNumber: EditText
    lateinit var selectedSlotTV : TextView

    /**
     * Shared by the picker adapter and applyVisitAddress; initCountryCodes mutates its entries by
     * attaching flag drawables.
     */
    private var countryCodes: List<CountryCode> = ArrayList()
    private var context: Context? = null

    private var visitTask: SiteTeamVisitTask? = null
    private var countryCodeText: String? = null
    /**
     * Set only by a matching visit address or a picker choice; initCountryCodes fills the dial
     * code but leaves this null.
     */
    private var smsCountryIso: String? = null

    constructor(context: Context?) : super(context) {
        this.context = context
        visitTask = (context as ViewTaskActivity).task as SiteTeamVisitTask
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        visitTask = (context as ViewTaskActivity).task as SiteTeamVisitTask
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.context = context
        visitTask = (context as ViewTaskActivity).task as SiteTeamVisitTask
    }

    /**
     * Loads each flag from assets under the lower-cased code and keeps it on the entry only when
     * found. The entry whose code equals the cached countryIsoCode2, ignoring case, drives the
     * initial flag and dial code; an empty preference preselects nothing.
     */
    private fun initCountryCodes(flagIcon: AppCompatImageView, countryCodeInput: EditText) {
        countryCodes = MainApp.appComponents.getResourceManager().getCountryCodes(context)
        val userCountry = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "")
        if (countryCodes.isNotEmpty()) {
            val len = countryCodes.size
            for (i in 0 until len) {
                val code = countryCodes[i].code
                val res = ResUtils.getDrawableFromAssets(context, code.lowercase(Locale.getDefault()))
                if (res != null) {
                    countryCodes[i].imageFile = res
                }
                // The preference read defaults to an empty string, so the !! only fails if the
                // stored value itself is null.
                if (userCountry!!.isNotEmpty() && userCountry.equals(code, ignoreCase = true)) {
                    flagIcon.setImageDrawable(res)
                    Sydalio.setText(countryCodeInput,countryCodes[i].dial_code)
                    selectedDialCode = countryCodes[i].dial_code
                }
            }
        }
    }

    private fun applyVisitAddress() {
        // Runs after initCountryCodes, so a stored visit address overrides the preference-based
        // preselection.
        val va = visitTask?.visitAddress
        if (va!=null) {
            Sydalio.setText(etPhoneNumber,va.phoneNumber)

            for (country in countryCodes) {
                if (country.dial_code == va.countryCode) {
                    // Both dial code and ISO name must match because several countries share one
                    // dial code; a dial code with no ISO match leaves the flag and code field as
                    // they were.
                    if (country.code.equals(va.smsCountryIsoName, ignoreCase = true)) {
                        flagIcon.setImageDrawable(country.imageFile)
                        Sydalio.setText(countryCodeInput, country.dial_code)
                        smsCountryIso = country.code
                    }
                }
            }
        }

    }

    private fun showSlotTime() {
        // visitTime is treated as epoch milliseconds; the !! throws when the status response or
        // its time is missing.
        val time = visitTask?.statusResponse?.visitTime!!
        val date = Util.localizationDate(Date(time), "telehealth")
        val timeStr = Util.localizationTime(Date(time))
        var textToShow = date
        textToShow += "\n"
        var atStr = "at"
        // The localized "at" label is used only when LanguageConfirmationActivity.isLanguageConfirmed() returns
        // true.
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            atStr = Sydalio.getString("LABEL_AT", "at")
        }
        // The result is two lines, for example the localized date, then "at 10:30".
        val strAt = "$atStr $timeStr"
        textToShow += strAt

        Sydalio.setText(selectedSlotTV,textToShow)
    }

    private fun showCountryCodePicker(title: String?, countryCodeInput: EditText, flagIcon: AppCompatImageView) {
        val builder = AlertDialog.Builder(context!!)
        Sydalio.setTitle(builder, title)
        builder.setCancelable(true)

        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.alert_country_code_layout, null)
        builder.setView(dialogView)

        // The dialog is created before the adapter so the selection listener can dismiss it.
        val alert = builder.create()
        val countryCodeRecycler = dialogView.findViewById(R.id.country_code_list) as RecyclerView
        countryCodeRecycler.adapter = CountryCodeAdapter(context, countryCodes, object : CountryCodeAdapter.CountrySelectListener{
            override fun onCountrySelected(position: Int) {
                // position indexes the same countryCodes list handed to the adapter, so flag, dial
                // code and ISO code stay consistent.
                flagIcon.setImageDrawable(countryCodes[position].imageFile)
                Sydalio.setText(countryCodeInput, countryCodes[position].dial_code)
                selectedDialCode = countryCodes[position].dial_code
                smsCountryIso = countryCodes[position].code
                alert.dismiss()
            }
        })
        countryCodeRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        alert.show()
    }

    private fun showAlert(message: String) {
        Util.showAlertDialog(getContext(), message)
    }

    private fun submitPhoneNumber(visitAddress: VisitAddress) {
        // update the phone details
        appointmentId = visitTask?.statusResponse?.appointmentId

        if (appointmentId != null) {
            var msg = Sydalio.getString(resources, R.string.progress_message)
            // Not cancellable; every callback path below hides it before doing anything else.
            Util.showProgressDialog(getContext(),msg,false)

            appointmentRepository!!.updateVisitAddress(appointmentId!!, visitAddress, object : ApiCallback<ResponseBody> {
                override fun onFailure(message: CharSequence?) {
                    Util.hideProgressDialog()

                    showAlert(message.toString())
                }

                override fun onSuccess(item: ResponseBody?) {
                    Util.hideProgressDialog()

                    // Saved as "dialcode|number", e.g. "+1|5551234567". It is rebuilt from the
                    // fields at response time, not from the submitted VisitAddress.
                    val newPhnNoWithCountryCode = countryCodeInput.text.toString() + "|" + etPhoneNumber.text
                    MainApp.appComponents.getVisitContactDetailsHelper(context).updatePhoneNumber(newPhnNoWithCountryCode, appointmentId);
                    val toastMessage = Sydalio.getString(resources, R.string.label_phone_number_updated)
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()

                    // The step advances only after a successful update, with the result left
                    // unchanged.
                    callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                }

                override fun onError(e: Throwable?) {
                    Util.hideProgressDialog()
                    // Falls back to the throwable's string form when it has no message.
                    showAlert(e?.message ?: e?.toString().orEmpty())
                }
            })
        }
    }


    override fun getLayout(): View {
        return this
    }

    override fun initialize(step: Step?, result: StepResult<*>?) {
        this.step = step as SiteTeamCallVisitPhoneNumberUpdateStep
        // A missing result is replaced by a fresh StepResult for this step.
        this.result = result as StepResult<Any>? ?: StepResult<Any>(step)
        this.stepIdentifier = this.step.getVisitType()

        // Inflate layout xml file
        val layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_site_team_call_mobile_update, this, true)
        val btUpdate = layout.findViewById(R.id.btUpdate) as Button
        flagIcon = layout.findViewById(R.id.flagIcon) as ImageView
        countryCodeInput = layout.findViewById(R.id.etCountryCodeInput) as EditText
        etPhoneNumber = layout.findViewById(R.id.etPhoneNumber) as EditText
        appointmentRepository = MainApp.repositoryProvider.getTaskRepo()
        sessionRepository = MainApp.storageComponents.getApiClient()
        // Must precede applyVisitAddress, which matches against countryCodes and reuses the flag
        // drawables loaded here.
        initCountryCodes(flagIcon as AppCompatImageView,countryCodeInput)
        selectedSlotTV = layout.findViewById(R.id.tvTime) as TextView
        // selectedSlotTV has to be bound first, as showSlotTime writes into it.
        showSlotTime()

        applyVisitAddress()
        btUpdate.setOnClickListener(this)
        countryCodeInput.setOnClickListener(this)
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        this.callbacks = stepCallbacks
    }

    override fun isBackEventConsumed(): Boolean {
        // Saves with ACTION_PREV and no result; returning false leaves the back event to the host
        // as well.
        callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }


    override fun onClick(view: View?) {
        // Captured for every click, so the update path sends whatever the code field shows at that
        // moment.
        countryCodeText = countryCodeInput.text.toString()
        when(view?.id) {
            R.id.btUpdate -> {
                // Accepts 6 to 15 characters inclusive, counting any character, not just digits; 5
                // or 16 characters shows the error toast.
                if (etPhoneNumber.length() > 15 || etPhoneNumber.length() < 6) {
                    Toast.makeText(context, Sydalio.getString(resources,R.string.error_phNo), Toast.LENGTH_SHORT).show()
                } else {
                    val visitAddress = VisitAddress()
                    // The address parts are sent blank; only the phone number, dial code and ISO
                    // name carry data.
                    visitAddress.address = ""
                    visitAddress.city = ""
                    visitAddress.state = ""
                    visitAddress.zipcode = ""
                    visitAddress.country = ""
                    visitAddress.phoneNumber = etPhoneNumber.text.toString()
                    visitAddress.countryCode = countryCodeText
                    // May be null when the user never picked a country and no stored address
                    // matched.
                    visitAddress.smsCountryIsoName = smsCountryIso

                    submitPhoneNumber(visitAddress)
                }
            }
            R.id.etCountryCodeInput -> {
                // The picker opens only when resources and the placeholder title are both
                // available.
                context?.resources?.let {
                    val placeHolder = Sydalio.getString(it, R.string.countrycode_placeholder_text)
                    if (placeHolder != null) {
                        showCountryCodePicker(placeHolder,countryCodeInput, flagIcon as AppCompatImageView )
                    }
                }
            }
        }
    }


}
