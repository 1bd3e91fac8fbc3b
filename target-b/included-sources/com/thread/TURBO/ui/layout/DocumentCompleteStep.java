package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * Last step of signing a document, shown by DocumentCompleteStepLayout, which uploads the filled
 * document and shows it.
 */
public class DocumentCompleteStep extends Step {

    private DocumentModel selectedDocument;
    private TaskResult taskResult;

    public DocumentCompleteStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentCompleteStepLayout.class;
    }

    public DocumentModel getDocument() {
        return selectedDocument;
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
}
