/*
 * Sends phone verification requests for the username and sign-in flows and turns each response
 * into calls on a VerificationPhoneView. setView must first be given a non-null view, because both
 * requests and their callbacks dereference it with !!. Each request strips the phone number, shows
 * loading, calls the API client from MainApp.storageComponents and handles the result in a
 * subscribe callback. A failed response shows a message or dialog, while a thrown error only hides
 * loading and logs. Message text goes through Sydalio when LanguageConfirmationActivity reports
 * the language as confirmed.
 */
package com.thread.TURBO.login

import android.content.Context
import app.session.ResourceUtils
import applogger.AppLogger
import applogger.LogTags
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.ui.LanguageConfirmationActivity
import org.talberia.backbone.DataResponse
import org.talberia.backbone.utils.ObservableUtils

class VerificationPhonePresenterImp(mContext: Context) : VerificationPhonePresenter {
    /**
     * Null until setView is called; every request and callback uses view!! and throws
     * NullPointerException while it is null.
     */
    private var view: VerificationPhoneView? = null
    /**
     * Used only to read the resource strings for the sign-in failure dialog.
     */
    private val context: Context

    init {
        this.context = mContext
    }

    override fun setView(view: VerificationPhoneView?) {
        this.view = view
    }

    override fun getVerificationCodeForUsername(
        patientId: String?,
        phoneNumber: String?,
        countryCode: String?,
        verificationType: String?
    ) {
        // Removes everything except digits and dots, e.g. "(12) 3.4-5" becomes "123.45"; a null
        // number stays null.
        val phoneNumberSanitized =
            if (phoneNumber != null) phoneNumber.replace("[^\\d.]".toRegex(), "") else {
                phoneNumber
            }
        // When the view is not attached, nothing is sent.
        if (view!!.isViewAttached()) {
            view!!.showLoading()
            // The request type sent is always "CREATE_USERNAME".
            MainApp.storageComponents.getApiClient()
                .sendEmailWithFourAgain(patientId, phoneNumberSanitized, countryCode, "CREATE_USERNAME")
                .compose(ObservableUtils.applyDefault())
                .subscribe({ dataResponse: DataResponse ->
                    view!!.hideLoading()
                    // hideLoading has already run, so every outcome below leaves the indicator
                    // hidden.
                    if (dataResponse.getStatusCode() == 200) {
                        // A 200 with a non-null errorMessage still counts as a failure; only a
                        // null errorMessage reaches onVerificationSuccess.
                        if (dataResponse.getErrorMessage() != null) {
                            // PHONE_NOT_FOUND shows the local not-found string. With translation
                            // on, the error key and that string go through Sydalio.getString.
                            if (dataResponse.getErrorMessage().equals("PHONE_NOT_FOUND")) {
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    view!!.showMessage(
                                        Sydalio.getString(
                                            dataResponse.getErrorMessage(),
                                            ResourceUtils.getFormattedString(R.string.label_user_phone_not_found)
                                        )
                                    )
                                } else {
                                    view!!.showMessage(
                                        ResourceUtils.getFormattedString(R.string.label_user_phone_not_found)
                                    )
                                }
                            } else {
                                // Any other error code shows the server's general message rather
                                // than the errorMessage.
                                view!!.showMessage(dataResponse.getMessage())
                            }
                        } else {
                            // Response is successful
                            view!!.onVerificationSuccess()
                            AppLogger.info(LogTags.TAG, "Verify Phone request is successful")
                        }
                    } else {
                        // Non-200: with translation on, the server's message key and message go
                        // through Sydalio; otherwise the raw message is shown. It is logged
                        // either way.
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            view!!.showMessage(
                                Sydalio.getString(
                                    dataResponse.getMessage_key(), dataResponse.getMessage()
                                )
                            )
                        } else {
                            view!!.showMessage(dataResponse.getMessage()) // handle API Errors
                        }
                        AppLogger.info(LogTags.TAG, dataResponse.getMessage())
                    }
                }) { throwable: Throwable ->
                    // hide loading
                    view!!.hideLoading()
                    // A thrown error hides loading and logs the throwable, and the view gets no
                    // message.
                    AppLogger.errorClassThrowable(VerificationPhonePresenterImp::class.java, throwable)
                }
        }
    }

    override fun getVerificationCodeForSignIn(
        patientId: String?,
        phoneNumber: String?,
        countryCode: String?,
        verificationType: String?
    ) {
        // Same sanitizing as the username flow: only digits and dots remain, and null stays null.
        val phoneNumberSanitized =
            if (phoneNumber != null) phoneNumber.replace("[^\\d.]".toRegex(), "") else phoneNumber
        if (view!!.isViewAttached()) {
            view!!.showLoading()
            // Only patientId and the sanitized number are sent, and success is judged by
            // isSuccess() rather than by the status code the username flow checks.
            MainApp.storageComponents.getApiClient()
                .changeCredentials(patientId, phoneNumberSanitized)
                .compose(ObservableUtils.applyDefault())
                .subscribe({ dataResponse: DataResponse ->
                    if (dataResponse.isSuccess()) {
                        // Response is successful
                        view!!.onSignInSuccess()
                        // This path calls no hideLoading; only the failure and error paths hide
                        // the indicator.
                        AppLogger.info(LogTags.TAG, "Verify Phone request is successful")
                    } else {
                        view!!.hideLoading()
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            // The dialog text comes from two local strings, each read with the
                            // held context and passed to Sydalio.getString with an empty second
                            // argument; the server's message is only logged.
                            view!!.showErrorDialog(
                                Sydalio.getString(Sydalio.getString(context, R.string.label_verification_priveleges_error), ""),
                                Sydalio.getString(
                                    Sydalio.getString(context, R.string.label_please_try_signing_in_using_a_different_method),
                                    ""
                                )
                            )
                        } else {
                            view!!.showErrorDialog(
                                Sydalio.getString(Sydalio.getString(context, R.string.label_verification_priveleges_error), ""),
                                Sydalio.getString(
                                    Sydalio.getString(context, R.string.label_please_try_signing_in_using_a_different_method),
                                    ""
                                )
                            )
                        }
                        AppLogger.info(LogTags.TAG, dataResponse.getMessage())
                    }
                }) { throwable: Throwable ->
                    // hide loading
                    view!!.hideLoading()
                    // As in the username flow, an error hides loading and logs, showing the user
                    // nothing.
                    AppLogger.errorClassThrowable(VerificationPhonePresenterImp::class.java, throwable)
                }
        }
    }
}
