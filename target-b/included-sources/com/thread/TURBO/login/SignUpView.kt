package com.thread.TURBO.login

import base.BasePresenter

interface SignUpView : BasePresenter<LoginPresenter> {
    /**
     * Each argument is the error text for one sign-up field.
     */
    fun showSignUpDetailsError(errorEmail: String, errorPassword: String, errorDateOfBirth: String, errorConsent: String)
    fun showSignUpAlert(title: String, message: String, buttonText: String)
    fun submitSignUp(selectedDay: String, selectedMonth: String, selectedYear: String, consent: String)
}
