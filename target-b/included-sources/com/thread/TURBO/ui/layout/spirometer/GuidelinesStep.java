package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step listing how to blow into the spirometer, shown by GuidelinesStepLayout. Its text is the
 * test type's name, which picks the peak-flow or the forced-capacity guidance.
 */
public class GuidelinesStep extends Step {

    public GuidelinesStep(String identifier, String testType) {
        super(identifier);
        setText(testType);
    }

    @Override
    public Class getStepLayoutClass() {
        return GuidelinesStepLayout.class;
    }
}
