package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.helper.ActivityOpenHelperModel;

import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Last telehealth step. Done records the task as opened in the shared activity-open map, then
 * advances.
 */
public class AppointmentDoneStepLayout extends RelativeLayout

    implements StepLayout, View.OnClickListener

{

  private StepCallbacks callbacks;
  private Step          step;
  private StepResult    result;
  private Context       context;

  public AppointmentDoneStepLayout(Context context) {
    super(context);
    this.context = context;
  }

  public AppointmentDoneStepLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public AppointmentDoneStepLayout(Context context,
      AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  @Override
  public View getLayout() {
    return this;
  }

  @Override
  public void initialize(Step step, StepResult result) {
    this.step = step;
    // Substitute an empty result so onSaveStep never gets null from this step.
    this.result = result != null ? result : new StepResult<>(step);

    LayoutInflater.from(getContext())
        .inflate(R.layout.layout_appontmentdonestep, this, true);

    Button doneBtn = (Button) findViewById(R.id.doneBtn);
    doneBtn.setOnClickListener(this);

    // Touches are dropped while another window covers this view.
    setFilterTouchesWhenObscured(true);
  }

  @Override
  public boolean isBackEventConsumed() {
    // Back also moves forward, saving the same result. Returning false leaves the event
    // unconsumed.
    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    return false;
  }

  @Override
  public void onClick(View v) {

    // A known task keeps its isMultiple flag and only gets marked opened. An unknown task is added
    // with isMultiple false.
    Map<String, ActivityOpenHelperModel> map = MainApp.appComponents.getResourceManager()
        .getActivityHelpers();
    if (map.get(((AppointmentDoneStep) step).getTaskId()) != null) {
      map.put(((AppointmentDoneStep) step).getTaskId(),
          new ActivityOpenHelperModel(true,
              map.get(((AppointmentDoneStep) step).getTaskId())
                  .isMultiple()));
    } else {
      map.put(((AppointmentDoneStep) step).getTaskId(),
          new ActivityOpenHelperModel(true, false));
    }
    // Advance only after the map entry is written.
    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);

  }

  @Override
  public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }
}
