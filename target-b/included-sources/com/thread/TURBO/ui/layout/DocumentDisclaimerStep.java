package com.thread.TURBO.ui.layout;

import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;

import java.util.List;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * Step holding the selected document, task result, document role and associated disclaimers. Each
 * stays null until its setter is called.
 */
public class DocumentDisclaimerStep extends Step {


    private DocumentModel selectedDocument;
    private TaskResult taskResult;
    public String configuredDocumentRole;
    private List<DocumentModel.ConsentDisclaimerData> associatedConsentDisclaimer;

    public DocumentDisclaimerStep(String identifier){
        super(identifier);

    }

    public TaskResult getTaskResult() {
        return taskResult;
    }



    public void setConfiguredDocumentRole(String configuredDocumentRole) {
        this.configuredDocumentRole = configuredDocumentRole;
    }

    public void setSelectedDocument(DocumentModel selectedDocument) {
        this.selectedDocument = selectedDocument;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    @Override
    public Class getStepLayoutClass() {

        // The step framework uses this class to build the view for the step.
        return DocumentDisclaimerStepLayout.class;
    }

    @Override
    public int getStepTitle() {
        // The step title is the consent string for every instance.
        return R.string.rsb_consent;
    }

    public List<DocumentModel.ConsentDisclaimerData> getAssociatedConsentDisclaimer() {
        return associatedConsentDisclaimer;
    }

    public void setAssociatedConsentDisclaimer(List<DocumentModel.ConsentDisclaimerData> associatedConsentDisclaimer) {
        this.associatedConsentDisclaimer = associatedConsentDisclaimer;
    }


}
