package com.thread.TURBO.ui.layout;

/**
 * Step where a signer draws the initials the document asks for, shown by
 * DocumentInitialsStepLayout.
 */
public class DocumentInitialsStep extends DocumentRoleStep {

    public DocumentInitialsStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentInitialsStepLayout.class;
    }
}
