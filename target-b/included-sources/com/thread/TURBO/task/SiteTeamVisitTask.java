package com.thread.TURBO.task;

import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.VisitAddress;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.ui.layout.telehealth.SiteTeamCallVisitPhoneNumberUpdateStep;
import com.thread.TURBO.ui.layout.telehealth.SiteTeamHomeVisitAddressUpdateStep;
import com.thread.TURBO.ui.layout.telehealth.SiteTeamViewLocationStep;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

/**
 * A single-step task: its own identifier, passed as path, decides whether the address, phone or
 * view-location step is shown. Each constructor sets only one of visitAddress and
 * inpersonSiteAddress; the other stays null.
 */
public class SiteTeamVisitTask extends Task {
    private SiteTeamCallVisitPhoneNumberUpdateStep sitePhoneUpdateStep;
    private SiteTeamViewLocationStep siteTeamViewLocationStep;
    private SiteTeamHomeVisitAddressUpdateStep siteAddressUpdateStep;
    public TeleHealthAppointmentStatusResponse statusResponse;
    public VisitAddress visitAddress;
    public InpersonSiteAddress inpersonSiteAddress;

    public SiteTeamVisitTask(String path, TeleHealthAppointmentStatusResponse statusResponse, VisitAddress visitAddress) {
        super(path);
        this.statusResponse = statusResponse;
        this.visitAddress = visitAddress;
    }

    public SiteTeamVisitTask(String path, TeleHealthAppointmentStatusResponse statusResponse, InpersonSiteAddress inpersonSiteAddress) {
        super(path);
        this.statusResponse = statusResponse;
        this.inpersonSiteAddress = inpersonSiteAddress;
    }

    /**
     * Built once and cached, so every call returns the same instance. The identifier must match
     * the case labels in getStepAfterStep and getProgressOfCurrentStep.
     */
    public Step getAddressUpdateStep() {
        if (siteAddressUpdateStep == null) {
            siteAddressUpdateStep = new SiteTeamHomeVisitAddressUpdateStep("SiteTeamAddressUpdateStep");
            siteAddressUpdateStep.setStepTitle(R.string.label_schedule_your_home_visit);
        }
        return siteAddressUpdateStep;
    }

    public Step getPhoneUpdateStep() {
        if (sitePhoneUpdateStep == null) {
            sitePhoneUpdateStep = new SiteTeamCallVisitPhoneNumberUpdateStep("SiteTeamPhoneUpdateStep");
            sitePhoneUpdateStep.setStepTitle(R.string.label_schedule_your_phone_call);
        }
        return sitePhoneUpdateStep;
    }

    public Step getViewLocationStep() {
        if (siteTeamViewLocationStep == null) {
            siteTeamViewLocationStep = new SiteTeamViewLocationStep("SiteTeamViewLocationStep");
            siteTeamViewLocationStep.setStepTitle(R.string.label_office_visit);
        }
        return siteTeamViewLocationStep;
    }

    @Override
    public void validateParameters() {

    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        // Always returns null, whatever the identifier.
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step currentStep, TaskResult result) {
        // No case assigns progress, so every step, known or not, reports 0 of 1.
        int progress = 0;

        if (currentStep != null) {
            switch (currentStep.getIdentifier()) {
                case "SiteTeamAddressUpdateStep":
                    break;
                case "SiteTeamPhoneUpdateStep":
                    break;
                case "SiteTeamViewLocationStep":
                    break;
            }
        }

        return new TaskProgress(progress, 1);
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {

        // The task's own identifier selects its single step
        if (step == null) {
            // Any other identifier yields null at the start, so the task has no steps. Once a step
            // is given, null is returned, which ends the task after that one step.
            switch (getIdentifier()) {
                case "SiteTeamAddressUpdateStep":
                    return getAddressUpdateStep();
                case "SiteTeamPhoneUpdateStep":
                    return getPhoneUpdateStep();
                case "SiteTeamViewLocationStep":
                    return getViewLocationStep();
                default:
                    break;
            }
        }

        return null;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        return null;
    }
}
