/*
 * Drives the phone verification and username recovery flow by turning view calls into API requests
 * and routing each reply back to the attached view. Each request method checks that the view is
 * attached, shows loading, subscribes to an API observable composed with
 * ObservableUtils.applyDefault, and hides loading in both the success and error consumers. Reply
 * text comes from the server message, from a server message key passed to Sydalio, or from local
 * string resources. A successful code check in showSignUpAlert chains straight into
 * requestUserName, and setView must run before any request because every method dereferences view
 * with !!.
 */
package com.thread.TURBO.login

import applogger.AppLogger
import applogger.LogTags
import android.content.Context
import io.reactivex.functions.Consumer
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.ui.LanguageConfirmationActivity
import org.talberia.backbone.DataResponse
import org.talberia.backbone.utils.ObservableUtils
import app.session.PreferenceCache
import app.session.ResourceUtils

/**
 * Keeps the Context only to read string resources for the messages it builds; the view it reports
 * to is supplied later through setView.
 */
class VerificationCodePresenterImp(private val mContext: Context) : SignUpView {

    /**
     * Null until setView runs; the reply callbacks read it again when a response arrives, so it
     * must still be non-null then as well.
     */
    private var view: LoginPresenter? = null


    override fun setView(view: LoginPresenter?) {
        this.view = view
    }

    /**
     * Asks the API client to resend with purpose CREATE_USERNAME; countryId is not used here.
     */
    override fun showSignUpDetailsError(countryCode: String, phoneNumber: String, language: String, countryId: String) {

        if (view!!.isViewAttached()) {
            view!!.showLoading()
            MainApp.storageComponents.getApiClient().sendEmailWithFourAgain(countryCode, phoneNumber, language, "CREATE_USERNAME").compose(ObservableUtils.applyDefault()).subscribe(Consumer { dataResponse ->

                        view!!.hideLoading()
                        // Loading has already been hidden above, so whichever branch runs, the
                        // view leaves its loading state before any message appears.
                        if (dataResponse.isSuccess) {
                            // On success the message goes through Sydalio.getString whatever the
                            // translation setting; only the failure branch checks
                            // isTranslationEnabled.
                            view!!.showMessage(Sydalio.getString(dataResponse.message, dataResponse.message))
                            AppLogger.info(LogTags.VERIFICATION, "Verify Phone request is successful")
                        } else {
                            // When the language is confirmed, the server text is passed to
                            // Sydalio.getString as both arguments; otherwise it is shown
                            // unchanged.
                            view!!.showMessage(if (LanguageConfirmationActivity.isLanguageConfirmed()) Sydalio.getString(dataResponse.message, dataResponse.message) else dataResponse.message)
                            AppLogger.info(LogTags.VERIFICATION, dataResponse.message)
                        }
                    }, Consumer { e ->
                view!!.hideLoading()
                // Errors from the observable go only to the log, so the user sees loading
                // disappear with no message.
                AppLogger.errorClassThrowable(javaClass, e)
            })
        }

    }

