package com.thread.TURBO.login

import base.BasePresenter

interface AccountCreationView : BasePresenter<LoginPresenter> {
    /**
     * isSuccess tells the implementer whether title and message report success or failure.
     */
    fun handleAccountCreation(
        title: String,
        message: String,
        verificationCode: String,
        isSuccess: Boolean
    )
}
