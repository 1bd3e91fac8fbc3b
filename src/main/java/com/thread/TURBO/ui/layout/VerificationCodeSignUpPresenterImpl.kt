/*
 * Runs the phone verification screen. The view passes in a country code, phone number and pin, and
 * the presenter stores them in fields. It then either checks the code against the temporary
 * registration session or signs in with them. Verification and sign-in requests run on the io
 * scheduler, report back on the main thread and are registered in DisposableHolder. Callbacks
 * toggle the view's loading state and show errors through showPasswordError or showPhoneError. A
 * successful sign-in goes through finishSignIn, which prepares configuration and API services
 * before handing the session to completeSignInWithMobile, whose listener sends the view home.
 */
package com.thread.TURBO.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import app.session.PrefKeys
import app.session.PreferenceCache
import app.session.ResourceUtils
import app.study3.DisposableHolder
import applogger.AppLogger
import applogger.LogTags
import io.reactivex.functions.Consumer
import com.sydalio.android.Sydalio
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.SessionInfo
import com.thread.TURBO.bridge.body.MessageResponse
import com.thread.TURBO.events.Events
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.LanguageSelectionActivity
import com.thread.TURBO.utils.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.callbacks.ResultCallback
import org.talberia.backbone.DataResponse
import org.talberia.backbone.ui.PinCodeActivity
import org.talberia.backbone.utils.ObservableUtils
import retrofit2.Response

/**
 * Presenter for the verification code sign-up screen. Every callback dereferences the view with
 * !!, so setView must be called with a non-null view before any request starts and stay
 * attached until its callbacks have run.
 */
class VerificationCodeSignUpPresenterImpl(mContext: Context) : VerificationCodeSignUpPresenter {
    /**
     * Screen callbacks; stays null until setView is called.
     */
    private var view: VerificationCodeSignUpView? = null
    /**
     * Pin sent by attemptSignIn as the sign-in credential.
     */
    private var pinCode: String? = null
    private val context: Context = mContext
    /**
     * countryCode and phoneNumber are set by submitVerificationCode or signIn and read with !! in
     * finishSignIn, so a successful sign-in must be preceded by one of those two calls.
     */
    private var countryCode:String?=null
    private var phoneNumber:String?=null

