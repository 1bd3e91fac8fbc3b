package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/**
 * Forgot-username step of SignInTask, shown by RequestUsernameStepLayout, which prefills its email
 * field with the email typed on the sign-in step.
 */
public class RequestUsernameStep extends Step {

    private String email;

    public RequestUsernameStep(String identifier, String email) {
        super(identifier);
        this.email = email;
    }

    @Override
    public Class getStepLayoutClass() {
        return RequestUsernameStepLayout.class;
    }

    public String getEmail() {
        return email;
    }
}
