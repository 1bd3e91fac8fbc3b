package com.thread.TURBO.ui.cognito;

import com.thread.TURBO.R;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * Step shown by EmailChangeCognitoStepLayout, which casts its step to this type in initialize.
 */
public class EmailStep extends Step {

    private String email;

    private TaskResult taskResult;

    EmailStep() {
    }

    public EmailStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return EmailChangeCognitoStepLayout.class;
    }

    @Override
    public int getStepTitle() {
        return R.string.rsb_change_email;
    }
}
