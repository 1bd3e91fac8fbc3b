package com.thread.TURBO.login;

import base.BasePresenter;

/**
 * Interaction between Sign up of view and Presenter
 */
public interface SignUpPresenter extends BasePresenter<SignUpView2> {

    /**
     * Declares the sign-up actions the view can trigger. isAutoVerify is passed along with the
     * credentials.
     */
    void registerAccount(String email, String password, boolean isAutoVerify);

    void clearForm();

    void validateCredentials(String email, String password);

    void signIn(String email, String password);

    boolean isValidEmailAddress(String emailAddress);

    boolean isNotBlank(String input);

    boolean isValidPhone(String input);


    void cancelSignUp();

    void loadCountries();

    void checkUsername(String username, String password);
    void sendPasswordReset(String emailAddress, String phoneNumber, boolean isEmail);

    void forgotUsername(String email, String phoneNumber);
    void verifyPhone(String countryCode, String phone, boolean isCodeResend);
}