    /**
     * The number is cleaned before sending, so "+1 (555) 010-2.3" becomes "15550102.3"; language
     * and countryId are unused.
     */
    override fun submitSignUp(countryCode: String, phoneNumber: String, language: String, countryId: String) {
        if (view!!.isViewAttached()) {


            view!!.showLoading()
            // only digits and dots of the phone number are sent
            MainApp.storageComponents.getApiClient().changeCredentials(countryCode, phoneNumber.replace("[^\\d.]".toRegex(), "")).compose(ObservableUtils.applyDefault()).subscribe(Consumer { dataResponse ->
                view!!.hideLoading()
                if (dataResponse.isSuccess) {
                    // Success feedback goes through showPhoneError, not showMessage. The server
                    // message key is used only when the language is confirmed and the key is
                    // non-null; every other case shows the local resent-SMS string.
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        if (dataResponse.message_key != null) {
                            view!!.showPhoneError(Sydalio.getString(dataResponse.message_key, dataResponse.message))
                        } else {
                            view!!.showPhoneError(Sydalio.getString(mContext.resources, R.string.lable_verification_sms_resent))
                        }
                    } else {
                        view!!.showPhoneError(Sydalio.getString(mContext.resources, R.string.lable_verification_sms_resent))
                    }
                    AppLogger.info(LogTags.VERIFICATION, "Verify Phone code resent is successful")

                } else {
                    view!!.showMessage(if (LanguageConfirmationActivity.isLanguageConfirmed()) Sydalio.getString(dataResponse.message, dataResponse.message) else dataResponse.message)
                    AppLogger.info(LogTags.VERIFICATION, dataResponse.message)
                }
            }, Consumer { e ->
                view!!.hideLoading()
                AppLogger.errorClassThrowable(javaClass, e)
            })
        }



    }

    /**
     * Checks pinCode with purpose CREATE_USERNAME_OTP. Only status 200 is handled; any other
     * status just hides loading and neither shows nor logs anything.
     */
    override fun showSignUpAlert(countryCode: String, phoneNumber: String, pinCode: String) {
        if (view!!.isViewAttached()) {

            view!!.showLoading()

            MainApp.storageComponents.getApiClient().sendEmailWithSix(countryCode, phoneNumber, pinCode, "CREATE_USERNAME_OTP").compose(ObservableUtils.applyDefault()).subscribe(Consumer<DataResponse>({ dataResponse ->
                view!!.hideLoading()
                if (dataResponse.statusCode == 200) {
                    // A non-null errorMessage means the check did not pass even under status 200.
                    // Each known code maps to a local string, and any other code shows the server
                    // message.
                    if (dataResponse.errorMessage != null) {
                        if (dataResponse.errorMessage.equals("USER_DOES_NOT_HAVE_USERNAME", ignoreCase = true)) {
                            // This case alone uses showToast instead of showMessage.
                            view!!.showToast(Sydalio.getString(mContext.resources, R.string.label_user_dose_not_have_username))
                        } else if (dataResponse.errorMessage.equals("USERNAME_NOT_FOUND", ignoreCase = true)) {
                            view!!.showMessage(Sydalio.getString(mContext.resources, R.string.label_user_email_not_found))
                        } else if (dataResponse.errorMessage.equals("NOT_REGISTERED", ignoreCase = true)) {
                            view!!.showMessage(Sydalio.getString(mContext.resources, R.string.label_account_not_registered))
                        } else if (dataResponse.errorMessage.equals("PARTICIPANT_ACCOUNT_DEACTIVE", ignoreCase = true)) {
                            view!!.showMessage(Sydalio.getString(mContext.resources, R.string.label_account_deactivated))
                        } else if (dataResponse.errorMessage.equals("INVALID_OTP")) {
                            view!!.showMessage(ResourceUtils.getFormattedString(R.string.label_verification_code_invalid))
                        } else {
                            view!!.showMessage(dataResponse.message)
                        }
                    } else {
                        // With no error the code is accepted and the username request follows at
                        // once; loading was just hidden, and requestUserName shows it again.
                        requestUserName(countryCode, phoneNumber)
                    }


                    AppLogger.info(LogTags.USERNAME, dataResponse.message)
                }
            }), Consumer({ e ->
                view!!.hideLoading()
                AppLogger.errorClassThrowable(javaClass, e)
            }))
        }
    }

    /**
     * Asks the API to deliver the username for this number, using the languageId saved in
     * preferences.
     */
    fun requestUserName(countryCode: String, phoneNumber: String) {
        val pref = PreferenceCache.getPreferences(true)
        // Read before the attachment check, so preferences are accessed even when the view is
        // detached.
        val languageId = pref.getString("languageId", "")!!

        if (view!!.isViewAttached()) {
            view!!.showLoading()

            MainApp.storageComponents.getApiClient().sendEmailWithThree(countryCode, phoneNumber, languageId).compose(ObservableUtils.applyDefault()).subscribe(Consumer<DataResponse>({ dataResponse ->

                view!!.hideLoading()
                // As in showSignUpAlert, non-200 replies show nothing. USERNAME_NOT_FOUND and
                // INVALID_OTP have no branch here and fall through to the server message.
                if (dataResponse.statusCode == 200) {
                    if (dataResponse.errorMessage != null) {
                        if (dataResponse.errorMessage.equals("USER_DOES_NOT_HAVE_USERNAME", ignoreCase = true)) {
                            view!!.showToast(Sydalio.getString(mContext.resources, R.string.label_user_dose_not_have_username))
                        } else if (dataResponse.errorMessage.equals("NOT_REGISTERED", ignoreCase = true)) {
                            view!!.showMessage(Sydalio.getString(mContext.resources, R.string.label_account_not_registered))
                        } else if (dataResponse.errorMessage.equals("PARTICIPANT_ACCOUNT_DEACTIVE", ignoreCase = true)) {
                            view!!.showMessage(Sydalio.getString(mContext.resources, R.string.label_account_deactivated))

                        } else {
                            view!!.showMessage(dataResponse.message)
                        }
                    } else {
                        // With no errorMessage the username was sent, and the view reports it
                        // through showInfo rather than showMessage.
                        view!!.showInfo(Sydalio.getString(mContext.resources, R.string.lable_username_sent_to_verification_phone))
                    }
                    AppLogger.info(LogTags.USERNAME, dataResponse.message)
                }
            }), Consumer({ e ->
                view!!.hideLoading()
                AppLogger.errorClassThrowable(javaClass, e)
            }))
        }
    }

}
