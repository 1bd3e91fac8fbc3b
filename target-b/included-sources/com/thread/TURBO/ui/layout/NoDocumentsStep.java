package com.thread.TURBO.ui.layout;

import org.talberia.backbone.step.Step;

/**
 * Step shown by NoDocumentStepLayout when the participant has no document to sign.
 */
public class NoDocumentsStep extends Step {

    public NoDocumentsStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return NoDocumentStepLayout.class;
    }
}
