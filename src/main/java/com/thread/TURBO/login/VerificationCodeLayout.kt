/*
 * Runs the step screen where a user enters a six-digit verification code, shared by the sign-up,
 * sign-in and user-name flows. The step framework calls setCallbacks and initialize. initialize
 * inflates and binds the layout, then creates presenters according to the step identifier. Edits
 * pass through the text watcher, which enables the submit bar. Both the submit click and the
 * resend link dispatch on the same identifier strings. Presenters report back through the view
 * methods, which either show dialogs or fill the shared StepResult and hand it to the callbacks
 * with ACTION_NEXT or ACTION_PREV.
 */
package com.thread.TURBO.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.sydalio.android.Sydalio
import com.google.android.material.textfield.TextInputLayout
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.ui.layout.VerificationCodeSignUpPresenter
import com.thread.TURBO.ui.layout.VerificationCodeSignUpPresenterImpl
import com.thread.TURBO.ui.layout.VerificationCodeSignUpView
import com.thread.TURBO.utils.Util
import com.thread.widget.DocumentSubmitBar
import com.thread.widget.PinCodeEntryEditText

import app.ui.adapter.SimpleTextWatcher
import app.session.PreferenceCache

import java.util.Timer
import java.util.TimerTask

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout

/**
 * Views and presenters are nullable and read with !!, so every member below assumes initialize has
 * already run and that the inflated layout contains each bound id.
 */
@SuppressLint("NonConstantResourceId")
class VerificationCodeLayout : RelativeLayout, VerificationCodeSignUpView, StepLayout {

    /**
     * Copied from the step in initialize, then reused by submit, resend, the back handler and the
     * results saved on success.
     */
    private var countryCode: String? = null
    private var phoneNumber: String? = null
    /**
     * Read from the step only for verify_phone_code_step and otherwise left null. They are written
     * to results only when the API client's auth flag is on.
     */
    private var username: String? = null
    private var password: String? = null
    /**
     * Loaded from preferences at the end of initialize with an empty-string default, so after
     * initialize they are never null and the null checks in the submit and resend paths pass.
     */
    private var languageId: String? = null
    private var countryId: String? = null
    /**
     * Created in initialize for every step. It serves the resend requests for sign-in and
     * user-name steps and the user-name submit alert.
     */
    private var presenter: SignUpView? = null
    private var inputMethodManager: InputMethodManager? = null
    private var mContext: Context
    private var callbacks: StepCallbacks? = null
    private var verificationStep: VerificationCodeStep? = null
    /**
     * Shared result that each success and back path fills before passing it to the callbacks.
     * initialize creates a new one when none is supplied.
     */
    private var stepResult: StepResult<Any>? = null
    private var currentStep: Step? = null

    /**
     * Each is created only for its matching step identifier, so on other steps it stays null and
     * is never called.
     */
    private var signUpPresenter: VerificationCodeSignUpPresenter? = null
    private var signInPresenter: AccountCreationView? = null

