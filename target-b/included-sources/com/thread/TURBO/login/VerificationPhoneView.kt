package com.thread.TURBO.login

import base.LoadingView

interface VerificationPhoneView : LoadingView {
    fun onVerificationSuccess()
    fun onSignInSuccess()
    fun showMessage(message: String)
    fun showErrorDialog(errorMessage: String, errorMessageDescription: String)
    /**
     * The presenter checks this before each request. When it is false, nothing is sent.
     */
    fun isViewAttached(): Boolean
}
