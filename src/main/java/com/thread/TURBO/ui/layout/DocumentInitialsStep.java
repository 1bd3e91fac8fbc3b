package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * Step where a signer draws the initials the document asks for, shown by
 * DocumentInitialsStepLayout.
 */
public class DocumentInitialsStep extends Step {

    /**
     * The signer role whose initials this step collects.
     */
    public String configuredDocumentRole;

    private DocumentModel selectedDocument;
    private TaskResult taskResult;

    public DocumentInitialsStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentInitialsStepLayout.class;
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
}
