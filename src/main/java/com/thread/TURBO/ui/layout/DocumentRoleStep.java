package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * A document-signing step for one signer role: the document, the role and the task's results so
 * far, which the step's layout reads.
 */
public abstract class DocumentRoleStep extends Step {

    /**
     * The signer role ("participant", "caregiver1", "observer", ...) this step is for.
     */
    public String configuredDocumentRole;

    private DocumentModel selectedDocument;
    private TaskResult taskResult;
    private Boolean documentConfigured;

    protected DocumentRoleStep(String identifier) {
        super(identifier);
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

    public void setDocumentConfigured(Boolean documentConfigured) {
        this.documentConfigured = documentConfigured;
    }
}
