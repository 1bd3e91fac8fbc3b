package com.thread.TURBO.ui.layout;

/**
 * Step asking whether a second caregiver or observer is present to sign the document, shown by
 * DocumentConfirmationStepLayout; "No" skips that signer's steps.
 */
public class DocumentAdditionalConfirmationStep extends DocumentRoleStep {

    public DocumentAdditionalConfirmationStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentConfirmationStepLayout.class;
    }
}
