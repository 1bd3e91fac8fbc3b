package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Step layout shown when the psoriasis skin-tracker flow completes. Its only control is the next
 * button.
 */
public class PsoriasisCompleteLayoutSkinTracker extends RelativeLayout
        implements StepLayout, View.OnClickListener {

  private StepCallbacks callbacks;

  private StepResult<Object> stepResult;

  private Step step;

  public PsoriasisCompleteLayoutSkinTracker(Context context) {
    super(context);
  }


  @Override
  public View getLayout() {
    return this;
  }

  /**
   * Reuses the result passed in when the step is revisited. Otherwise it starts a fresh result
   * tied to this step.
   */
  @Override
  public void initialize(Step step, StepResult result) {
    this.step = step;
    if (result == null) {
      stepResult = new StepResult<>(step);
    } else {
      stepResult = result;
    }
    LayoutInflater.from(getContext())
            .inflate(R.layout.layout_skintracker_psoriasis_complete, this, true);

    Button nextFinalQuestions_btn = findViewById(R.id.next_btnfinal);
    nextFinalQuestions_btn.setOnClickListener(this);
  }

  /**
   * Saves the current result before going back. Returns false so the host still handles the back
   * press.
   */
  @Override
  public boolean isBackEventConsumed() {
    callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
    return false;
  }

  /**
   * Advances with a null result, so this step records no answer.
   */
  @Override
  public void onClick(View v) {
    callbacks.onSaveStep(
            StepCallbacks.ACTION_NEXT,
            step,
            null);
  }

  @Override
  public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }
}
