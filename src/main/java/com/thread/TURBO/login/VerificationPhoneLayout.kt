/*
 * Lets the user pick a country dial code and type a phone number as one step of a step-based login
 * flow, then asks a presenter to send a verification code for either sign-in or username recovery.
 * initialize must run first: it inflates and binds the views, creates the presenter, attaches the
 * listeners and preselects a country from the step's prefilled dial code or the saved ISO code.
 * setCallbacks must also be called before any result is saved or back is handled. As the user
 * types, a text watcher validates the digits, enables or disables the submit button and reformats
 * the number for the selected country. The presenter reports back through the
 * VerificationPhoneView methods, and its success callbacks record which verification screen should
 * follow before passing the result to the step callbacks.
 */
package com.thread.TURBO.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.sydalio.android.Sydalio
import com.google.android.material.textfield.TextInputLayout
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.model.CountryCode
import com.thread.TURBO.utils.Util
import com.thread.widget.DocumentSubmitBar
import app.ui.adapter.CountryCodeAdapter
import app.ui.adapter.SimpleTextWatcher
import app.session.PreferenceCache
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.utils.ResUtils
import java.util.Locale

@SuppressLint("NonConstantResourceId")
class VerificationPhoneLayout : RelativeLayout, StepLayout,
    VerificationPhoneView {
    @BindView(R.id.et_input_verification_phone_number)
    lateinit var mETInputVerificarionPhoneNumber: EditText

    /**
     * Not bound by ButterKnife; initialize looks it up by id right after binding, so it is unset
     * until then.
     */
    private lateinit var submitBar: DocumentSubmitBar

    @BindView(R.id.input_layout)
    lateinit var inputLayout: TextInputLayout

    @BindView(R.id.tv_phone_verification)
    lateinit var tvPhoneVerificationNumber: TextView

    @BindView(R.id.progress)
    lateinit var mProgressBar: View
    private var presenter: VerificationPhonePresenter? = null
    /**
     * dialCode and smsCountryIso are always assigned together from the same country entry, either
     * during loadCountryCodes or when a country is picked in the dialog.
     */
    private var dialCode: String? = null
    private var smsCountryIso: String? = null

    @BindView(R.id.et_country_code_input)
    lateinit var countryCodeView: EditText

    @BindView(R.id.flag_icon)
    lateinit var flagIconView: AppCompatImageView
    /**
     * Indexes into this list are the adapter positions passed to onCountrySelected, so it must not
     * be replaced while the country dialog is open.
     */
    var countryCodeList: List<CountryCode>? = null
    private var prefilledDialCode: String? = null
    private var prefilledPhoneNumber: String? = null


    private var step: VerificationPhoneStep? = null
    /**
     * Stays false until the first text change completes, so validation errors are not shown for
     * text that was never typed.
     */
    private var userTyped = false
    private var callbacks: StepCallbacks? = null
    private var currentStep: Step? = null
    private var stepResult: StepResult<Any>? = null
    /**
     * Guards the formatting branch of the watcher so that writing formatted text back into the
     * field is not formatted again.
     */
    private var suppressWatcher = false
    /**
     * Matches every character except digits and dots, so replacing it with an empty string turns
     * "(555) 123-4567" into "5551234567".
     */
    private val nonDigitRegex = "[^\\d.]"
    var languageId: String = ""
    var countryId: String = ""
    var legacyLoginStatus: Boolean = false
    private val phoneTextWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        private var currentText: String = ""
        private var formattedText = ""

        override fun afterTextChanged(editable: Editable?) {
            super.afterTextChanged(editable)
            // After each change the flag stays set only while the last text seen differs from the
            // last formatted text, which holds formatting off until the field shows the formatted
            // value.
            suppressWatcher = currentText != formattedText
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            super.onTextChanged(charSequence, start, before, count)
            // Validation runs on every change, including changes produced by the formatting below.
            onPhoneTextChanged(charSequence.toString())
            currentText = charSequence.toString()
            // Formatting only happens once a country has been selected; until then the raw input
            // is left as typed.
            if (!suppressWatcher && smsCountryIso != null && !smsCountryIso!!.isEmpty()) {
                suppressWatcher = !suppressWatcher

                formattedText = PhoneNumberFormatter.formatPhoneNumber(
                    charSequence.toString().replace(Regex(nonDigitRegex), ""),
                    smsCountryIso.toString()
                )
                Sydalio.setText(mETInputVerificarionPhoneNumber, formattedText)
                // Moves the cursor to the end, because replacing the whole text would otherwise
                // leave it at an unrelated position.
                mETInputVerificarionPhoneNumber.setSelection(formattedText.length)
            }
            // Set after validation, so the very first change cannot show an error; the second and
            // later invalid changes do.
            userTyped = true
        }

    }
    private val editorActionListener =
        TextView.OnEditorActionListener { textView: TextView?, i: Int, keyEvent: KeyEvent? ->
            onEditorAction(
                textView,
                i,
                keyEvent
            )
        }
    private var context: Context

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.context = context
    }


    /**
     * Forwards the raw field text, separators included, to validatePhoneNumber.
     */
    private fun onPhoneTextChanged(s: String) {
        validatePhoneNumber(s)
    }

    private fun hideProgressBar() {
        mProgressBar.visibility = View.GONE
    }

    private fun onNextClicked(view: View) {
        submitPhoneNumber()
    }

    private val ETPhoneNumber: String
        get() {
            val phoneNum = (if (MainApp.storageComponents.getApiClient().isLegacyAuthEnable) {
                mETInputVerificarionPhoneNumber.text.toString().trim { it <= ' ' }
            } else {
                mETInputVerificarionPhoneNumber.text.toString().trim { it <= ' ' }
            })
            return phoneNum
        }

    /**
     * Sends the currently selected dial code, the trimmed phone text and the language and country
     * ids read in initialize.
     */
    private fun sendGetUserNameRequest() {
        presenter!!.getVerificationCodeForUsername(
            dialCode,
            ETPhoneNumber,
            languageId,
            countryId
        )
    }

    /**
     * The step identifier decides which verification request is sent; any other identifier makes
     * the Next button do nothing.
     */
    private fun submitPhoneNumber() {
        if (step!!.identifier == "VerificationPhoneForSigning") {
            sendSignInVerification()
        } else if (step!!.identifier == "VerificationPhoneForGetUserName") {
            sendGetUserNameRequest()
        }
    }

    private fun sendSignInVerification() {
        presenter!!.getVerificationCodeForSignIn(dialCode, ETPhoneNumber, languageId, countryId)
    }

    /**
     * Reacts to a hardware Enter key or the keyboard's Done action by reformatting a valid number
     * with the platform's PhoneNumberUtils for the selected country. It always returns false, so
     * the editor's default handling of the action still runs.
     */
    private fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        var handled = false
        if ((keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) ||
            actionId == EditorInfo.IME_ACTION_DONE
        ) {
            val phone: String = ETPhoneNumber
            val numberOnly = phone.replace(Regex(nonDigitRegex), "")
            val isValidPhone = Util.isValidPhoneNumber(numberOnly)
            if (isValidPhone) {
                val countryIso = smsCountryIso
                // Without a selected country there is no ISO code to format against, so the text
                // is left unchanged.
                if (countryIso == null || countryIso.isEmpty()) return false
                val formatted = PhoneNumberUtils.formatNumber(
                    ETPhoneNumber, countryIso
                )
                Sydalio.setText(mETInputVerificarionPhoneNumber, formatted)
            }

        }
        return handled
    }

    /**
     * Loads the country list, attaches each country's flag from an asset named by its lowercase
     * code, and preselects one entry. A dial code prefilled by the step takes precedence;
     * otherwise the entry whose code equals the saved "countryIsoCode2" preference is chosen.
     */
    private fun loadCountryCodes(countryCodeView: AppCompatImageView, textView: EditText) {
        countryCodeList = MainApp.appComponents.resourceManager.getCountryCodes(context)
        val sharedPrefManager = PreferenceCache.getPreferences(true)
        val appIsoCode2 = sharedPrefManager.getString("countryIsoCode2", "")
        var drawable: Drawable?
        if (countryCodeList != null && countryCodeList!!.isNotEmpty()) {
            for (i in countryCodeList!!.indices) {
                val code = countryCodeList!![i].code

                // Loading images from assets
                drawable =
                    ResUtils.getDrawableFromAssets(context, code.lowercase(Locale.getDefault()))
                if (drawable != null) {
                    // Countries without a flag asset keep whatever imageFile they already had.
                    countryCodeList!![i].imageFile = drawable
                }
                // No break follows a match, so if several entries share the prefilled dial code,
                // the last one in the list is the one left selected.
                if (!appIsoCode2!!.isEmpty() && appIsoCode2 == code && prefilledDialCode == null) {
                    countryCodeView.setImageDrawable(drawable)
                    Sydalio.setText(textView, countryCodeList!![i].dial_code)
                    dialCode = countryCodeList!![i].dial_code
                    smsCountryIso = countryCodeList!![i].code
                } else if (prefilledDialCode != null && prefilledDialCode!!.isNotEmpty() && prefilledDialCode == countryCodeList!![i].dial_code) {
                    countryCodeView.setImageDrawable(drawable)
                    Sydalio.setText(textView, countryCodeList!![i].dial_code)
                    dialCode = countryCodeList!![i].dial_code
                    smsCountryIso = countryCodeList!![i].code
                }
            }
        }
    }

    /**
     * Builds a dialog with a vertical list of countryCodeList; tapping a row hands its position to
     * onCountrySelected, which also closes the dialog.
     */
    private fun showCountryCodeDialog(
        title: String,
        countryCodeView: EditText,
        countryFlag: AppCompatImageView
    ) {
        val dialogBuilder = AlertDialog.Builder(context)
        Sydalio.setTitle(dialogBuilder, title)
        dialogBuilder.setCancelable(true)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the dialog supplies its own container once setView
        // attaches the view.
        val dialogView = inflater.inflate(R.layout.alert_country_code_layout, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()
        val mRecyclerView = dialogView.findViewById<RecyclerView>(R.id.country_code_list)
        mRecyclerView.adapter =
            CountryCodeAdapter(context,
                countryCodeList
            ) { position: Int ->
                onCountrySelected(
                    countryFlag,
                    countryCodeView,
                    alertDialog,
                    position
                )
            }
        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        alertDialog.show()
    }

    /**
     * Applies the tapped country to the flag, the dial code field and the dial code and ISO fields
     * used for requests and formatting.
     */
    private fun onCountrySelected(
        countryFlag: AppCompatImageView,
        countryCodeView: EditText,
        alertDialog: AlertDialog,
        i: Int
    ) {
        countryFlag.setImageDrawable(
            countryCodeList!![i].imageFile
        )
        Sydalio.setText(countryCodeView, countryCodeList!![i].dial_code)
        smsCountryIso = countryCodeList!![i].code
        dialCode = countryCodeList!![i].dial_code
        // Writes the phone field's own text back into it, so that, if this fires the text watcher,
        // the number is revalidated and reformatted for the new country.
        Sydalio.setText(mETInputVerificarionPhoneNumber, mETInputVerificarionPhoneNumber.text.toString()
        )
        alertDialog.dismiss()
    }

    private fun dismissErrorDialogOnClick(dialogInterface: DialogInterface, id: Int) {
        dialogInterface.dismiss()
    }

    private fun dismissMessageDialogOnClick(dialogInterface: DialogInterface, id: Int) {
        dialogInterface.dismiss()
    }

    /**
     * Made visible at zero alpha so the animation in showLoading fades it in from transparent.
     */
    private fun showProgressBar() {
        mProgressBar.visibility = View.VISIBLE
        mProgressBar.alpha = 0.0f
    }

    /**
     * A valid number clears the error and enables Next. An invalid one shows the error and
     * disables Next only after the user has typed; before that the button keeps its state from
     * initialize.
     */
    private fun validatePhoneNumber(phone: String) {
        val numberOnly = phone.replace(Regex(nonDigitRegex), "")
        val isValidPhone = Util.isValidPhoneNumber(numberOnly)
        if (isValidPhone) {
            inputLayout.isErrorEnabled = false
            submitBar.setNextActionViewEnabled(true)
        } else if (userTyped) {
            inputLayout.isErrorEnabled = true
            inputLayout.error = Sydalio.getString(context, R.string.label_enter_valid_phone)
            submitBar.setNextActionViewEnabled(false)
        }
    }

    /**
     * Marks the get-username code entry as the next screen and the sign-in code entry as not next,
     * then saves the step.
     */
    override fun onVerificationSuccess() {
        stepResult!!.setResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_GET_USERNAME", true)
        stepResult!!.setResultForIdentifier(
            "ENTER_VERIFICATION_CODE_FOR_SIGN_IN",
            false
        )
        saveStepResults()
    }

    /**
     * The mirror of onVerificationSuccess: the sign-in code entry is flagged as next instead.
     */
    override fun onSignInSuccess() {
        stepResult!!.setResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_GET_USERNAME", false)
        stepResult!!.setResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_SIGN_IN", true)
        saveStepResults()
    }

    /**
     * Returns early when there is no context, since an AlertDialog cannot be built without one.
     */
    override fun showErrorDialog(title: String, message: String) {
        if (getContext() == null) {
            return
        }
        val alertDialog = Sydalio.setPositiveButton(
            Sydalio.setMessage(Sydalio.setTitle(AlertDialog.Builder(getContext()), title), message),
            Sydalio.getString(resources, R.string.label_ok)
        ) { dialogInterface: DialogInterface, id: Int ->
            dismissMessageDialogOnClick(
                dialogInterface,
                id
            )
        }
            .create()
        alertDialog.show()
        // The message view is looked up only after show(), because the dialog creates its content
        // views at that point.
        val textView = alertDialog.findViewById<TextView>(android.R.id.message)
        textView!!.textSize = 14f
    }

    override fun showMessage(message: String) {
        if (getContext() == null) {
            return
        }
        val alertDialog = Sydalio.setPositiveButton(
            Sydalio.setMessage(AlertDialog.Builder(getContext()), message),
            Sydalio.getString(resources, R.string.label_ok)
        ) { dialogInterface: DialogInterface, id: Int ->
            dismissErrorDialogOnClick(
                dialogInterface,
                id
            )
        }
            .create()
        alertDialog.show()
    }

    /**
     * The start action makes the view visible at zero alpha before the animation raises it to full
     * opacity.
     */
    override fun showLoading() {
        mProgressBar.animate().alpha(1f).withStartAction { showProgressBar() }
    }

    override fun hideLoading() {
        // The view is set to GONE only after the fade-out finishes, so it stays visible while
        // fading out.
        mProgressBar.animate().alpha(0f).withEndAction { hideProgressBar() }
    }

    override fun getLayout(): View {
        return this
    }

    /**
     * The order of steps matters: views are inflated and bound before anything touches them, and
     * the prefilled number is written before the text watcher is attached, so prefilling neither
     * triggers validation nor sets userTyped. That is why Next is enabled explicitly for a
     * prefilled number.
     */
    override fun initialize(
        step: Step,
        result: StepResult<*>?
    ) {
        this.step = step as VerificationPhoneStep
        // With no earlier result a fresh StepResult for this step is created, so stepResult is
        // non-null from here on.
        stepResult = (result as StepResult<Any>?
            ?: StepResult(step)
                )
        currentStep = step
        val view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_verification_phone, this, true)
        ButterKnife.bind(this, view)
        submitBar = view.findViewById(R.id.bt_send_verification_code)
        submitBar.hideDivider()
        submitBar.hideTopDivider()
        submitBar.setNextButtonVisible()
        submitBar.setNextActionViewEnabled(false)
        submitBar.setNextButtonTitle(Sydalio.getString(resources, R.string.send_phone_verification_title)
        )
        submitBar.nextActionView.setOnClickListener { view: View -> onNextClicked(view) }
        // Both a dial code and a number are needed to prefill; with only one, neither is used.
        if (step.dialCode != null && step.phoneNumber != null) {
            prefilledDialCode = step.dialCode
            prefilledPhoneNumber = step.phoneNumber
            Sydalio.setText(mETInputVerificarionPhoneNumber, prefilledPhoneNumber)
            submitBar.setNextActionViewEnabled(true)
        }
        val presenterImp = VerificationPhonePresenterImp(getContext())
        presenter = presenterImp
        presenterImp.setView(this)
        languageId =
            PreferenceCache.getPreferences(true).getString("languageId", "")!!
        countryId = PreferenceCache.getPreferences(true).getString("countryId", "")!!
        mETInputVerificarionPhoneNumber.addTextChangedListener(phoneTextWatcher)
        mETInputVerificarionPhoneNumber.setOnEditorActionListener(editorActionListener)
        // Makes the view discard touches while another visible window covers it.
        filterTouchesWhenObscured = true
        // Runs last so that the presenter and listeners already exist when the country is
        // preselected.
        loadCountryCodes(flagIconView, countryCodeView)
    }

    /**
     * Saves the step with ACTION_PREV and no result, then returns false so the back event is not
     * treated as consumed.
     */
    override fun isBackEventConsumed(): Boolean {
        callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, step, null)
        return false
    }

    /**
     * Despite its name, this checks network availability: with no connection it shows the
     * no-internet message and returns false.
     */
    override fun isViewAttached(): Boolean {
        if (!Util.isNetworkAvailable(context)) {
            val textResId = Sydalio.getString(context.resources, R.string.no_internet)
            showMessage(textResId)
            return false
        }
        return true
    }

    /**
     * Clears five request and reset flags, stores the selected dial code and the trimmed phone
     * text, then hands the result to the callbacks with ACTION_NEXT. It needs initialize and
     * setCallbacks to have run first.
     */
    fun saveStepResults() {
        stepResult!!.setResultForIdentifier("requestusername", false)
        stepResult!!.setResultForIdentifier("resetpassword", false)
        stepResult!!.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", false)
        stepResult!!.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", false)
        stepResult!!.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false)
        stepResult!!.setResultForIdentifier("user_country_code", dialCode)
        stepResult!!.setResultForIdentifier("user_phone_number", ETPhoneNumber)
        callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, currentStep, stepResult)
    }

    @OnClick(R.id.et_country_code_input)
    fun onClick(view: View) {
        // The id check keeps the dialog tied to the country code field even if this handler is
        // bound to other views.
        if (view.id == R.id.et_country_code_input) {
            val hint =
                Sydalio.getString(getContext().resources, R.string.countrycode_placeholder_text)
            showCountryCodeDialog(hint, countryCodeView, flagIconView)
        }
    }

    override fun setCallbacks(stepCallbacks: StepCallbacks) {
        callbacks = stepCallbacks
    }
}
