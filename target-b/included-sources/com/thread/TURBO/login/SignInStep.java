package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/**
 * The sign-in step of SignInTask, shown by SignInStepLayout. It records whether the sign-in was
 * opened from the profile, which changes where the layout goes after signing in.
 */
public class SignInStep extends Step {

    private boolean launchFromProfile;

    private boolean lastStep;

    public SignInStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return SignInStepLayout.class;
    }

    public boolean isLaunchFromProfile() {
        return launchFromProfile;
    }

    public void setLaunchFromProfile(boolean launchFromProfile) {
        this.launchFromProfile = launchFromProfile;
    }

    /**
     * True when nothing follows this step in its task.
     */
    public boolean isLastStep() {
        return lastStep;
    }
}
