package com.thread.TURBO.ui.layout.skintracker;

import com.thread.TURBO.task.PsoriasisSkinTrackerTask;

import org.talberia.backbone.step.Step;

/**
 * State kept across visits of the upload screen: the photo path, the previous area, the retake
 * counter, and whether the user asked to retake.
 */
public class PsoriasisSkinTrackerUploadStep extends Step {
    String imagePath;
    PsoriasisSkinTrackerTask psoriasisSkinTrackerTask;
    /**
     * Starts at 1 with previousSection empty, so the first comparison against a real area resets
     * the counter.
     */
    int takeAnotherPhotoCount = 1;
    String previousSection = "";
    public boolean takeAnother = false;

    public PsoriasisSkinTrackerUploadStep(String identifier) {
        super(identifier);
    }

    public String getPreviousSection() {
        return previousSection;
    }

    public PsoriasisSkinTrackerTask getTask() {
        return psoriasisSkinTrackerTask;
    }

    public int getTakeAnotherPhotoCount() {
        return takeAnotherPhotoCount;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPreviousSection(String previousSection) {
        this.previousSection = previousSection;
    }

    public void setTask(PsoriasisSkinTrackerTask task) {
        this.psoriasisSkinTrackerTask = task;
    }

    public void setTakeAnotherPhotoCount(int takeAnotherPhotoCount) {
        this.takeAnotherPhotoCount = takeAnotherPhotoCount;
    }

    @Override
    public Class getStepLayoutClass() {
        return PsoriasisSkinTrackerUploadLayout.class;
    }
}
