package com.thread.TURBO.ui.layout

import base.BasePresenter

/**
 * Verification code sign-up actions. The credentials passed in are kept for completing sign-in.
 */
interface VerificationCodeSignUpPresenter: BasePresenter<VerificationCodeSignUpView?> {

    fun submitVerificationCode(countryCode: String,phoneNumber:String,pinCode:String)

    fun resendVerificationSMS()

    fun signIn(countryCode: String,phoneNumber:String,pinCode:String)
}
