package com.thread.TURBO.ui.layout.telehealth;

import org.talberia.backbone.step.Step;

/**
 * Step that ends a telehealth booking. The taskId it carries keys the activity-open map when the
 * user taps done.
 */
public class AppointmentDoneStep extends Step {

  String taskId;

  public AppointmentDoneStep(String identifier) {
    super(identifier);
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  @Override
  public Class getStepLayoutClass() {
    return AppointmentDoneStepLayout.class;
  }
}
