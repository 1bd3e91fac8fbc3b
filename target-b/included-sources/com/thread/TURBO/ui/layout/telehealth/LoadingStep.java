package com.thread.TURBO.ui.layout.telehealth;

import org.talberia.backbone.step.Step;

/**
 * Step shown by LoadingStepLayout while the visit slots (and, for in-person visits, the site
 * address) are fetched.
 */
public class LoadingStep extends Step {

    private String loadingData;

    public LoadingStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return LoadingStepLayout.class;
    }

    public String getLoadingData() {
        return loadingData;
    }

    public void setLoadingData(String loadingData) {
        this.loadingData = loadingData;
    }
}
