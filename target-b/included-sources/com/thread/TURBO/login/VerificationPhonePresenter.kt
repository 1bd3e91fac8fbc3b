package com.thread.TURBO.login

import base.BasePresenter

/**
 * Phone numbers arrive unformatted. The implementation strips them to digits and dots before
 * sending.
 */
interface VerificationPhonePresenter : BasePresenter<VerificationPhoneView> {
    fun getVerificationCodeForUsername(
        patientId: String?,
        phoneNumber: String?,
        countryCode: String?,
        verificationType: String?
    )

    fun getVerificationCodeForSignIn(
        patientId: String?,
        phoneNumber: String?,
        countryCode: String?,
        verificationType: String?
    )
}
