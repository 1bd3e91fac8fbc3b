package com.thread.TURBO.login;

import android.content.Context;

import base.BasePresenter;

/**
 * Presenter of the login
 */
public interface LoginPresenter2 extends BasePresenter<LoginView> {
    void requestUsername(String s, String toString);
    boolean isValidEmail(String toString);

    boolean isNotEmpty(String toString);

    /**
     * LoginPresenterImpl reads these as participantId, emailAddress and isEmail.
     */
    void forgotPassword(String toString, String s, boolean b);

    void signOut(Context context);

    /**
     * LoginPresenterImpl reads the second argument as country and passes it on to the reset call.
     */
    void fetchStudyList(String emailAddress, String confirmationCode);

}
