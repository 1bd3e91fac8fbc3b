/*
 * Collects the phone number and dial code for a phone-call telehealth visit inside a task step
 * flow, then either hands them on as the step result or updates the visit on the server.
 * initialize inflates the view, fills the country list with flag images and shows the visit time.
 * It then prefills the number, from the server's visit address for update and reschedule flows or
 * from the stored profile otherwise. After that, clicks drive the rest: Next validates and saves,
 * the code field opens a country picker, and the time link steps back. The fields countryCode and
 * isoCode are written by the prefill paths, the picker and onClick, and are read when the number
 * is saved.
 */
package com.thread.TURBO.ui.layout.telehealth

import android.content.Context
import android.graphics.drawable.Drawable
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

import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.body.VisitAddress
import com.thread.TURBO.common.TeleHealthAppointmentType
import com.thread.TURBO.data.db.entity.VisitContactDetails
import com.thread.TURBO.model.CountryCode
import com.thread.TURBO.model.Profile
import com.thread.TURBO.repositories.TeleHealthRepository
import com.thread.TURBO.task.TeleHealthTask
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.utils.Util

import app.session.PreferenceCache
import app.study3.StudyDataProvider
import app.ui.adapter.CountryCodeAdapter

import java.util.Date
import java.util.Locale

import app.network.ApiCallback

import okhttp3.ResponseBody

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.ViewTaskActivity
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.utils.ResUtils
import org.talberia.backbone.utils.TextUtils

/**
 * Step layout for capturing the phone number of a phone-call visit. Prefills from the
 * profile or the saved visit address, shows the selected visit time and either saves the
 * number as the step result or updates it on an existing visit.
 */
class CallVisitEnterPhoneNumberStepLayout : RelativeLayout, StepLayout, View.OnClickListener {

    /**
     * Context passed to the constructor, kept for toasts, dialogs, asset lookups and the local
     * contact helper.
     */
    private var ctx: Context? = null
    private var callbacks: StepCallbacks? = null
    /**
     * Set in initialize; any click or back event before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var step: CallVisitEnterPhoneNumberStep
    lateinit var result: StepResult<Any?>
    private var stepIdentifier: String? = null
    lateinit var flagIcon: ImageView
    lateinit var countryCodeInput: EditText
    private var selectedDialCode: String? = null
    /**
     * Starts empty and is replaced in setupCountryFlag; until then the prefill loops and the
     * picker have no entries to match or show.
     */
    private var countryCodes: List<CountryCode> = mutableListOf()
    lateinit var etPhoneNumber: EditText
    private var teleHealthRepository: TeleHealthRepository? = null
    private var appointmentId: String? = null
    private var studyDataProvider: StudyDataProvider? = null
    /**
     * Re-read from the code field at the start of every click, so it holds whatever the field
     * showed at that moment.
     */
    private var countryCode: String? = null
    lateinit var selectedSlotTV: TextView
    /**
     * Copied from the step; a value of -1 together with UPDATE_PHONE_CALL means no new slot was
     * chosen, and showSelectedSlot then uses the task's visit time instead.
     */
    private var slotTime: Long? = null
    /**
     * Set only when a country entry matches during prefill or is picked; setupCountryFlag does not
     * set it, so it can still be null when saving.
     */
    private var isoCode: String? = null
    private var teleHealthTask: TeleHealthTask? = null

    /**
     * Each constructor casts the context to ViewTaskActivity and its task to TeleHealthTask;
     * hosting this view anywhere else throws ClassCastException.
     */
    constructor(context: Context?) : super(context) {
        ctx = context
        teleHealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        ctx = context
        teleHealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ctx = context
        teleHealthTask = (context as ViewTaskActivity).task as TeleHealthTask
    }

    override fun getLayout(): View = this

