package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionCompleteStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionImagePreviewStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionInitialStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionPhotoStep;
import com.thread.TURBO.ui.layout.targetlesion.TargetLesionUploadStep;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

/**
 * Linear flow: initial, photo, preview, upload, complete. It extends OrderedTask but supplies all
 * navigation itself.
 */
public class TargetLesionTask extends OrderedTask {

    private TargetLesionPhotoStep secondStep;
    private TargetLesionCompleteStep fiveStep;
    private TargetLesionUploadStep fourthStep;
    private TargetLesionImagePreviewStep thirdStep;
    private TargetLesionInitialStep initialStep;
    private String activityId;
    /**
     * Holds the last image path returned by the photo step. Back from upload reuses it to rebuild
     * the preview. It stays empty until a photo step result carries IMAGE_PATH.
     */
    private String imagePath = "";

    public TargetLesionTask(Context context, String activityId) {
        super(activityId);
        this.activityId = activityId;
    }

    private Step getCompleteStep() {
        if (fiveStep == null) {
            fiveStep = new TargetLesionCompleteStep("TargetLesionCompleteLayout");
            fiveStep.setStepTitle(getTitleResource());
        }

        return fiveStep;
    }

    /**
     * The step is cached but its path is reset on every call, so retaking a photo previews the new
     * image.
     */
    private Step getImagePreviewStep(String path) {
        if (thirdStep == null) {
            thirdStep = new TargetLesionImagePreviewStep("TargetLesionPhotoPreviewLayout");
            thirdStep.setStepTitle(getTitleResource());
        }
        thirdStep.setImagePath(path);
        return thirdStep;
    }

    private Step getInitialStep() {
        if (initialStep == null) {
            initialStep = new TargetLesionInitialStep("InitialStepTargetLesion");
            initialStep.setStepTitle(getTitleResource());
        }

        return initialStep;
    }

    private Step getPhotoStep() {
        if (secondStep == null) {
            secondStep = new TargetLesionPhotoStep("TargetLesionPhotoLayout");
            secondStep.setStepTitle(getTitleResource());
        }
        return secondStep;
    }

    private int getTitleResource() {
        return R.string.target_lesion_title_new;
    }

    private Step getUploadStep() {
        if (fourthStep == null) {
            fourthStep = new TargetLesionUploadStep("TargetLesionUploadLayout");
            fourthStep.setStepTitle(getTitleResource());
            // Set only when the step is first built. The upload step keeps this task, for example
            // to reach getActivityId.
            fourthStep.setTargetLesionTask(this);
        }

        return fourthStep;
    }

    public String getActivityId() { return activityId; }

    @Override
    public void validateParameters() {
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step currentStep, TaskResult result) {
        int progress = 0;
        if (currentStep != null) {
            switch (currentStep.getIdentifier()) {
                case "InitialStepTargetLesion":
                    progress = 1;
                    break;
                case "TargetLesionPhotoLayout":
                    progress = 2;
                    break;
                case "TargetLesionPhotoPreviewLayout":
                    progress = 3;
                    break;
                case "TargetLesionUploadLayout":
                    progress = 4;
                    break;
            }
        }
        // The complete step has no case and reports 0 of 5. Steps 1 to 4 report their position out
        // of 5.
        return new TaskProgress(progress, 5);
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        Step nextStep = null;
        if (step == null) {
            nextStep = getInitialStep();
        } else {
            switch (step.getIdentifier()) {
                case "InitialStepTargetLesion":
                    return getPhotoStep();
                case "TargetLesionPhotoLayout":
                    // result and its photo step result must be non-null here. Without IMAGE_PATH
                    // the switch breaks and null is returned, so no preview follows.
                    StepResult stepResult = result.getStepResult(step.getIdentifier());
                    if (stepResult.getResultForIdentifier("IMAGE_PATH") != null) {
                        imagePath = stepResult.getResultForIdentifier("IMAGE_PATH").toString();
                        return getImagePreviewStep(imagePath);
                    }
                    break;
                case "TargetLesionPhotoPreviewLayout":
                    return getUploadStep();
                case "TargetLesionUploadLayout":
                    return getCompleteStep();
                default:
                    break;
            }
        }
        return nextStep;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        Step currentStep = null;
        // step must not be null. Back from the initial step returns null. Back from complete goes
        // to upload, and back from upload goes to the preview using the stored imagePath.
        switch (step.getIdentifier()) {
            case "TargetLesionPhotoLayout":
                currentStep = getInitialStep();
                break;
            case "TargetLesionUploadLayout":
                currentStep = getImagePreviewStep(imagePath);
                break;
            case "TargetLesionPhotoPreviewLayout":
                currentStep = getPhotoStep();
                break;
            case "TargetLesionCompleteLayout":
                currentStep = getUploadStep();
                break;
            default:
                break;
        }

        return currentStep;
    }
}
