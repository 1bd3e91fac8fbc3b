package com.thread.TURBO.ui.layout;

import com.thread.TURBO.model.DocumentModel;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/**
 * Step that shows the document's PDF for one signer role, shown by DocumentStepLayout. It opens at
 * the page of the role's first field and remembers which way the participant last moved through
 * the document's steps.
 */
public class DocumentStep extends Step {

    public static final int DEFAULT_OPTION = 0;
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = -1;

    /**
     * The signer role ("participant", "caregiver1", "observer", ...) this step collects fields for.
     */
    public String configuredDocumentRole;

    private DocumentModel selectedDocument;
    private TaskResult taskResult;
    private Task documentsTask;
    private Boolean documentConfigured;
    private int option = DEFAULT_OPTION;
    private int pageIndex;
    private int direction = DIRECTION_FORWARD;

    public DocumentStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentStepLayout.class;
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

    public Task getTask() {
        return documentsTask;
    }

    public void setDocumentsTask(Task documentsTask) {
        this.documentsTask = documentsTask;
    }

    public void setDocumentRole(String documentRole) {
        this.configuredDocumentRole = documentRole;
    }

    public void setDocumentConfigured(Boolean documentConfigured) {
        this.documentConfigured = documentConfigured;
    }

    public void setOption(int option) {
        this.option = option;
    }

    /**
     * The 0-based page the document opens at.
     */
    public int getCurrentPage() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