    /**
     * Turns a failed sign-in response into a password error by parsing its error body as
     * MessageResponse JSON. A missing body or any parse failure ends in the catch and shows the
     * unable_to_parse text. A parsed message that is null or empty shows nothing at all.
     */
    private fun showResponseMessage(result: Response<SessionInfo>) {
        try {
            val gson = Gson()
            val message = gson.fromJson(
                result.errorBody()!!.string(),
                MessageResponse::class.java
            )
            if (message != null && !TextUtils.isEmpty(message.message)) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    // With Sydalio enabled the raw server message is both key and fallback;
                    // otherwise it is looked up in the translation map by its text.
                    view!!.showPasswordError(Sydalio.getString(message.message,message.message))
                } else {
                    // Before the language is confirmed, the message text is the key into
                    // languageMap; a text with no entry passes null to the view.
                    view!!.showPasswordError(LanguageSelectionActivity.languageMap[message.message])
                }
            }
        } catch (exc: Exception) {
            view!!.showPasswordError(ResourceUtils.getFormattedString(R.string.unable_to_parse))
        }
    }

    /**
     * Completes a successful sign-in. The listener is handed on unchanged to
     * completeSignInWithMobile, and attemptSignIn uses it to navigate home.
     */
    private fun finishSignIn(
        sessionInfo: SessionInfo?,
        listener: ResultCallback<Boolean>?
    ) {
        PinCodeActivity.isDisableQuestion = false
        AppLogger.infoFormat(LogTags.AUTH,
            "Participant signed in successfully"
        )

        // Configuration is initialized here only when MainApp reports it as already downloaded;
        // otherwise this step is skipped.
        if ((context.applicationContext as MainApp).isConfigurationDownloaded()) {
            (context.applicationContext as MainApp).initializeConfiguration()
        }

        // as on the e-mail verification step: the study's configuration is in place, so calls
        // carry the session, and the provider takes the session store before it saves the session
        PreferenceCache.getPreferences(true).edit().putBoolean("configurationDownloaded", true).apply()
        MainApp.storageComponents.getApiClient().initializeServices()
        MainApp.storageComponents.getApiClient().completeSignInWithMobile(
            context,
            sessionInfo,
            countryCode!!,
            phoneNumber!!,
            listener
        )
        // Runs as soon as completeSignInWithMobile returns, without waiting for its listener.
        MainApp.storageComponents.getApiClient().postDtVersion();

    }

    /**
     * Records an analytics event with the given name. Every event sent from here carries the
     * ON_BOARDING category and EMAIL_VERIFICATION sub-category, including those from the phone
     * sign-in path.
     */
    private fun trackVerificationEvent(eventName: String) {
        val event = MainApp.appComponents.analyticsManager(context).getPinpointManager().analyticsClient.createEvent(eventName).
        withAttribute("CATEGORY", Events.Category.ON_BOARDING.name)
            .withAttribute(
                "SUB_CATEGORY",
                Events.SubCategory.EMAIL_VERIFICATION.name
            )
        MainApp.appComponents.analyticsManager(context).recordEvent(event)
    }

    /**
     * Makes network call for otp verification.
     *
     * @param otp token number for verification.
     */
    private fun verifyOTPForSignUp(otp: String) {
        // Temporary registration session saved earlier; if it is absent, null is passed to
        // updateDeviceInfo as is.
        val info: SessionInfo? =
            PreferenceCache.getOrDefault(PrefKeys.regTempSession, null)

        // Without a network only a toast appears; the loading indicator is never shown, so nothing
        // has to be hidden.
        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
        } else {
            view!!.showLoading()
            val observable =
                MainApp.storageComponents.getApiClient()
                    .updateDeviceInfo(info, otp)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            DisposableHolder.addDisposable(observable.subscribe(
                Consumer { response: DataResponse ->
                    if (response.isSuccess) {
                        view!!.hideLoading()
                        trackVerificationEvent(Events.Event.EMAIL_VERIFICATION_SUCCESS.name)
                        // Success is reported to the view through onVerified; the presenter does
                        // no navigation on this path.
                        view!!.onVerified()
                        view!!.hideLoading()
                    } else {
                        view!!.hideLoading()
                        trackVerificationEvent(Events.Event.EMAIL_VERIFICATION_FAIL.name)
                        view!!.hideLoading()
                        // The server message is treated as the name of a string resource in this
                        // package; getIdentifier returns 0 when no such resource exists.
                        val stringId =
                            context.resources.getIdentifier(
                                response.message,
                                "string",
                                context.packageName
                            )
                        view!!.showPasswordError(
                            Sydalio.getString(context.resources, stringId)
                        )
                    }
                },
                Consumer { throwable: Throwable ->
                    view!!.hideLoading()
                    // Request or stream failures show the raw throwable message, which may be
                    // null.
                    view!!.showPasswordError(
                        throwable.message
                    )
                    AppLogger.errorFormat(LogTags.AUTH, "SignIn Error: %s ", throwable)
                }
            ))
        }
    }

    /**
     * Stores the number and code for a later finishSignIn, then checks the code; pinCode here is
     * the OTP sent to updateDeviceInfo.
     */
    override fun submitVerificationCode(
        countryCode: String,
        phoneNumber: String,
        pinCode: String
    ) {
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        this.pinCode = pinCode
        verifyOTPForSignUp(pinCode)
    }

    /**
     * Calls fetchSessionProfile with the temporary registration session and shows its reply
     * message under the phone field.
     */
    @SuppressLint("CheckResult")
    override fun resendVerificationSMS() {
        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
        } else {
            val info: SessionInfo? =
                PreferenceCache.getOrDefault(PrefKeys.regTempSession, null)
            // With no temporary session the method returns silently: no loading indicator and no
            // toast.
            if (info == null) return
            view!!.showLoading()
            val resendSmsObservable =
                MainApp.storageComponents.getApiClient()
                    .fetchSessionProfile(info)
                    .compose(ObservableUtils.applyDefault())
            resendSmsObservable.subscribe(
                Consumer { dataResponse: DataResponse ->
                    view!!.hideLoading()
                    // A reply without a message only hides the loading indicator.
                    if (dataResponse.message != null) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            // With Sydalio, the server's message_key is preferred. Without one,
                            // the generic resent label replaces the server message.
                            if (dataResponse.message_key != null) {
                                // message_key is the Sydalio key, and the server message is the
                                // fallback text.
                                view!!.showPhoneError(Sydalio.getString(dataResponse.message_key,dataResponse.message))
                            }else{
                                view!!.showPhoneError(Sydalio.getString(context.resources,R.string.lable_verification_sms_resent))
                            }
                        } else {
                            view!!.showPhoneError(dataResponse.message)
                        }
                        AppLogger.infoFormat(LogTags.AUTH,
                            "Status code : %s, %s",
                            dataResponse.statusCode, dataResponse.message
                        )
                    }
                },
                Consumer { throwable: Throwable ->
                    view!!.hideLoading()
                    // Errors show as a toast, not in the view. With Sydalio the throwable message
                    // is both key and fallback.
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        Toast.makeText(
                            context,
                            Sydalio.getString(throwable.message,throwable.message),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(context, throwable.message, Toast.LENGTH_LONG)
                            .show()
                    }
                    // Logged under VERIFICATION, while the other failures in this class use AUTH.
                    AppLogger.errorThrowable(LogTags.VERIFICATION,
                        throwable,
                        "Resend Email verification exception"
                    )
                }
            )
        }
    }

    /**
     * Stores the same fields as submitVerificationCode but signs in directly instead of checking
     * an OTP; byEmail is false for this phone flow.
     */
    override fun signIn(
        countryCode: String,
        phoneNumber: String,
        pinCode: String
    ) {
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        this.pinCode = pinCode
        attemptSignIn(false)
    }

    override fun setView(view: VerificationCodeSignUpView?) {
        this.view = view
    }

    /**
     * Signs in with the stored country code, phone number and pin, plus the saved languageId and
     * countryId, each of which falls back to an empty string. is_input_valid is always sent as
     * true.
     */
    public fun attemptSignIn(byEmail: Boolean) {
        val preferences = PreferenceCache.getPreferences(true)
        val is_input_valid = true
        val languageId = preferences.getString("languageId", "")
        val countryId = preferences.getString("countryId", "")

        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
        } else {
            view!!.showLoading()
            // Both branches send the same signInWithParams request with the same handlers, so a
            // change in one needs the same change in the other.
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable) {
                val single = MainApp.storageComponents.getApiClient()
                    .signInWithParams(countryCode,phoneNumber, pinCode, languageId,countryId, byEmail, is_input_valid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                DisposableHolder.addDisposable(single.subscribe(
                    Consumer { response: Response<SessionInfo> ->
                        if (response.isSuccessful) {
                            val userObject = response.body()
                            // On success the loading indicator stays up. The listener navigates
                            // home whenever completeSignInWithMobile invokes it, whatever Boolean
                            // it receives.
                            finishSignIn(userObject!!,ResultCallback<Boolean> { view!!.navigateToHome() })
                        } else {
                            view!!.hideLoading()
                            trackVerificationEvent(Events.Event.EMAIL_VERIFICATION_FAIL.name)
                            view!!.hideLoading()
                            // Failures are tracked as EMAIL_VERIFICATION_FAIL before the server's
                            // message is parsed and shown.
                            showResponseMessage(response)
                        }
                    },
                    Consumer { throwable: Throwable ->
                        view!!.hideLoading()
                        view!!.showPasswordError(
                            throwable.message
                        )
                        AppLogger.errorFormat(LogTags.AUTH,
                            "SignIn Error: %s ",
                            throwable
                        )
                    }))
            } else {
                val single = MainApp.storageComponents.getApiClient()
                    .signInWithParams(countryCode,phoneNumber, pinCode, languageId,countryId, byEmail, is_input_valid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                DisposableHolder.addDisposable(single.subscribe(
                    Consumer { response: Response<SessionInfo> ->
                        if (response.isSuccessful) {
                            val userObject = response.body()
                            finishSignIn(userObject!!,ResultCallback<Boolean> { view!!.navigateToHome() })
                        } else {
                            view!!.hideLoading()
                            trackVerificationEvent(Events.Event.EMAIL_VERIFICATION_FAIL.name)
                            view!!.hideLoading()
                            showResponseMessage(response)
                        }
                    },
                    Consumer { throwable: Throwable ->
                        view!!.hideLoading()
                        view!!.showPasswordError(
                            throwable.message
                        )
                        AppLogger.errorFormat(LogTags.AUTH,
                            "SignIn Error: %s ",
                            throwable
                        )
                    }))
            }

        }
    }
}
