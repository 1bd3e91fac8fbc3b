/*
 * Presenter contract for the login screen, bound to a LoginView: username and password recovery,
 * study lookup by phone, email and non-empty checks, and sign-out.
 */
package com.thread.TURBO.login;

import android.content.Context;

import base.BasePresenter;

/**
 * Presenter of the login
 */
public interface LoginPresenter2 extends BasePresenter<LoginView> {
    void requestUsername(String phone, String country);
    boolean isValidEmail(String emailAddressField);

    boolean isNotEmpty(String input);

    void forgotPassword(String participantId, String emailAddress, boolean isEmail);

    void signOut(Context context);

    void fetchStudyList(String phone, String country);

}
