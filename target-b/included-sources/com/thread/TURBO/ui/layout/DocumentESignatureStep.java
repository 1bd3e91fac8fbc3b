package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/**
 * Step that opens the electronic-signature page for a document, shown by
 * DocumentESignatureStepLayout, which then polls the signing status.
 */
public class DocumentESignatureStep extends Step {

    private DocumentModel selectedDocument;
    private TaskResult taskResult;
    private Task documentsTask;
    private String signingUrl;

    public DocumentESignatureStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentESignatureStepLayout.class;
    }

    public DocumentModel getDocumentModel() {
        return selectedDocument;
    }

    public void setSelectedDocument(DocumentModel selectedDocument) {
        this.selectedDocument = selectedDocument;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    public void setDocumentsTask(Task documentsTask) {
        this.documentsTask = documentsTask;
    }

    /**
     * The signing page's address.
     */
    public String getSigningUrl() {
        return signingUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.signingUrl = webViewUrl;
    }
}
