package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * First step of the documents task, shown by SearchingDocumentStepLayout while the participant's
 * documents are fetched.
 */
public class SearchingDocumentsStep extends Step {

    public SearchingDocumentsStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return SearchingDocumentStepLayout.class;
    }
}
