/*
 * Drives the psoriasis skin-tracker flow as a task whose next and previous steps are chosen at
 * runtime from the current step's string identifier. Each step object is built lazily by its own
 * getter and then reused, and a few getters push fresh per-visit data (image path, photo count,
 * task result) into the reused instance. Forward routing follows one of two chains, picked by the
 * static ViewTaskActivity.skintrackerhelp flag. One is the main chain: initial, area choice,
 * body-region layout, photograph, side, photo, preview, upload, looping back to a region. The
 * other is a photo-tips chain that clears the flag at its end. The first entry of Util.getPrefs()
 * decides which body-region layout is used, and takeAnotherPhotoCount carries a photo count
 * between the photo and upload steps.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.skintracker.ClearNotBlurredSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.EdgeOfLesionSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.HowToTakePhotoSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.InitialStepSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.LowerBodySkinTracker;
import com.thread.TURBO.ui.layout.skintracker.MiddleBodySkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PhotographPsoriasisSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisAreaStepSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisCompleteSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisFinalUploadSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisPhotoPreviewStep;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisPhotoSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisSideSkinTracker;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisSkinTrackerAreaEstimateStep;
import com.thread.TURBO.ui.layout.skintracker.PsoriasisSkinTrackerUploadStep;
import com.thread.TURBO.ui.layout.skintracker.UseNaturalLightSkinTracker;
import com.thread.TURBO.utils.Util;

import java.util.ArrayList;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * PsoriasisSkinTrackerTask deals with skin tracker flow
 */
public class PsoriasisSkinTrackerTask extends Task {

    /**
     * Holds the same id that the constructor also hands to the Task superclass; getActivityId
     * returns it.
     */
    private String activityId;

    /**
     * Photo count handed to the photo step on each visit; reset to 1 whenever the flow leaves area
     * choice or an upload, and read back from the upload step when navigating backwards from it.
     */
    int takeAnotherPhotoCount = 1;

    /**
     * This and the other step fields stay null until their getter first runs; after that the same
     * instance is returned on every visit, so state set on a step survives going back and forth.
     */
    private PsoriasisSkinTrackerAreaEstimateStep thirdStep;

    private ClearNotBlurredSkinTracker twelvethStep;

    private EdgeOfLesionSkinTracker eleventhStep;

    private PhotographPsoriasisSkinTracker fourthStep;

    private InitialStepSkinTracker initialStep;

    private PsoriasisSideSkinTracker fifthStep;

    private PsoriasisAreaStepSkinTracker secondStep;

    private PsoriasisPhotoSkinTracker sixthStep;

    private HowToTakePhotoSkinTracker ninethStep;

    private UseNaturalLightSkinTracker tenthStep;

    private PsoriasisSkinTrackerUploadStep seventhStep;

    private MiddleBodySkinTracker fourteenthStep;

    private PsoriasisPhotoPreviewStep previewStep;

    private PsoriasisCompleteSkinTracker eighthStep;

    private PsoriasisFinalUploadSkinTracker thirteenStep;

    private LowerBodySkinTracker fifteenthStep;

