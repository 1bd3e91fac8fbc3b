package com.thread.TURBO.ui.layout;

/**
 * Step where a signer of a document enters their first and last name, shown by
 * DocumentNameStepLayout.
 */
public class DocumentNameStep extends DocumentRoleStep {

    public DocumentNameStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentNameStepLayout.class;
    }
}
