package com.thread.TURBO.login

import base.LoadingView

/**
 * This extends LoadingView, so an implementer also provides the loading show and hide calls.
 */
interface LoginPresenter : LoadingView {
    fun showEmailError(errorMsg: String?)
    fun showPasswordError(errorMsg: String?)
    fun showPhoneError(errorMsg: String?)
    fun showToast(errorMsg: String?)
    fun isViewAttached(): Boolean
    fun showMessage(errorMsg: String?)

    /**
     * Show informative message to the user
     */
    fun showInfo(errorMessage: String?)
    fun navigateToHome()
    fun navigateToNext()
}
