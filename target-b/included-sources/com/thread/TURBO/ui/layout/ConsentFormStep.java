package com.thread.TURBO.ui.layout;

import com.thread.TURBO.R;

import org.talberia.backbone.step.Step;

/**
 * Name entry step. The flag marks the later isDatavant pass, whose layout prefills the names from
 * the earlier stored result.
 */
public class ConsentFormStep extends Step {

    private boolean consentforDataVant;

    public ConsentFormStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ConsentFormStepLayout.class;
    }

    @Override public int getStepTitle() {
        return R.string.rsb_agreement;
    }

    public boolean isConsentForDataVant() {
        return consentforDataVant;
    }

    public void setConsentForDataVant(boolean consentforDataVant) {
        this.consentforDataVant = consentforDataVant;
    }

}