    /**
     * Order matters: views are bound and the country list is loaded before either prefill path
     * runs, because both read countryCodes and their flag images.
     */
    override fun initialize(step: Step?, result: StepResult<Any?>?) {
        this.step = step as CallVisitEnterPhoneNumberStep
        // A null result is replaced by a fresh one for this step, so result is never null when
        // onClick writes to it.
        this.result = result ?: StepResult<Any?>(step)
        stepIdentifier = this.step.visitType

        LayoutInflater.from(context).inflate(R.layout.layout_call_enter_mobile, this, true)
        val nextBtn: Button = findViewById(R.id.btNext)
        val changeVisitTime: TextView = findViewById(R.id.tvChangeVisitTime)

        flagIcon = findViewById(R.id.flagIcon)
        countryCodeInput = findViewById(R.id.etCountryCodeInput)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        // Must run before the prefill calls below; they match against countryCodes and reuse the
        // drawables attached here.
        setupCountryFlag(flagIcon as AppCompatImageView, countryCodeInput)

        selectedSlotTV = findViewById(R.id.tvTime)
        slotTime = this.step.selectedTimeSlot
        // Needs slotTime assigned just above; with a -1 slot outside the update flow, the !!
        // inside throws.
        showSelectedSlot()

        teleHealthRepository = MainApp.repositoryProvider.getTaskRepo()
        studyDataProvider = MainApp.storageComponents.getApiClient()

        // Both of these flows edit an existing visit, so the saved contact is fetched; the
        // progress dialog is hidden again in loadVisitAddress's callbacks.
        if (this.step.appointmentType == TeleHealthAppointmentType.UPDATE_PHONE_CALL ||
            this.step.appointmentType == TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT
        ) {
            Util.showProgressDialog(context, Sydalio.getString(resources, R.string.progress_message), false)
            loadVisitAddress()
        } else {
            prefillFromProfile()
        }

        // Only the number-only update relabels the button and the title; rescheduling keeps the
        // default texts.
        if (this.step.appointmentType == TeleHealthAppointmentType.UPDATE_PHONE_CALL) {
            Sydalio.setText(nextBtn, Sydalio.getString(resources, R.string.update))
            val label: TextView = findViewById(R.id.tvPhoneTitle)
            Sydalio.setText(
                label,
                Sydalio.getString(resources, R.string.label_change_your_phone_number_for_your_visit)
            )
        }

        nextBtn.setOnClickListener(this)
        changeVisitTime.setOnClickListener(this)
        countryCodeInput.setOnClickListener(this)
    }

