package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/**
 * Reset-password step of SignInTask, shown by ResetPasswordStepLayout, which prefills its email
 * or username field with the login id typed on the sign-in step.
 */
public class ResetPasswordStep extends Step {

    private String loginId;

    public ResetPasswordStep(String identifier, String loginId) {
        super(identifier);
        this.loginId = loginId;
    }

    @Override
    public Class getStepLayoutClass() {
        return ResetPasswordStepLayout.class;
    }

    public String getLoginId() {
        return loginId;
    }
}
