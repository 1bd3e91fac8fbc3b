package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * Step that waits for the participant to verify the new account, shown by
 * EmailVerificationStepLayout: by email ("EmailVerification", with the account's email, password
 * and username) or by SMS ("PhoneVerification", with the country code and phone number, plus
 * username and password under Cognito).
 */
public class EmailVerificationStep extends Step {

    private String email;
    private String password;
    private String username;
    private String countryCode;
    private String phoneNumber;

    public EmailVerificationStep(String identifier) {
        super(identifier);
    }

    /**
     * EmailVerificationStepLayout unless another layout was set (the Cognito e-mail change's).
     */
    @Override
    public Class getStepLayoutClass() {
        return super.getStepLayoutClass() != null ? super.getStepLayoutClass() : EmailVerificationStepLayout.class;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