    /**
     * Notifies the host to go back without a result and returns false.
     */
    override fun isBackEventConsumed(): Boolean {
        callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, this.step, null)
        return false
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        this.callbacks = stepCallbacks
    }

    override fun onClick(v: View?) {
        countryCode = countryCodeInput.text.toString()
        when (v?.id) {
            R.id.btNext -> {
                // Only the raw length is checked, 6 to 15 characters inclusive: 5 characters or 16
                // characters show the error toast, and non-digit text is not rejected here.
                if (etPhoneNumber.text.length > 15 || etPhoneNumber.text.length < 6) {
                    Toast.makeText(ctx, Sydalio.getString(resources, R.string.error_phNo), Toast.LENGTH_SHORT).show()
                } else {
                    // Changing only the number of an existing visit: send it right away
                    if (step.appointmentType == TeleHealthAppointmentType.UPDATE_PHONE_CALL && step.selectedTimeSlot == -1L) {
                        // Only the phone fields carry values; the postal fields are sent as empty
                        // strings.
                        val visitAddress = VisitAddress()
                        visitAddress.address = ""
                        visitAddress.city = ""
                        visitAddress.state = ""
                        visitAddress.zipcode = ""
                        visitAddress.country = ""
                        visitAddress.phoneNumber = etPhoneNumber.text.toString()
                        visitAddress.countryCode = countryCode
                        visitAddress.smsCountryIsoName = isoCode
                        saveVisitAddress(visitAddress)
                    } else {
                        // Every other flow stores the number map under "NUMBER" and advances;
                        // nothing is sent to the server from this branch.
                        result.setResultForIdentifier("NUMBER", buildNumberParams())
                        callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                    }
                }
            }
            R.id.etCountryCodeInput -> {
                // The picker opens only when the context and its resources are available to build
                // the title.
                val countryCallBack = ctx?.resources?.let {
                    Sydalio.getString(
                        it,
                        R.string.countrycode_placeholder_text
                    )
                }
                countryCallBack?.let { showCountryPicker(it, countryCodeInput, flagIcon as AppCompatImageView) }
            }
            R.id.tvChangeVisitTime -> {
                // Unless the task is a new appointment, it is switched to reschedule before going
                // back, so the earlier step is reached in reschedule mode.
                if (TeleHealthAppointmentType.NEW_APPOINTMENT != teleHealthTask?.getAppointmentType()) {
                    teleHealthTask?.setAppointmentType(TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT)
                }
                callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, result)
            }
        }
    }

    /**
     * Loads the country list and attaches to each entry a flag drawable found by its lowercased
     * ISO code, so "US" looks for "us". The entry equal to the saved "countryIsoCode2" preference
     * sets the flag and the dial code field.
     */
    private fun setupCountryFlag(flag: AppCompatImageView, phField: EditText) {
        countryCodes = MainApp.appComponents.getResourceManager().getCountryCodes(ctx)
        val currentCountryIso: String? = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "")
        if (countryCodes.isNotEmpty()) {
            for (i in countryCodes.indices) {
                val isoCode2: String = countryCodes[i].code
                val flagImage: Drawable? = ResUtils.getDrawableFromAssets(
                    ctx,
                    isoCode2.lowercase(Locale.getDefault())
                )
                if (flagImage != null) {
                    countryCodes[i].imageFile = flagImage
                }
                // An empty preference skips the match, leaving the flag and field unset; a null
                // from getString would throw on the !! here.
                if (currentCountryIso!!.isNotEmpty() && currentCountryIso == isoCode2) {
                    flag.setImageDrawable(flagImage)
                    Sydalio.setText(phField, countryCodes[i].dial_code)
                    selectedDialCode = countryCodes[i].dial_code
                }
            }
        }
    }

    /**
     * Builds the map saved as the step result; a null countryCode or isoCode becomes the text
     * "null" through toString().
     */
    private fun buildNumberParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["PHONE_NUMBER"] = etPhoneNumber.text.toString()
        map["COUNTRY_CODE"] = countryCode.toString()
        map["ISO_CODE"] = isoCode.toString()
        return map
    }

    /**
     * Does nothing when the task has no appointment id; otherwise the request's callbacks fill the
     * fields and close the progress dialog.
     */
    private fun loadVisitAddress() {
        teleHealthTask?.getAppointmentStatus()?.appointmentId?.let { id ->
            teleHealthRepository?.getVisitAddress(id, object : ApiCallback<VisitAddress> {
                override fun onSuccess(visitAddress: VisitAddress?) {
                    Sydalio.setText(etPhoneNumber, visitAddress?.phoneNumber)
                    for (c in countryCodes) {
                        // Both the dial code and the ISO name (ignoring case) must match, since
                        // several countries can share a dial code; with no break, the last
                        // matching entry wins.
                        if (c.dial_code == visitAddress?.countryCode && c.code.equals(visitAddress?.smsCountryIsoName, true)) {
                            flagIcon.setImageDrawable(c.imageFile)
                            Sydalio.setText(countryCodeInput, c.dial_code)
                            isoCode = c.code
                        }
                    }

                    // Caches the loaded contact locally, with the number stored as "dial
                    // code|number", for example "+1|5550100".
                    val visitContactDetails = VisitContactDetails()
                    visitContactDetails.phoneNumber =
                        countryCodeInput.text.toString() + "|" + etPhoneNumber.text
                    visitContactDetails.appointmentId =
                        teleHealthTask?.getAppointmentStatus()?.appointmentId!!
                    visitContactDetails.scheduleType = "participant"
                    visitContactDetails.visitType = "Phonecall"
                    visitContactDetails.address = ""
                    visitContactDetails.visitId = teleHealthTask?.getAppointmentStatus()?.visitId

                    MainApp.appComponents.getVisitContactDetailsHelper(context).insert(visitContactDetails)
                    Util.hideProgressDialog()
                }

                // A failed lookup falls back to the profile values, so the user still sees a
                // prefilled number.
                override fun onFailure(error: CharSequence) {
                    Util.hideProgressDialog()
                    prefillFromProfile()
                }

                // An exception only shows its message and leaves the fields as they were.
                override fun onError(e: Throwable?) {
                    Util.hideProgressDialog()
                    showAlert(e?.message ?: e?.toString().orEmpty())
                }
            })
        }
    }

    /**
     * Fills the number, then picks the country from the profile's dial code and ISO name, falling
     * back to stored preferences. Nothing changes when there is no profile or participant meta.
     */
    private fun prefillFromProfile() {
        val currentProfile: Profile? = MainApp.appComponents.getResourceManager().getStoredProfile()

        if (currentProfile != null && currentProfile.getParticipantMeta() != null) {
            // Prefill number from profile if available
            if (currentProfile.getParticipantMeta().phoneNumber != null && !TextUtils.isEmpty(
                    currentProfile.getParticipantMeta().phoneNumber
                )
            ) {
                Sydalio.setText(etPhoneNumber, currentProfile.getParticipantMeta().phoneNumber)
            }
            val countryCodeFromProfile: String?
            val countryIsoCodeFomProfile: String?

            if (!TextUtils.isEmpty(currentProfile.getParticipantMeta().countryCode) && !TextUtils.isEmpty(
                    currentProfile.getParticipantMeta().smsCountryIsoName
                )
            ) {
                countryCodeFromProfile = currentProfile.getParticipantMeta().countryCode
                countryIsoCodeFomProfile = currentProfile.getParticipantMeta().smsCountryIsoName
            } else {
                // Used when either profile value is empty; the "countryName" preference is
                // compared against dial codes below exactly as stored.
                countryCodeFromProfile =
                    PreferenceCache.getPreferences(true).getString("countryName", "")
                countryIsoCodeFomProfile =
                    PreferenceCache.getPreferences(true).getString("countryIsoCode", "")
            }

            // Same rule as in loadVisitAddress: dial code equal and ISO name equal ignoring case,
            // and a later match overwrites an earlier one.
            for (c in countryCodes) {
                if (c.dial_code == countryCodeFromProfile && c.code.equals(
                        countryIsoCodeFomProfile,
                        true
                    )
                ) {
                    isoCode = c.code
                    flagIcon.setImageDrawable(c.imageFile)
                    Sydalio.setText(countryCodeInput, c.dial_code)
                }
            }
        }
    }

    private fun showSelectedSlot() {
        // A number-only update shows the existing visit time from the task; every other case shows
        // the step's slot, and either !! throws on null.
        val timeMillis: Long = if (step.appointmentType == TeleHealthAppointmentType.UPDATE_PHONE_CALL && step.selectedTimeSlot == -1L) {
            teleHealthTask?.getAppointmentStatus()?.visitTime!!
        } else {
            this.slotTime!!
        }
        val date = Util.localizationDate(Date(timeMillis), "telehealth")
        val time = Util.localizationTime(Date(timeMillis))
        // The connector word is read from translations only after the language is confirmed;
        // otherwise the literal "at" is used.
        val str = date + "\n" + (if (LanguageConfirmationActivity.isLanguageConfirmed()) Sydalio.getString("LABEL_AT", "at") else "at") + " " + time
        Sydalio.setText(selectedSlotTV, str)
    }

    private fun showCountryPicker(
        title: String,
        phField: EditText,
        flag: AppCompatImageView
    ) {
        // Builds a cancelable dialog listing countryCodes; picking a row writes the flag, the dial
        // code field and the shared fields, then dismisses.
        val builder = AlertDialog.Builder(ctx!!)
        Sydalio.setTitle(builder, title)
        builder.setCancelable(true)
        val inflater = ctx!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.alert_country_code_layout, null)
        builder.setView(rootView)
        val dialog = builder.create()
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.country_code_list)
        recyclerView.adapter =
            CountryCodeAdapter(ctx, countryCodes, object : CountryCodeAdapter.CountrySelectListener {
                override fun onCountrySelected(position: Int) {
                    flag.setImageDrawable(countryCodes[position].imageFile)
                    Sydalio.setText(phField, countryCodes[position].dial_code)
                    selectedDialCode = countryCodes[position].dial_code
                    // Choosing a country here is one of the ways isoCode becomes non-null before
                    // saving.
                    isoCode = countryCodes[position].code
                    dialog.dismiss()
                }
            })
        recyclerView.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
        dialog.show()
    }

    private fun showAlert(title: String) {
        Util.showAlertDialog(getContext(), title)
    }

    /**
     * Runs only when the task has an appointment id. On success it updates the local contact as
     * "dial code|number|ISO code" and advances with the existing result, which has no "NUMBER"
     * entry on this path.
     */
    private fun saveVisitAddress(visitAddress: VisitAddress) {
        appointmentId = teleHealthTask?.getAppointmentStatus()?.appointmentId
        appointmentId?.let { id ->
            teleHealthRepository!!.updateVisitAddress(
                id,
                visitAddress,
                object : ApiCallback<ResponseBody> {
                    override fun onSuccess(a0: ResponseBody) {
                        // Unlike the two-part value cached in loadVisitAddress, this stored value
                        // has three parts, and it includes "null" when isoCode was never set.
                        val numberWithCountryCode: String =
                            countryCodeInput.text.toString() + "|" + etPhoneNumber.text + "|" + isoCode
                        MainApp.appComponents.getVisitContactDetailsHelper(ctx)
                            .updatePhoneNumber(numberWithCountryCode, appointmentId)
                        Toast.makeText(
                            ctx,
                            Sydalio.getString(resources, R.string.label_phone_number_updated),
                            Toast.LENGTH_SHORT
                        ).show()
                        callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, step, result)
                    }

                    // A failed update keeps the user on this step and shows the server's message.
                    override fun onFailure(error: CharSequence) {
                        Util.hideProgressDialog()
                        showAlert(error.toString())
                    }

                    override fun onError(e: Throwable?) {
                        Util.hideProgressDialog()
                        showAlert(e?.message ?: e?.toString().orEmpty())
                    }
                })
        }
    }
}
