package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * Step where a signer of a document enters their first and last name, shown by
 * DocumentNameStepLayout.
 */
public class DocumentNameStep extends Step {

    /**
     * The signer role ("participant", "caregiver1", "observer", ...) this step is for.
     */
    public String configuredDocumentRole;

    private DocumentModel selectedDocument;
    private TaskResult taskResult;
    private boolean documentConfigured;

    public DocumentNameStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentNameStepLayout.class;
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
