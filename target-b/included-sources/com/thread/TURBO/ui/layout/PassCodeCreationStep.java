package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * Passcode step shown by SignUpPinCodeCreationStepLayout: the participant types a new passcode
 * twice. In change mode, started from the profile with the CHANGE state, the current passcode is
 * asked for first and kept under "PassCodeCreationStep.oldPin".
 */
public class PassCodeCreationStep extends Step {

    private boolean changeMode;

    private int stateOrdinal = SignUpPinCodeCreationStepLayout.State.CREATE.ordinal();

    public PassCodeCreationStep(String identifier, int title) {
        super(identifier);
        setStepTitle(title);
    }

    @Override
    public Class getStepLayoutClass() {
        return SignUpPinCodeCreationStepLayout.class;
    }

    public boolean isChangeMode() {
        return changeMode;
    }

    public void setChangeMode(boolean changeMode) {
        this.changeMode = changeMode;
    }

    /**
     * The SignUpPinCodeCreationStepLayout.State the layout starts in.
     */
    public int getStateOrdinal() {
        return stateOrdinal;
    }

    public void setStateOrdinal(int stateOrdinal) {
        this.stateOrdinal = stateOrdinal;
    }
}
