package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Final skin-tracker step. It gathers answers from earlier steps into one JSON record and saves it
 * on next.
 */
public class PsoriasisFinalUploadLayoutSkinTracker extends RelativeLayout
        implements StepLayout, View.OnClickListener {

  private StepCallbacks callbacks;

  private StepResult<Object> stepResult;

  private Step step;

  public PsoriasisFinalUploadLayoutSkinTracker(Context context) {
    super(context);
  }


  @Override
  public View getLayout() {
    return this;
  }

  @Override
  public void initialize(Step step, StepResult result) {
    this.step = step;
    if (result == null) {
      stepResult = new StepResult<>(step);
    } else {
      stepResult = result;
    }
    LayoutInflater.from(getContext())
            .inflate(R.layout.layout_skintracker_psoriasis_final_upload, this, true);

    Button nextFinalUpload_btn = findViewById(R.id.next_btn);
    nextFinalUpload_btn.setOnClickListener(this);
  }

  /**
   * Going back saves no result for this step. Returning false leaves back handling to the host.
   */
  @Override
  public boolean isBackEventConsumed() {
    callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
    return false;
  }

  /**
   * Rebuilds the record on every tap. Earlier answers are looked up by step identifier and result
   * key, so those strings must match what the earlier steps store. The context must be a
   * ViewTaskActivity.
   */
  @Override
  public void onClick(View v) {
    if (stepResult == null) {
      stepResult = new StepResult<>(step);
    }

    // On JSONException nothing is saved and the step does not advance.
    try {
    JSONObject obj = new JSONObject();
      JSONArray array = new JSONArray();
      obj.put("deviceType","Android");
      obj.put("bodyPart",((ViewTaskActivity)getContext()).getTaskResult().getStepResult("PsoriasisAreaStepSkinTracker").getResultForIdentifier("bodyPart"));
      obj.put("estimate_percentage",((ViewTaskActivity)getContext()).getTaskResult().getStepResult("AreaEstimateStepSkinTracker").getResultForIdentifier("estimatePercentage"));
      obj.put("lesion_side",((ViewTaskActivity)getContext()).getTaskResult().getStepResult("PsoriasisSideSkinTracker").getResultForIdentifier("lesionSide"));

      JSONArray images_array = new JSONArray();
      JSONObject obj_image = new JSONObject();
      obj_image.put("path",((ViewTaskActivity)getContext()).getTaskResult().getStepResult("PsoriasisUploadSkinTracker").getResultForIdentifier("path"));
      obj_image.put("score","88");
      images_array.put(obj_image);
      obj.put("images",images_array);

      // The single record is wrapped in a one-element array and stored as text, e.g.
      // [{"deviceType":"Android",...}].
      array.put(obj);
      stepResult.setResultForIdentifier("finalSkinTrackerResult", String.valueOf(array));
      // The status flag is saved together with the record.
      stepResult.setResultForIdentifier("uploadstep","success");
      callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }
}
