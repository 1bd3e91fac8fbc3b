package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * "VerificationConfirmationStep" of sign-up, shown by ThankyouStepLayout: once the SMS code has
 * been verified, its button signs the new participant in with the email, phone number and code
 * it carries.
 */
public class VerificationConfirmationStep extends Step {

    private String email;
    private String phoneNumber;
    private String verificationCode;

    public VerificationConfirmationStep(String identifier, String email, String phoneNumber,
                                        String verificationCode) {
        super(identifier);
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;
    }

    @Override
    public Class getStepLayoutClass() {
        return ThankyouStepLayout.class;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getVerificationCode() {
        return verificationCode;
    }
}