    //Constructor
    public PsoriasisSkinTrackerTask(Context context, String id) {
        // The id serves both as the framework task identifier and as the activityId field.
        super(id);
        this.activityId = id;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * The identifier string given to each step is exactly what the switch statements below match
     * on, so renaming one here requires changing every matching case label.
     */
    private Step getAreaEstimateStep() {
        if (thirdStep == null) {
            thirdStep = new PsoriasisSkinTrackerAreaEstimateStep("AreaEstimateStepSkinTracker");
            thirdStep.setStepTitle(getStepTitleRes());
        }
        return thirdStep;
    }

    /**
     * Steps of the photo-tips chain (clear-not-blurred, edge of lesion, how-to, natural light) use
     * the take_photos_of_skin title, while main-chain steps use the shared title from
     * getStepTitleRes.
     */
    private Step getClearNotBlurredStep() {
        if (twelvethStep == null) {
            twelvethStep = new ClearNotBlurredSkinTracker("ClearNotBlurred");
            twelvethStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return twelvethStep;
    }

    private Step getEdgeOfLesionStep() {
        if (eleventhStep == null) {
            eleventhStep = new EdgeOfLesionSkinTracker("EdgeOfLesionSkinTracker");
            eleventhStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return eleventhStep;
    }

    private Step getInitialStep()  {
        if (initialStep == null) {
            initialStep = new InitialStepSkinTracker("InitialStepSkinTracker");
            initialStep.setStepTitle(getStepTitleRes());
        }
        return initialStep;
    }

    private Step getLowerBodyStep() {
        if(fifteenthStep == null) {
            fifteenthStep = new LowerBodySkinTracker("LowerBodyLayoutSkinTracker");
            fifteenthStep.setStepTitle(getStepTitleRes());
        }
        return fifteenthStep;
    }

    private Step getMiddleBodyStep() {
        if(fourteenthStep == null) {
            fourteenthStep = new MiddleBodySkinTracker("MiddleBodyLayoutSkinTracker");
            fourteenthStep.setStepTitle(getStepTitleRes());
        }
        return fourteenthStep;
    }

    private Step getPhotographStep()  {
        if (fourthStep == null) {
            fourthStep = new PhotographPsoriasisSkinTracker("PhotographPsoriasisSkinTracker");
            fourthStep.setStepTitle(getStepTitleRes());
        }
        return fourthStep;
    }

    /**
     * Unlike most getters, this rebinds the task and the given TaskResult on every call, not just
     * on creation, so the area step always sees the latest answers whether reached forward from
     * the initial step or backward from a region layout or the complete step.
     */
    private Step getAreaStep(TaskResult taskResult) {
        if (secondStep == null) {
            secondStep = new PsoriasisAreaStepSkinTracker("PsoriasisAreaStepSkinTracker");
            secondStep.setStepTitle(getStepTitleRes());
        }
        secondStep.setSkinTrackerTask(this);
        secondStep.setTaskResult(taskResult);
        return secondStep;
    }

    private Step getCompleteStep() {
        if (eighthStep == null) {
            eighthStep = new PsoriasisCompleteSkinTracker("PsoriasisCompleteSkinTracker");
            eighthStep.setStepTitle(getStepTitleRes());
        }
        return eighthStep;
    }

    private Step getHowToTakePhotoStep() {
        if (ninethStep == null) {
            ninethStep = new HowToTakePhotoSkinTracker("HowToTakePhotoSkinTracker");
            ninethStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return ninethStep;
    }

    /**
     * The image path is overwritten on every call, so the reused preview instance always shows the
     * path passed in this time: the photo step's IMAGE_PATH going forward, or the upload step's
     * IMAGE_PATH (or an empty string) going back.
     */
    private Step getPhotoPreviewStep(String imagePath) {
        if(previewStep == null) {
            previewStep = new PsoriasisPhotoPreviewStep("PsoriasisPhotoPreviewSkinTracker");
            previewStep.setStepTitle(getStepTitleRes());
        }
        previewStep.setImagePath(imagePath);
        return previewStep;
    }

    private Step getSideStep() {
        if (fifthStep == null) {
            fifthStep = new PsoriasisSideSkinTracker("PsoriasisSideSkinTracker");
            fifthStep.setStepTitle(getStepTitleRes());
        }
        return fifthStep;
    }

    /**
     * The task reference is set once at creation, but the image path is replaced on each call;
     * backing out of the complete step without a MAIN_IDENT result passes the literal noImagePath
     * here.
     */
    private Step getUploadStep(String imagePath) {
        if (seventhStep == null) {
            seventhStep = new PsoriasisSkinTrackerUploadStep("PsoriasisUploadSkinTracker");
            seventhStep.setStepTitle(getStepTitleRes());
            seventhStep.setTask(this);
        }
        seventhStep.setImagePath(imagePath);
        return seventhStep;
    }

    /**
     * The count is reapplied on every visit so the reused photo step reflects
     * takeAnotherPhotoCount at the moment it is shown.
     */
    private Step getPhotoStep(int count) {
        if (sixthStep == null) {
            sixthStep = new PsoriasisPhotoSkinTracker("PsoriasisPhotoSkinTracker");
            sixthStep.setStepTitle(getStepTitleRes());
        }
        sixthStep.setTakeAnotherPhotoCount(count);
        return sixthStep;
    }

    /**
     * Single title resource shared by the main-chain steps, so changing it retitles all of them at
     * once.
     */
    private int getStepTitleRes() {
        return R.string.skin_tracker_activity;
    }

    private Step getUseNaturalLightStep() {
        if(tenthStep == null) {
            tenthStep = new UseNaturalLightSkinTracker("UseNaturalLightSkinTracker");
            tenthStep.setStepTitle(R.string.take_photos_of_skin);
        }
        return tenthStep;
    }

    @Override
    public void validateParameters() {

    }

    @Override
    public Step getStepWithIdentifier(String stepIdentifier) {
        return null;
    }

    /**
     * A null step means the flow is starting, so the initial step is returned. Any identifier
     * without a case in the active branch, or a case that breaks out, ends at the final return
     * null.
     */
    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        if (step == null) {
            return getInitialStep();
        } else {
            // The static help flag selects the photo-tips chain: photograph, how-to, natural
            // light, edge of lesion, clear-not-blurred, and back to photograph.
            if(!ViewTaskActivity.skintrackerhelp) {
                switch (step.getIdentifier()) {
                    // Leaving the area choice starts the chosen region with a fresh photo count of
                    // 1.
                    case "PsoriasisAreaStepSkinTracker":
                        // Route to the body-area step matching the first selected area
                        takeAnotherPhotoCount = 1;
                        ArrayList<String> stringList = Util.getPrefs();
                        // Only index 0 is compared, case-insensitively. For example, ["Shoulders,
                        // arms and hands", "Upper body and neck"] leads to the middle-body layout.
                        // A null or empty list, or an unmatched first entry, breaks out and yields
                        // null.
                        if (stringList != null && stringList.size() > 0) {
                            if (stringList.get(0).equalsIgnoreCase("Upper body and neck")) {
                                return getAreaEstimateStep();
                            } else if (stringList.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                                return getMiddleBodyStep();
                            } else if (stringList.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                                return getLowerBodyStep();
                            }
                            if (stringList.get(0).equalsIgnoreCase("I don't have any psoriasis right now")) {
                                return getCompleteStep();
                            }
                        }
                        break;
                    // All three body-region layouts converge on the same photograph step.
                    case "AreaEstimateStepSkinTracker":
                        return getPhotographStep();
                    case "MiddleBodyLayoutSkinTracker":
                        return getPhotographStep();
                    case "LowerBodyLayoutSkinTracker":
                        return getPhotographStep();
                    case "PhotographPsoriasisSkinTracker":
                        return getSideStep();
                    // The photo step receives whatever count is current, 1 after an area choice or
                    // upload, or the value restored from the upload step when navigating back.
                    case "PsoriasisSideSkinTracker":
                        return getPhotoStep(takeAnotherPhotoCount);
                    // Moving on from the preview needs an IMAGE_PATH in its own step result;
                    // without one this case breaks out and returns null.
                    case "PsoriasisPhotoPreviewSkinTracker":
                        StepResult stepResult = result.getStepResult(step.getIdentifier());
                        if (stepResult.getResultForIdentifier("IMAGE_PATH") != null) {
                            return getUploadStep(stepResult.getResultForIdentifier("IMAGE_PATH").toString());
                        }
                        break;
                    // After an upload, a first area of upper body, shoulders/arms or lower body
                    // returns to that layout for more photos. Any other area list ends at the
                    // complete step.
                    case "PsoriasisUploadSkinTracker":
                        // The count is reset before re-entering a region so a new round of photos
                        // starts from 1.
                        takeAnotherPhotoCount = 1;
                        stringList = Util.getPrefs();
                        if (stringList != null && stringList.size() > 0) {
                            if (stringList.get(0).equalsIgnoreCase("Upper body and neck")) {
                                return getAreaEstimateStep();
                            } else if (stringList.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                                return getMiddleBodyStep();
                            } else if (stringList.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                                return getLowerBodyStep();
                            }
                        }
                        // Unlike the area-choice case, a null, empty or unmatched preference list
                        // here lands on the complete step instead of null.
                        return getCompleteStep();
                    case "PsoriasisPhotoSkinTracker":
                        stepResult = result.getStepResult(step.getIdentifier());
                        // The captured path is passed into the preview step; if the photo step
                        // recorded no IMAGE_PATH, the case breaks out and returns null.
                        if (stepResult.getResultForIdentifier("IMAGE_PATH") != null) {
                            return getPhotoPreviewStep(stepResult.getResultForIdentifier("IMAGE_PATH").toString());
                        }
                        break;
                    case "PsoriasisFinalSkinTracker":
                        return getCompleteStep();
                    case "InitialStepSkinTracker":
                        // The current TaskResult is handed to the area step so it can read the
                        // answers gathered so far.
                        return getAreaStep(result);
                }
            } else {
                switch (step.getIdentifier()) {
                    case "EdgeOfLesionSkinTracker":
                        return getClearNotBlurredStep();
                    case "UseNaturalLightSkinTracker":
                        return getEdgeOfLesionStep();
                    case "HowToTakePhotoSkinTracker":
                        return getUseNaturalLightStep();
                    case "PhotographPsoriasisSkinTracker":
                        return getHowToTakePhotoStep();
                    case "ClearNotBlurred":
                        // Clearing the static flag before returning means the next forward move
                        // from the photograph step follows the main chain rather than looping
                        // through the tips again.
                        ViewTaskActivity.skintrackerhelp = false;
                        return getPhotographStep();
                }
            }
        }
        return null;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        // Back navigation ignores the help flag: main-chain and tips-chain identifiers share this
        // one switch, and any identifier not listed returns null.
        switch (step.getIdentifier()) {
            case "PsoriasisUploadSkinTracker":
                // The cast relies on this identifier only ever belonging to the upload step built
                // in getUploadStep.
                PsoriasisSkinTrackerUploadStep uploadStep = (PsoriasisSkinTrackerUploadStep) step;
                takeAnotherPhotoCount = uploadStep.getTakeAnotherPhotoCount();
                // Backing out after the user chose to take another photo skips the preview and
                // reopens the photo step with the count restored from the upload step; otherwise
                // the preview is shown again with the upload's image path, or an empty string if
                // none was recorded.
                if (uploadStep.takeAnother) {
                    return getPhotoStep(takeAnotherPhotoCount);
                } else {
                    StepResult stepResult = result.getStepResult(step.getIdentifier());
                    String path = "";
                    if (stepResult.getResultForIdentifier("IMAGE_PATH") != null) {
                        path = stepResult.getResultForIdentifier("IMAGE_PATH").toString();
                    }
                    return getPhotoPreviewStep(path);
                }
            case "PsoriasisPhotoPreviewSkinTracker":
                return getPhotoStep(takeAnotherPhotoCount);
            case "PsoriasisPhotoSkinTracker":
                return getSideStep();
            case "PsoriasisSideSkinTracker":
                return getPhotographStep();
            case "PhotographPsoriasisSkinTracker":
                // The first saved area again picks the region layout to return to; when no entry
                // matches, the photograph step itself is returned.
                ArrayList<String> stringList = Util.getPrefs();
                if (stringList.get(0).equalsIgnoreCase("Upper body and neck")) {
                    return getAreaEstimateStep();
                } else if (stringList.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                    return getMiddleBodyStep();
                } else if (stringList.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                    return getLowerBodyStep();
                }
                return getPhotographStep();
            // These cases walk the photo-tips chain in reverse, ending at the photograph step from
            // the how-to step.
            case "UseNaturalLightSkinTracker":
                return getHowToTakePhotoStep();
            case "ClearNotBlurred":
                return getEdgeOfLesionStep();
            case "HowToTakePhotoSkinTracker":
                return getPhotographStep();
            case "EdgeOfLesionSkinTracker":
                return getUseNaturalLightStep();
            case "PsoriasisAreaStepSkinTracker":
                return getInitialStep();
            case "PsoriasisCompleteSkinTracker":
                // A recorded MAIN_IDENT step result sends the user back to the area choice;
                // without it, back leads to the upload step with the placeholder path.
                if(result != null && result.getStepResult("MAIN_IDENT") != null) {
                    return getAreaStep(result);
                }
                return getUploadStep("noImagePath");
            // Each body-region layout steps back to the area choice, rebinding the current result.
            case "AreaEstimateStepSkinTracker":
                return getAreaStep(result);
            case "MiddleBodyLayoutSkinTracker":
                return getAreaStep(result);
            case "LowerBodyLayoutSkinTracker":
                return getAreaStep(result);
        }
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Each known identifier maps to a fixed position out of a total of 15, and a null or
        // unknown step reports 0. Positions come from this table rather than visit order: the
        // preview reports 9 although it is shown between the photo step (6) and the upload step
        // (7).
        int current = 0;
        if (step != null) {
            switch (step.getIdentifier()) {
                case "InitialStepSkinTracker":
                    current = 1;
                    break;
                case "PsoriasisAreaStepSkinTracker":
                    current = 2;
                    break;
                case "AreaEstimateStepSkinTracker":
                    current = 3;
                    break;
                case "PhotographPsoriasisSkinTracker":
                    current = 4;
                    break;
                case "PsoriasisSideSkinTracker":
                    current = 5;
                    break;
                case "PsoriasisPhotoSkinTracker":
                    current = 6;
                    break;
                case "PsoriasisUploadSkinTracker":
                    current = 7;
                    break;
                case "PsoriasisCompleteSkinTracker":
                    current = 8;
                    break;
                case "PsoriasisPhotoPreviewSkinTracker":
                    current = 9;
                    break;
                case "HowToTakePhotoSkinTracker":
                    current = 10;
                    break;
                case "UseNaturalLightSkinTracker":
                    current = 11;
                    break;
                case "EdgeOfLesionSkinTracker":
                    current = 12;
                    break;
                case "ClearNotBlurred":
                    current = 13;
                    break;
                case "MiddleBodyLayoutSkinTracker":
                    current = 14;
                    break;
                case "LowerBodyLayoutSkinTracker":
                    current = 15;
                    break;
            }
       }
        return new TaskProgress(current, 15);
    }
}
