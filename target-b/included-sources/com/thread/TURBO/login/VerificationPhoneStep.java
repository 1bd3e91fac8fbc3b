package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/**
 * Phone-number step that asks for an SMS code, shown by VerificationPhoneLayout, either to sign
 * in ("VerificationPhoneForSigning") or to get a forgotten username
 * ("VerificationPhoneForGetUserName"). A dial code and number, when both are given, prefill it.
 */
public class VerificationPhoneStep extends Step {

    private String dialCode;
    private String phoneNumber;

    public VerificationPhoneStep(String identifier) {
        super(identifier);
    }

    public VerificationPhoneStep(String identifier, String dialCode, String phoneNumber) {
        super(identifier);
        this.dialCode = dialCode;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Class getStepLayoutClass() {
        return VerificationPhoneLayout.class;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
