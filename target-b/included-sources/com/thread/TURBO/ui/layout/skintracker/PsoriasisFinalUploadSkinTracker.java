package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Step built without an identifier argument. Its screen is PsoriasisFinalUploadLayoutSkinTracker.
 */
public class PsoriasisFinalUploadSkinTracker extends Step {

  public PsoriasisFinalUploadSkinTracker() {
  }

  @Override
  public Class getStepLayoutClass() {
      return PsoriasisFinalUploadLayoutSkinTracker.class;
  }
}
