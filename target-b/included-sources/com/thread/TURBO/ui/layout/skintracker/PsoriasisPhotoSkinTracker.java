package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.QuestionStep;

/**
 * Question step that carries the take-another-photo count. The layout uses that count as the final
 * number in the photo's file name.
 */
public class PsoriasisPhotoSkinTracker extends QuestionStep {

    /**
     * Stays 0 until setTakeAnotherPhotoCount is called.
     */
    int takeAnotherPhotoCount;
  public PsoriasisPhotoSkinTracker(String identifier) {
    super(identifier);
  }

  public int getTakeAnotherPhotoCount() {
    return takeAnotherPhotoCount;
  }

  @Override
  public Class getStepLayoutClass() {
    return PsoriasisPhotoLayoutSkinTracker.class;
  }

  public void setTakeAnotherPhotoCount(int takeAnotherPhotoCount) {
    this.takeAnotherPhotoCount = takeAnotherPhotoCount;
  }
}
