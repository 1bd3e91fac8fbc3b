package com.thread.TURBO.ui.layout;

import org.talberia.backbone.model.ConsentSection;
import org.talberia.backbone.step.Step;

/**
 * One consent section (image, title, summary, "learn more"), shown by ConsentVisualStepLayout.
 */
public class ConsentVisualStep extends Step {

    private ConsentSection section;
    private boolean consentForDataVant;

    public ConsentVisualStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ConsentVisualStepLayout.class;
    }

    public ConsentSection getSection() {
        return section;
    }

    public void setSection(ConsentSection section) {
        this.section = section;
    }

    public boolean isConsentForDataVant() {
        return consentForDataVant;
    }

    public void setConsentForDataVant(boolean consentForDataVant) {
        this.consentForDataVant = consentForDataVant;
    }
}
