package com.thread.TURBO.ui.layout;

import com.thread.TURBO.R;
import com.thread.TURBO.talberia.utils.TaskProvider;

import java.util.List;

import org.talberia.backbone.model.ConsentDisclaimerData;
import org.talberia.backbone.step.Step;

/**
 * Step whose screen is ConsentDocumentStepLayout, titled with the agreement string. Every field is
 * filled only through setters, so unset ones stay null or false.
 */
public class ConsentDocumentStep extends Step{

    private String htmlPath;

    private String taskId;

    private TaskProvider taskProvider;

    private List<ConsentDisclaimerData> associatedConsentDisclaimer;

    private String confirmMessage;

    private boolean consentforDataVant;

    private String html;

    public String getHtmlPath() {
        return htmlPath;
    }

    public String getTaskId() {
        return taskId;
    }

    public TaskProvider getTaskProvider() {
        return taskProvider;
    }

    public boolean isConsentforDataVant() {
        return consentforDataVant;
    }

    public void setConsentforDataVant(boolean consentforDataVant) {
        this.consentforDataVant = consentforDataVant;
    }

    /**
     * The link argument is stored as the HTML path.
     */
    public void setHtmlPath(String link) {
        this.htmlPath = link;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns the same list reference passed to the setter, so changes made by a caller show up in
     * this step; null until set.
     */
    public List<ConsentDisclaimerData> getAssociatedConsentDisclaimer() {
        return associatedConsentDisclaimer;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    @Override
    public Class getStepLayoutClass() {
        return ConsentDocumentStepLayout.class;
    }

    @Override
    public int getStepTitle() {
        return R.string.rsb_agreement;
    }

    /**
     * Package-private and passes no identifier to Step, unlike the public constructor below.
     */
    ConsentDocumentStep() {
    }

    public void setTaskProvider(TaskProvider taskProvider) {
        this.taskProvider = taskProvider;
    }

    public ConsentDocumentStep(String identifier) {
        super(identifier);
    }

    public void setAssociatedConsentDisclaimer(List<ConsentDisclaimerData> associatedConsentDisclaimer) {
        this.associatedConsentDisclaimer = associatedConsentDisclaimer;
    }


    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

}
