package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.step.Step;

/**
 * Step shown by DocumentSentStepLayout once the signed document has been sent.
 */
public class DocumentSentStep extends Step {

    /**
     * The signer role ("participant", "caregiver1", "observer", ...) this step is for.
     */
    public String configuredDocumentRole;

    private DocumentModel selectedDocument;
    private Boolean documentConfigured;

    public DocumentSentStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentSentStepLayout.class;
    }

    public DocumentModel getDocument() {
        return selectedDocument;
    }

    public void setSelectedDocument(DocumentModel selectedDocument) {
        this.selectedDocument = selectedDocument;
    }

    public void setDocumentRole(String documentRole) {
        this.configuredDocumentRole = documentRole;
    }

    public void setDocumentConfigured(Boolean documentConfigured) {
        this.documentConfigured = documentConfigured;
    }
}
