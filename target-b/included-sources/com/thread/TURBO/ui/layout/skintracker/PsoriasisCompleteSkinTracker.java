package com.thread.TURBO.ui.layout.skintracker;

import org.talberia.backbone.step.Step;

/**
 * Step whose screen is PsoriasisCompleteLayoutSkinTracker. The framework creates that class for
 * it.
 */
public class PsoriasisCompleteSkinTracker extends Step {

  public PsoriasisCompleteSkinTracker(String identifier) {
    super(identifier);
  }

  @Override
  public Class getStepLayoutClass() {
    return PsoriasisCompleteLayoutSkinTracker.class;
  }
}
