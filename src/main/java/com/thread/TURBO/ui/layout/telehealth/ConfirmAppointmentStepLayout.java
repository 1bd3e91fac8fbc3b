/*
 * Shows the slot chosen in an appointment step and, on confirmation, books it through
 * TeleHealthRepository. Each constructor pulls the TeleHealthTask from the hosting
 * ViewTaskActivity, so the context must be one. initialize stores the step, shows its start time
 * and looks up the repository and study data that onClick needs. Confirming builds a
 * ConfirmAppointmentRequestBody from the step, the study data and the task schedule, then sends
 * it. A response carrying an appointment id is saved locally with its alerts, and the flow
 * advances. A response without one shows a dialog that leads back, and transport errors show a
 * plain alert.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody;
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.data.db.entity.TelehealthAppointment;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.Util;

import java.util.Date;

import app.network.ApiCallback;
import app.study3.StudyDataProvider;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.FormatHelper;

public class ConfirmAppointmentStepLayout

    extends RelativeLayout

    implements StepLayout, View.OnClickListener

{

  private StepCallbacks                callbacks;
  private ConfirmAppointmentStep       step;
  private StepResult                   result;
  private TeleHealthTask               task;
  private Context                      context;
  private TeleHealthRepository         repository;
  private StudyDataProvider            studyInfo;
  private AlertDialog                  dialog;
  private String                       visitType;

  public ConfirmAppointmentStepLayout(Context context) {
    super(context);
    this.context = context;
    task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
  }

  public ConfirmAppointmentStepLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
  }

  public ConfirmAppointmentStepLayout(Context context,
      AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
  }

  private void showAlert(String message) {
    Util.showAlertDialog(this.getContext(), message);
  }

  /**
   * Removes every local copy of one appointment by id: its alerts, the appointment table and the
   * visit contact table.
   */
  public void clearAppointment(String appointmentId) {
    MainApp.appComponents.getReminderNotifier(context).cancelAlertsByAppointmentId(appointmentId);
    MainApp.appComponents.getTelehealthAppointmentHelper(context).deleteByAppointmentId(appointmentId);
    MainApp.appComponents.getVisitContactDetailsHelper(context).deleteByAppointmentId(appointmentId);

  }

  @Override
  public View getLayout() {
    return this;
  }

  /**
   * Copies the response into a new TelehealthAppointment and sets visitType to "Telehealth"
   * whatever visit type was sent. It inserts the record, then rebuilds its reminder alerts keyed
   * by the task schedule's taskId.
   */
  public void saveAppointment(final ConfirmAppointmentResponseBody responseBody) {
    TelehealthAppointment appointment = new TelehealthAppointment();
    appointment.appointmentId = responseBody.appointmentId;
    appointment.visitId = responseBody.visitId;
    appointment.taskInstanceUUID = responseBody.taskInstanceUUID;
    appointment.studyId = responseBody.studyId;
    appointment.startTime = responseBody.startTime;
    appointment.siteId = responseBody.siteId;
    appointment.appointmentDate = responseBody.appointmentDate;
    appointment.type = responseBody.type;
    appointment.status = responseBody.status;
    appointment.visitType = "Telehealth";
    MainApp.appComponents.getTelehealthAppointmentHelper(context).insert(appointment);
    MainApp.appComponents.getReminderNotifier(getContext())
        .updateAppointmentAlerts(appointment, task.getTaskSchedule().taskId);
  }

  /**
   * Builds a dialog that cannot be cancelled, so OK is the only way out. OK dismisses it through
   * the dialog field and saves with ACTION_PREV, returning to the previous step. Each call
   * overwrites the dialog field.
   */
  public void showErrorDialog(Context cont, final String errorString) {

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
        cont);
    Sydalio.setMessage(dialogBuilder, errorString);
    Sydalio.setPositiveButton(dialogBuilder,
        Sydalio.getString(cont, R.string.label_ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ConfirmAppointmentStepLayout.this.dialog.dismiss();
            callbacks.onSaveStep(StepCallbacks.ACTION_PREV,
                step, result);
          }
        });
    dialog = dialogBuilder.create();
    dialog.setCancelable(false);
    dialog.show();
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void initialize(Step step, StepResult result) {

    this.step = (ConfirmAppointmentStep) step;
    // A null result becomes an empty StepResult, so advancing after a successful booking passes a
    // non-null result.
    this.result = result != null ? result : new StepResult<>(step);
    // Cached here because onClick puts it in the request body.
    this.visitType = this.step.getVisitType();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View rootView = inflater.inflate(R.layout.layout_confirmstep,
        this,
        true);

    TextView textView = (TextView) rootView.findViewById(R.id.timeTV);
    // Date and time are formatted separately from the start millis and joined on two lines as
    // "<date>", newline, "at <time>".
    Date date = new Date(this.step.getStartTimeMillis());
    String startDate = Util.localizationDate(date,
        "telehealth_confirm_appointment");
    String startTime = Util.localizationTime(date);
    // The localized word for "at" is used only after the language is confirmed; before that the
    // literal "at" is shown.
    String pre = LanguageConfirmationActivity.isLanguageConfirmed() ? Sydalio.getString("LABEL_AT", "at") : "at";

    Sydalio.setText(textView, startDate + "\n" + pre + " " + startTime);

    Button btn = (Button) findViewById(R.id.confirmBtn);
    TextView changeTimeTV = (TextView) findViewById(R.id.chanageTimeTV);

    changeTimeTV.setOnClickListener(this);
    btn.setOnClickListener(this);

    // Both fields are set only here, so a confirm click depends on initialize having run.
    repository = MainApp.repositoryProvider.getTaskRepo();
    studyInfo = MainApp.storageComponents.getApiClient();

    setFilterTouchesWhenObscured(true);
  }

  @Override
  public boolean isBackEventConsumed() {
    // Back and the change-time link both return to the previous step with a null result.
    callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
    return false;
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
    case R.id.chanageTimeTV:
      callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
      break;
    case R.id.confirmBtn:

      ConfirmAppointmentRequestBody body = new ConfirmAppointmentRequestBody();

      body.setAppointmentDate(step.getAppointmentDate());
      body.setEndTime(step.getEndTime());
      body.setParticipantId(studyInfo.getParticipantId());
      body.setPiAvailabilityId(step.getPiAvailabilityId());
      body.setPiAvailabilitySlot(step.getPiAvailabilitySlot());
      body.setSiteId(studyInfo.getSiteId());
      body.setStartTime(step.getStartTime());
      body.setStudyId(studyInfo.getStudyId());
      body.setType("Scheduled");
      body.setVisitType(visitType);
      // The visit id is the task schedule's taskId, the same key saveAppointment uses for alerts.
      body.setVisitId(task.getTaskSchedule().taskId);
      // The booking moment is sent three ways: the resource manager's local ISO date, UTC from the
      // current Date, and the device time zone offset.
      body.setAppointementTimeLocal(MainApp.appComponents.getResourceManager()
          .getCurrentIsoDate());
      body.setAppointementTimeUtc(FormatHelper.getUTCTime(new Date()));
      body.setAppointementTimeOffset(MainApp.appComponents.getResourceManager()
          .getTimeZoneOffset());
      // The display title is sent only after the language is confirmed; otherwise the plain task
      // title is used.
      if (LanguageConfirmationActivity.isLanguageConfirmed()) {
        body.setVisitName(task.getTaskSchedule().displayTaskTitle);
      } else {
        body.setVisitName(task.getTaskSchedule().taskTitle);
      }
      body.setTaskInstanceUUID(task.getTaskSchedule().taskInstanceUUID);
      body.setPiId(step.getPiId());
      body.setId("");
      body.setStatus("");

      body.setDeviceId(MainApp.storageComponents.getApiClient()
          .getDeviceId());
      body.setStudyVersionId(MainApp.storageComponents.getApiClient().getStudyVersion());

      // Fall back to the mode encoded in the task instance UUID when none is stored
      if (MainApp.storageComponents.getApiClient().getStudyVersionId()!=null){
        body.setActivitySchedulingMode(MainApp.storageComponents.getApiClient().getStudyVersionId());
      }else {

        // Checks run in order and the first match wins. An id containing both "schedule" and
        // "dynamic" maps to "schedule". "dynamicOnly" is tested before the broader "dynamic", so
        // it keeps its own mode. "on_demand" is sent as "onDemand", and an id with none of these
        // markers gets "both".
        if (task.getTaskSchedule().taskInstanceUUID.contains("schedule")) {
          body.setActivitySchedulingMode("schedule");
        } else if (task.getTaskSchedule().taskInstanceUUID.contains("on_demand")) {
          body.setActivitySchedulingMode("onDemand");
        } else if (task.getTaskSchedule().taskInstanceUUID.contains("dynamicOnly")) {
          body.setActivitySchedulingMode("dynamicOnly");
        } else if (task.getTaskSchedule().taskInstanceUUID.contains("dynamic")) {
          body.setActivitySchedulingMode("dynamic");
        } else {
          body.setActivitySchedulingMode("both");
        }

      }

      // The progress dialog is hidden in every callback branch below, including failures and
      // errors.
      Util.showProgressDialog(this.getContext(),
          Sydalio.getString(getResources(), R.string.progress_message),
          false);
      // New appointments are booked against the schedule id alone. Any other appointment type is
      // booked through confirmAppointmentById with the step's existing appointment id.
      if (step.getAppointmentType() == TeleHealthAppointmentType.NEW_APPOINTMENT) {
        repository.confirmAppointment(step.getScheduleId(),
            body,
            new ApiCallback<ConfirmAppointmentResponseBody>() {
              @Override
              public void onSuccess(ConfirmAppointmentResponseBody response) {

                // A missing response or appointment id is treated as a slot already taken. The
                // user gets the already-booked dialog, whose OK goes back.
                if (response != null
                    && response.appointmentId != null) {
                  saveAppointment(response);
                  callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,
                      step,
                      result);
                  Util.hideProgressDialog();
                } else {

                  Util.hideProgressDialog();
                  showErrorDialog(context,
                      Sydalio.getString(context,
                          R.string.already_booked_slot_alert_message));

                }

              }

              @Override
              public void onFailure(CharSequence errorMessage) {
                // Failures keep the user on this step with the message shown, so the confirm
                // button can be pressed again.
                Util.hideProgressDialog();
                showAlert(String.valueOf(errorMessage));
              }

              @Override
              public void onError(Throwable e) {
                Util.hideProgressDialog();
                showAlert(e.getMessage());
              }
            });
      } else {
        repository.confirmAppointmentById(step.getScheduleId(),
            step.getAppointmentId(),
            body,
            new ApiCallback<ConfirmAppointmentResponseBody>() {
              @Override
              public void onSuccess(ConfirmAppointmentResponseBody response) {

                if (response != null
                    && response.appointmentId != null) {
                  // The old appointment's alerts and local rows are removed by its id before the
                  // new response is stored. This way the rebooking replaces the old local copy
                  // rather than adding a second one.
                  clearAppointment(step.getAppointmentId());
                  saveAppointment(response);
                  callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,
                      step,
                      result);
                  Util.hideProgressDialog();
                } else {

                  Util.hideProgressDialog();
                  showErrorDialog(context,
                      Sydalio.getString(context,
                          R.string.already_booked_slot_alert_message));

                }

              }

              @Override
              public void onFailure(CharSequence errorMessage) {
                Util.hideProgressDialog();
                showAlert(String.valueOf(errorMessage));
              }

              @Override
              public void onError(Throwable e) {
                Util.hideProgressDialog();
                showAlert(e.getMessage());
              }
            });
      }

      break;

    }
  }

  @Override
  public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }
}
