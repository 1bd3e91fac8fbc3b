package com.thread.TURBO.ui.layout.spirometer;

import org.talberia.backbone.step.Step;

/**
 * Step collecting the patient data the spirometer needs, shown by PatientInfoStepLayout.
 */
public class PatientInfoStep extends Step {

    public PatientInfoStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return PatientInfoStepLayout.class;
    }
}
