package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * Step asking whether a caregiver or observer is present to sign the document, shown by
 * DocumentConfirmationStepLayout; "No" skips that signer's steps.
 */
public class DocumentConfirmationStep extends Step {

    /**
     * The signer role ("participant", "caregiver1", "observer", ...) this step is for.
     */
    public String configuredDocumentRole;

    private DocumentModel selectedDocument;
    private TaskResult taskResult;
    private boolean documentConfigured;

    public DocumentConfirmationStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentConfirmationStepLayout.class;
    }

    public void setSelectedDocument(DocumentModel selectedDocument) {
        this.selectedDocument = selectedDocument;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    public void setDocumentRole(String documentRole) {
        this.configuredDocumentRole = documentRole;
    }

    public void setDocumentConfigured(boolean documentConfigured) {
        this.documentConfigured = documentConfigured;
    }
}
