package com.thread.TURBO.ui.layout;

/**
 * Step where a signer draws their signature for a document, shown by
 * DocumentSignatureStepLayout.
 */
public class DocumentSignatureStep extends DocumentRoleStep {

    public DocumentSignatureStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentSignatureStepLayout.class;
    }
}
