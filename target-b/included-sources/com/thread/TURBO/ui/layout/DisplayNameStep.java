package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * Step that shows the task's display name before its first real step, shown by
 * DisplayNameStepLayout.
 */
public class DisplayNameStep extends Step {

    public DisplayNameStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DisplayNameStepLayout.class;
    }
}
