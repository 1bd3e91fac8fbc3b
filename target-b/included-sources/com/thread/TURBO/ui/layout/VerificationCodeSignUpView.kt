package com.thread.TURBO.ui.layout

import base.LoadingView
import com.thread.TURBO.login.LoginPresenter

/**
 * Sign-up view. onVerified is called only after a successful OTP check.
 */
interface VerificationCodeSignUpView: LoginPresenter, LoadingView {
    fun onVerified()
}