    /**
     * Re-validates the entire current text after every edit, not just the changed characters.
     */
    private val textWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            validatePinCode(s.toString())
        }
    }

    @BindView(R.id.txt_pin_entry)
    @JvmField
    var mETTxtPinEntry: PinCodeEntryEditText? = null

    @BindView(R.id.tvResendCode)
    @JvmField
    var tvResendCode: TextView? = null

    @BindView(R.id.tv_phone_verification_code)
    @JvmField
    var tvPhoneVerificationCode: TextView? = null

    @BindView(R.id.progress)
    @JvmField
    var mProgressBar: View? = null

    /**
     * Looked up by id in initialize. Its next button starts disabled and only validatePinCode
     * enables it.
     */
    private var submitBar: DocumentSubmitBar? = null

    @BindView(R.id.textInput_phone_code)
    @JvmField
    var mTILVerificationCode: TextInputLayout? = null

    /**
     * The constructors only record the context. Nothing is inflated until initialize.
     */
    constructor(context: Context) :
            super(context) {
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) :
            super(context, attrs) {
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.mContext = context
    }

    /**
     * True only for the sign-up step. The other identifiers checked are
     * VerificationCodeStepForSignIn and VerificationCodeStepGetUserName.
     */
    private val isVerifyPhoneCodeStep: Boolean
        private get() = verificationStep!!.identifier
            .equals("verify_phone_code_step")

    /**
     * Read fresh on each use, so submissions and saved results take whatever the field holds at
     * that moment.
     */
    private val eTPinCode: String
        private get() = mETTxtPinEntry!!.text.toString()

    private fun submitSignUpCode() {
        signUpPresenter!!.submitVerificationCode(countryCode!!, phoneNumber!!, eTPinCode)
    }

    /**
     * Chooses the submit path by step identifier. An identifier matching none of the three
     * branches makes the click do nothing.
     */
    private fun submitCode() {
        if (verificationStep!!.identifier
                .equals("VerificationCodeStepForSignIn")
        ) {
            submitSignInCode()
        } else if (verificationStep!!.identifier
                .equals("VerificationCodeStepGetUserName")
        ) {
            submitUserNameCode()
        } else if (isVerifyPhoneCodeStep) {
            submitSignUpCode()
        }
    }

    /**
     * Always returns false, and setLegacyLoginStatus has an empty body, so calling it never
     * changes this value.
     */
    val legacyLoginStatus: Boolean?
        get() = false

    fun setLegacyLoginStatus(useV1Login: Boolean?) {}
    /**
     * Sends the code with the legacyLoginStatus value, which is false. It is skipped when
     * languageId or countryId is still null.
     */
    private fun submitSignInCode() {
        setLegacyLoginStatus(true)
        if (languageId != null && countryId != null) {
            signInPresenter!!.handleAccountCreation(
                countryCode!!, phoneNumber!!,
                eTPinCode,
                legacyLoginStatus!!
            )
        }
    }

    /**
     * For the user-name step, the entered code goes to presenter.showSignUpAlert together with the
     * stored number.
     */
    private fun submitUserNameCode() {
        setLegacyLoginStatus(true)
        if (languageId != null && countryId != null) {
            presenter!!.showSignUpAlert(countryCode!!, phoneNumber!!, eTPinCode)
        }
    }

    val currentUserEmail: String?
        get() = null

    /**
     * Only the length is checked. Six characters enables submit and clears the error, so "123456"
     * passes. "12345" or "1234567" disables submit and turns error display on.
     */
    private fun validatePinCode(s: String) {

        if (s.length == 6) {
            // Toggles the soft keyboard, which initialize toggled on, once the code is complete.
            inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            submitBar!!.setNextActionViewEnabled(true)
            mTILVerificationCode!!.isErrorEnabled = false
        } else {

            submitBar!!.setNextActionViewEnabled(false)
            mTILVerificationCode!!.isErrorEnabled = true
        }
    }

    /**
     * Stores the number and the entered code in the result, then advances with ACTION_NEXT. The
     * loading indicator is hidden first.
     */
    override fun onVerified() {
        hideLoading()
        stepResult!!.setResultForIdentifier("ID_COUNTRY_CODE", countryCode)
        stepResult!!.setResultForIdentifier("ID_PHONE_NUMBER", phoneNumber)
        stepResult!!.setResultForIdentifier("ID_PINCODE", eTPinCode)
        // Username and password are added only under this flag. Otherwise any earlier values for
        // those keys stay as they were.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable) {
            stepResult!!.setResultForIdentifier("ID_USERNAME", username)
            stepResult!!.setResultForIdentifier("ID_PASSWORD", password)
        }

        callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, currentStep, stepResult)
    }

    /**
     * Mirrors submitCode's identifier dispatch, but asks for a new code instead of submitting one.
     */
    private fun resendCode() {
        if (verificationStep!!.identifier.equals("VerificationCodeStepForSignIn")) {
            requestSignInCode()
        } else if (verificationStep!!.identifier
                .equals("VerificationCodeStepGetUserName")
        ) {
            requestUserNameCode()
        } else if (isVerifyPhoneCodeStep) {
            resendSignUpCode()
        }
    }

    /**
     * Requests a new sign-in code by repeating the sign-up request with the stored number and
     * preference ids.
     */
    private fun requestSignInCode() {
        presenter!!.submitSignUp(countryCode!!, phoneNumber!!, languageId!!, countryId!!)
    }

    private fun requestUserNameCode() {
        presenter!!.showSignUpDetailsError(countryCode!!, phoneNumber!!, languageId!!, countryId!!)
    }

    /**
     * Unlike the two other resend paths, this one is guarded by the preference ids and needs no
     * number.
     */
    private fun resendSignUpCode() {
        if (languageId != null && countryId != null) {
            signUpPresenter!!.resendVerificationSMS()
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps. Its OK button only closes it.
     */
    override fun showPasswordError(title: String?) {
        val mBuilder = AlertDialog.Builder(context)
        Sydalio.setMessage(mBuilder, title)
        Sydalio.setPositiveButton(mBuilder, Sydalio.getString(resources, R.string.label_ok)) { _, _ -> }
        val mDialog = mBuilder.create()
        mDialog.setCancelable(false)
        mDialog.show()
    }

    /**
     * Shows the message, clears the code field, and closes the dialog automatically after 5000 ms
     * if the user has not.
     */
    override fun showPhoneError(title: String?) {
        val dialog = Sydalio.setPositiveButton(
            Sydalio.setMessage(AlertDialog.Builder(mContext), title),
            Sydalio.getString(mContext.resources, R.string.label_ok)
        ) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }.create()
        dialog.show()

        if (mETTxtPinEntry != null) {
            Sydalio.setText(
                mETTxtPinEntry,
                null
            )
        }

        // Each call creates its own Timer. DismissTimerTask cancels it after dismissing, so the
        // timer's thread ends.
        val timer = Timer()
        timer.schedule(DismissTimerTask(dialog, timer), 5000)
    }

    // Closes the dialog and stops its timer once the delay has passed.
    private class DismissTimerTask(
        private val dialog: AlertDialog,
        private val timer: Timer
    ) : TimerTask() {
        override fun run() {
            dialog.dismiss()
            timer.cancel()
        }
    }

    /**
     * Uses the framework AlertDialog rather than the appcompat one used elsewhere, and returns
     * without a dialog when context is null.
     */
    override fun showEmailError(title: String?) {
        if (context == null) return
        val dialog = Sydalio.setPositiveButton(
            Sydalio.setMessage(android.app.AlertDialog.Builder(context), title),
            Sydalio.getString(resources, R.string.label_ok)
        ) { dialog, _ -> dialog.dismiss() }.create()
        dialog.show()
    }

    /**
     * Like showPhoneError, but without the timed dismissal.
     */
    override fun showMessage(title: String?) {
        val dialog = Sydalio.setPositiveButton(
            Sydalio.setMessage(AlertDialog.Builder(mContext), title),
            Sydalio.getString(mContext.resources, R.string.label_ok)
        ) { dialogInterface, _ -> dialogInterface.dismiss() }.create()
        dialog.show()
        if (mETTxtPinEntry != null) {
            Sydalio.setText(
                mETTxtPinEntry,
                null
            )
        }
    }

    /**
     * The start action sets alpha to 0 and makes the view visible, so the bar fades in from
     * transparent to opaque.
     */
    override fun showLoading() {
        mProgressBar!!.animate().alpha(1.0f).withStartAction {
            mProgressBar!!.visibility = VISIBLE
            mProgressBar!!.alpha = 0f
        }
    }

    override fun hideLoading() {
        // Visibility becomes GONE only after the fade ends, so the bar fades out before leaving
        // the layout.
        mProgressBar!!.animate().alpha(0.0f).withEndAction { mProgressBar!!.visibility = GONE }
    }

    /**
     * Answers with network availability. When offline it returns false after showing the
     * no_internet message, which also clears the code field.
     */
    override fun isViewAttached(): Boolean {
        return if (Util.isNetworkAvailable(mContext)) {

            true
        } else {
            showMessage(Sydalio.getString(mContext.resources, R.string.no_internet))
            false
        }
    }

    /**
     * Pressing OK runs saveAndGoBack, returning the flow to the previous step.
     */
    override fun showInfo(message: String?) {
        val mBuilder = AlertDialog.Builder(mContext)
        Sydalio.setMessage(mBuilder, message)
        Sydalio.setPositiveButton(mBuilder, Sydalio.getString(resources, R.string.label_ok)) { _, _ -> saveAndGoBack() }
        val mDialog = mBuilder.create()
        mDialog.show()
    }

    /**
     * Clears the reset and request flags, sets NAVIGATE_TO_CREATE_PASSCODE_AFTER_SIGNIN to true,
     * and advances with ACTION_NEXT.
     */
    override fun navigateToNext() {
        stepResult!!.setResultForIdentifier("resetpassword", false)
        stepResult!!.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false)
        stepResult!!.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", false)
        stepResult!!.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", false)
        stepResult!!.setResultForIdentifier("NAVIGATE_TO_CREATE_PASSCODE_AFTER_SIGNIN", true)
        stepResult!!.setResultForIdentifier("requestusername", false)
        callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, currentStep, stepResult)
    }

    /**
     * Shows a yes/cancel dialog. Cancel runs saveAndGoBack. Yes leaves this flow for the user-name
     * task activity.
     */
    override fun showToast(message: String?) {
        Sydalio.setNegativeButton(
            Sydalio.setPositiveButton(
                Sydalio.setMessage(AlertDialog.Builder(context), message),
                Sydalio.getString(resources, R.string.yes)
            ) { _, _ ->
                RequestUsernameStepLayout.emailKey = eTPinCode
                RequestUsernameStepLayout.usernameKey = countryCode
                RequestUsernameStepLayout.resultKey = phoneNumber
                // Builds the intent from the task provider's task for that id. The host context is
                // then cast to Activity and finished, so it must be an Activity.
                val intent = CreateUserNameTaskActivity.newIntent(
                    context,
                    MainApp.appComponents.getTaskProvider()
                        .getTask("TaskProvider.TASK_ID_CREATE_USER_NAME")
                )
                intent.putExtra("pin", RequestUsernameStepLayout.emailKey)
                mContext.startActivity(intent)
                (mContext as Activity).finish()
            },
            Sydalio.getString(resources, R.string.label_cancel)
        ) { _, _ -> saveAndGoBack() }.create().show()
    }

    /**
     * Inflation must come before binding, and binding must come before any view access. The step's
     * own values are read only after the views and watcher are ready.
     */
    override fun initialize(step: Step, result: StepResult<*>?) {
        verificationStep = step as VerificationCodeStep
        // A supplied result is cast unchecked to StepResult<Any>. A null result is replaced by a
        // new one for this step.
        stepResult = if (result == null) StepResult<Any>(step) else result as StepResult<Any>
        currentStep = step
        val view =
            LayoutInflater.from(context).inflate(R.layout.fragment_verification_code, this, true)

        ButterKnife.bind(this, view)
        submitBar = view.findViewById(R.id.btnSubmitCode)
        submitBar!!.hideDivider()
        submitBar!!.hideTopDivider()
        submitBar!!.setNextButtonVisible()
        submitBar!!.setNextActionViewEnabled(false)
        submitBar!!.setNextButtonTitle(Sydalio.getString(resources, R.string.rsb_submit))
        // The submit bar's button is wired by hand here, because only the resend link is bound
        // through @OnClick.
        submitBar!!.nextActionView.setOnClickListener { submitCode() }
        presenter = VerificationCodePresenterImp(context)
        presenter!!.setView(this)
        mETTxtPinEntry!!.requestFocus()
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        // The watcher is attached after submitBar and inputMethodManager are set, because
        // validatePinCode uses both with !!.
        mETTxtPinEntry!!.addTextChangedListener(textWatcher)
        countryCode = verificationStep!!.getCountryCode()
        // Keeps only digits and dots. For example, "+1 (555) 010-9999" becomes "15550109999". A
        // null phone number stays null.
        phoneNumber = verificationStep!!.getPhoneNumber()?.replace(Regex("[^\\d.]"), "")
        if (isVerifyPhoneCodeStep) {
            signUpPresenter = VerificationCodeSignUpPresenterImpl(mContext)
            signUpPresenter!!.setView(this)
            username = verificationStep!!.getUsername()
            password = verificationStep!!.getPassword()
        }

        if (verificationStep!!.identifier.equals("VerificationCodeStepForSignIn")) {
            signInPresenter = VerificationCodeSignInPresenterImpl(mContext)
            signInPresenter!!.setView(this)
        }
        languageId = PreferenceCache.getPreferences(true).getString("languageId", "")!!
        countryId = PreferenceCache.getPreferences(true).getString("countryId", "")!!
        // Makes the view ignore touches that arrive while another window covers it.
        filterTouchesWhenObscured = true
    }

    /**
     * Saves the number, plus username and password under the auth flag, for the sign-up step. It
     * saves only the number for sign-in, and no result otherwise, then goes back. Returning false
     * leaves the back event not consumed.
     */
    override fun isBackEventConsumed(): Boolean {
        if (isVerifyPhoneCodeStep) {
            stepResult!!.setResultForIdentifier("ID_COUNTRY_CODE", countryCode)
            stepResult!!.setResultForIdentifier("ID_PHONE_NUMBER", phoneNumber)
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable) {
                stepResult!!.setResultForIdentifier("ID_USERNAME", username)
                stepResult!!.setResultForIdentifier("ID_PASSWORD", password)
            }
            callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, verificationStep, stepResult)
        } else if (verificationStep!!.identifier
                .equals("VerificationCodeStepForSignIn")
        ) {
            stepResult!!.setResultForIdentifier("ID_COUNTRY_CODE", countryCode)
            stepResult!!.setResultForIdentifier("ID_PHONE_NUMBER", phoneNumber)
            callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, verificationStep, stepResult)
        } else {
            callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, verificationStep, null)
        }
        return false
    }

    /**
     * The view id check repeats what the binding already ensures, so only the resend link reaches
     * resendCode.
     */
    @OnClick(R.id.tvResendCode)
    fun onClick(view: View) {
        if (view.id == R.id.tvResendCode) {
            resendCode()
        }
    }

    /**
     * The step framework shows this layout itself as the step's view.
     */
    override fun getLayout(): View {
        return this
    }

    /**
     * Advances with whatever the result already holds and adds no new values.
     */
    override fun navigateToHome() {
        hideLoading()
        callbacks!!.onSaveStep(StepCallbacks.ACTION_NEXT, currentStep, stepResult)
    }

    override fun setCallbacks(callbacks: StepCallbacks) {
        this.callbacks = callbacks
    }

    /**
     * Sets REQUEST_VERIFICATION_CODE_SIGN_IN to true and the other flow flags to false, then goes
     * back with ACTION_PREV.
     */
    fun saveAndGoBack() {
        stepResult!!.setResultForIdentifier("requestusername", false)
        stepResult!!.setResultForIdentifier("resetpassword", false)
        stepResult!!.setResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN", true)
        stepResult!!.setResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME", false)
        stepResult!!.setResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_GET_USERNAME", false)
        stepResult!!.setResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_SIGN_IN", false)
        stepResult!!.setResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE", false)
        callbacks!!.onSaveStep(StepCallbacks.ACTION_PREV, verificationStep, stepResult)
    }
}
