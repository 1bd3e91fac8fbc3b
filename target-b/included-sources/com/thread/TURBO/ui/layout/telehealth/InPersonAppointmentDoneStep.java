package com.thread.TURBO.ui.layout.telehealth;

import org.talberia.backbone.step.Step;

/**
 * In-person counterpart of the done step.
 */
public class InPersonAppointmentDoneStep extends Step {

  /**
   * Key into the activity-open map. There is no getter; the layout reads this field directly.
   */
  String taskId;

  public InPersonAppointmentDoneStep(String identifier) {
    super(identifier);
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  @Override
  public Class getStepLayoutClass() {
    return InPersonAppointmentDoneStepLayout.class;
  }
}
