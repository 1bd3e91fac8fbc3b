package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * Step where a signer draws their signature for a document, shown by
 * DocumentSignatureStepLayout.
 */
public class DocumentSignatureStep extends Step {

    /**
     * The signer role ("participant", "caregiver1", "observer", ...) this step is for.
     */
    public String configuredDocumentRole;

    private DocumentModel selectedDocument;
    private TaskResult taskResult;
    private boolean documentConfigured;

    public DocumentSignatureStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentSignatureStepLayout.class;
    }

    public void setSelectedDocument(DocumentModel selectedDocument) {
        this.selectedDocument = selectedDocument;
    }

    public TaskResult getTaskResult() {
        return taskResult;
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
