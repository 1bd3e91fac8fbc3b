package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/**
 * SMS-code step shown by VerificationCodeLayout for the phone the code was sent to. Sign-up's
 * "verify_phone_code_step" also carries the new account's username and password.
 */
public class VerificationCodeStep extends Step {

    private String countryCode;
    private String phoneNumber;
    private String username;
    private String password;

    public VerificationCodeStep(String identifier, String countryCode, String phoneNumber) {
        super(identifier);
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    public VerificationCodeStep(String identifier, String countryCode, String phoneNumber,
                                String username, String password) {
        this(identifier, countryCode, phoneNumber);
        this.username = username;
        this.password = password;
    }

    @Override
    public Class getStepLayoutClass() {
        return VerificationCodeLayout.class;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
