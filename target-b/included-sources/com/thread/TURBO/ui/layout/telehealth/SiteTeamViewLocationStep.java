package com.thread.TURBO.ui.layout.telehealth;

import org.talberia.backbone.step.QuestionStep;

/**
 * Step where the site team sees the location of an in-person visit, shown by
 * SiteTeamViewLocationStepLayout.
 */
public class SiteTeamViewLocationStep extends QuestionStep {

    public SiteTeamViewLocationStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return SiteTeamViewLocationStepLayout.class;
    }
}
