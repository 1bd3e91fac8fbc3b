/*
 * Shows the chosen in-person visit date and time and, when the participant taps done, sends a
 * confirmation request built from the step's slot data, the study configuration and the current
 * task schedule. A new appointment goes through confirmAppointment; any other appointment type
 * goes through confirmAppointmentById, which on success first clears the local records of the old
 * appointment id. Either success path stores the returned appointment locally, refreshes its
 * reminders and advances the task with a TRUE result. A reply without an appointment id shows an
 * already-booked alert and leaves the step in place. The change-time link and the back key both
 * return to the previous step, with TRUE and FALSE results respectively.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody;
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.data.db.entity.TelehealthAppointment;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.Util;

import java.util.Date;
import java.util.Map;

import app.study3.StudyDataProvider;

import app.network.ApiCallback;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.FormatHelper;

/**
 * Only context and task are set by the constructors; the other fields are filled in initialize or
 * setCallbacks. Every navigation path calls callbacks without a null check, so setCallbacks must
 * run before any click, back event or network reply.
 */
public class InPersonConfirmAppointmentStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {
    private TeleHealthRepository telehealthRepository;
    private StudyDataProvider studyConfig;
    /**
     * Copied from the step in initialize and sent unchanged as the request's visit type, while
     * saveAppointment stores the fixed text "In-person" locally instead.
     */
    private String visitType;
    private Context context;
    private TeleHealthTask task;
    private Step step;
    private InPersonConfirmAppointmentStep appointmentStep;
    /**
     * Replaced with a fresh StepResult before each navigation, so each onSaveStep call carries
     * only the single Boolean set just before it.
     */
    private StepResult stepResult;
    private StepCallbacks callbacks;

    /**
     * Each constructor casts the Context to ViewTaskActivity and its task to TeleHealthTask, so
     * this layout can only be hosted by such an activity; any other host throws
     * ClassCastException.
     */
    public InPersonConfirmAppointmentStepLayout(Context context) {
        super(context);
        this.context = context;
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public InPersonConfirmAppointmentStepLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public InPersonConfirmAppointmentStepLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    private void showAlert(String str) {
        Util.showAlertDialog(getContext(), str);
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Removes the local records kept under this appointment id: its reminder alerts, its stored
     * appointment row and its visit contact details. The reschedule success path calls it with the
     * old id before the new appointment is saved.
     */
    public void clearAppointment(String str) {
        MainApp.appComponents.getReminderNotifier(context).cancelAlertsByAppointmentId(str);
        MainApp.appComponents.getTelehealthAppointmentHelper(context).deleteByAppointmentId(str);
        MainApp.appComponents.getVisitContactDetailsHelper(context).deleteByAppointmentId(str);
    }

    /**
     * Copies the server's reply field by field into a new TelehealthAppointment, inserts it, then
     * asks the reminder notifier to update alerts for it, keyed also by the current task
     * schedule's taskId.
     */
    public void saveAppointment(ConfirmAppointmentResponseBody confirmAppointmentResponseBody) {
        TelehealthAppointment telehealthAppointment = new TelehealthAppointment();
        telehealthAppointment.appointmentId = confirmAppointmentResponseBody.appointmentId;
        telehealthAppointment.visitId = confirmAppointmentResponseBody.visitId;
        telehealthAppointment.taskInstanceUUID = confirmAppointmentResponseBody.taskInstanceUUID;
        telehealthAppointment.studyId = confirmAppointmentResponseBody.studyId;
        telehealthAppointment.startTime = confirmAppointmentResponseBody.startTime;
        telehealthAppointment.siteId = confirmAppointmentResponseBody.siteId;
        telehealthAppointment.appointmentDate = confirmAppointmentResponseBody.appointmentDate;
        telehealthAppointment.type = confirmAppointmentResponseBody.type;
        telehealthAppointment.status = confirmAppointmentResponseBody.status;
        // The local visit type is fixed here rather than taken from the reply or from the
        // visitType field.
        telehealthAppointment.visitType = "In-person";
        MainApp.appComponents.getTelehealthAppointmentHelper(context).insert(telehealthAppointment);
        MainApp.appComponents.getReminderNotifier(getContext()).updateAppointmentAlerts(telehealthAppointment, this.task.getTaskSchedule().taskId);
    }

    @Override
    public void initialize(Step step, StepResult stepResult) {
        this.step = step;
        InPersonConfirmAppointmentStep inPersonConfirmAppointmentStep = (InPersonConfirmAppointmentStep) step;
        this.appointmentStep = inPersonConfirmAppointmentStep;
        this.visitType = inPersonConfirmAppointmentStep.getVisitType();
        // The field is null on the first call, so a fresh result is made; a later call keeps the
        // existing one.
        if (this.stepResult == null) {
            this.stepResult = new StepResult(step);
        }
        this.telehealthRepository = MainApp.repositoryProvider.getTaskRepo();
        this.studyConfig = MainApp.storageComponents.getApiClient();
        // Inflating with attachToRoot true adds the confirmation layout as a child of this view
        // and returns this view, so the findViewById calls below search the inflated children.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_visit_confirmation, this, true);
        Button button = (Button) inflate.findViewById(R.id.btn_visit_done);
        TextView textView = (TextView) inflate.findViewById(R.id.txt_visit_date_time);
        // One start instant feeds both the localized date and time; the text becomes the date, a
        // line break, then for example "at 10:30", with the word "at" taken from localized strings
        // only once the language is confirmed.
        long startTimeMillis = this.appointmentStep.getStartTimeMillis();
        String localizationDate = Util.localizationDate(new Date(startTimeMillis), "telehealth_confirm_appointment");
        String localizationTime = Util.localizationTime(new Date(startTimeMillis));
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            Sydalio.setText(textView, localizationDate + "\n" + Sydalio.getString("LABEL_AT", "at") + " " + localizationTime);
        } else {
            Sydalio.setText(textView, localizationDate + "\nat " + localizationTime);
        }
        button.setOnClickListener(this);
        ((TextView) inflate.findViewById(R.id.textChangeAppoinmentTime)).setOnClickListener(this);
        // Android drops touches delivered while another visible window covers this view, so the
        // done button and link cannot be tapped through an overlay.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back returns to the previous step with a FALSE result and returns true to report the key
        // as consumed.
        this.stepResult = new StepResult(this.step);
        this.stepResult.setResult(Boolean.FALSE);
        this.callbacks.onSaveStep(StepCallbacks.ACTION_PREV, this.step, this.stepResult);
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the done button and the change-time link are handled; clicks from any other view
        // have no effect.
        if (id != R.id.btn_visit_done) {
            if (id == R.id.textChangeAppoinmentTime) {
                // The change-time link goes back with TRUE, which differs from the back key's
                // FALSE for whatever reads this step's result.
                this.stepResult = new StepResult(this.step);
                this.stepResult.setResult(Boolean.TRUE);
                this.callbacks.onSaveStep(StepCallbacks.ACTION_PREV, this.step, this.stepResult);
            }
        } else {
            // Declared final because the new-appointment success callback reads its visit id after
            // the request completes.
            final ConfirmAppointmentRequestBody confirmAppointmentRequestBody = new ConfirmAppointmentRequestBody();
            confirmAppointmentRequestBody.setAppointmentDate(this.appointmentStep.getAppointmentDate());
            confirmAppointmentRequestBody.setEndTime(this.appointmentStep.getEndTime());
            confirmAppointmentRequestBody.setParticipantId(this.studyConfig.getParticipantId());
            confirmAppointmentRequestBody.setPiAvailabilityId(this.appointmentStep.getPiAvailabilityId());
            confirmAppointmentRequestBody.setPiAvailabilitySlot(this.appointmentStep.getPiAvailabilitySlot());
            confirmAppointmentRequestBody.setSiteId(this.studyConfig.getSiteId());
            confirmAppointmentRequestBody.setStartTime(this.appointmentStep.getStartTime());
            confirmAppointmentRequestBody.setStudyId(this.studyConfig.getStudyId());
            confirmAppointmentRequestBody.setType("Scheduled");
            // The visit id sent is the task schedule's taskId, which the new-appointment success
            // path also uses as the key into the activity helper map.
            confirmAppointmentRequestBody.setVisitId(this.task.getTaskSchedule().taskId);
            // The booking moment is recorded three ways at the time of the tap: local ISO date,
            // UTC time and the device's time-zone offset.
            confirmAppointmentRequestBody.setAppointementTimeLocal(MainApp.appComponents.getResourceManager().getCurrentIsoDate());
            confirmAppointmentRequestBody.setAppointementTimeUtc(FormatHelper.getUTCTime(new Date()));
            confirmAppointmentRequestBody.setAppointementTimeOffset(MainApp.appComponents.getResourceManager().getTimeZoneOffset());
            // Initial scheduling mode; the block below sets it again to the same value or, when
            // that value is null, derives it from the task instance UUID.
            confirmAppointmentRequestBody.setActivitySchedulingMode(MainApp.storageComponents.getApiClient().getStudyVersionId());

            // The translated display title is sent only once the language is confirmed, the same
            // check that chooses the date text in initialize.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                confirmAppointmentRequestBody.setVisitName(this.task.getTaskSchedule().displayTaskTitle);
            } else {
                confirmAppointmentRequestBody.setVisitName(this.task.getTaskSchedule().taskTitle);
            }
            confirmAppointmentRequestBody.setTaskInstanceUUID(this.task.getTaskSchedule().taskInstanceUUID);
            confirmAppointmentRequestBody.setPiId(this.appointmentStep.getPiId());
            confirmAppointmentRequestBody.setVisitType(this.visitType);
            confirmAppointmentRequestBody.setDeviceId(MainApp.storageComponents.getApiClient().getDeviceId());
            confirmAppointmentRequestBody.setStudyVersionId(MainApp.storageComponents.getApiClient().getStudyVersion());
            // Id and status go out as empty strings; the stored status later comes from the
            // server's reply.
            confirmAppointmentRequestBody.setId("");
            confirmAppointmentRequestBody.setStatus("");

            // Without a configured mode, derive it from the task instance UUID
            if (MainApp.storageComponents.getApiClient().getStudyVersionId() != null) {
                confirmAppointmentRequestBody.setActivitySchedulingMode(MainApp.storageComponents.getApiClient().getStudyVersionId());
            } else {
                // Order matters because these are substring tests and the first match wins: a UUID
                // containing "dynamicOnly" also contains "dynamic", so testing "dynamic" first
                // would send "dynamic" instead of "dynamicOnly". Likewise a UUID containing both
                // "schedule" and "on_demand" sends "schedule", and one matching none sends "both".
                if (task.getTaskSchedule().taskInstanceUUID.contains("schedule")) {
                    confirmAppointmentRequestBody.setActivitySchedulingMode("schedule");
                } else if (task.getTaskSchedule().taskInstanceUUID.contains("on_demand")) {
                    confirmAppointmentRequestBody.setActivitySchedulingMode("onDemand");
                } else if (task.getTaskSchedule().taskInstanceUUID.contains("dynamicOnly")) {
                    confirmAppointmentRequestBody.setActivitySchedulingMode("dynamicOnly");
                } else if (task.getTaskSchedule().taskInstanceUUID.contains("dynamic")) {
                    confirmAppointmentRequestBody.setActivitySchedulingMode("dynamic");
                } else {
                    confirmAppointmentRequestBody.setActivitySchedulingMode("both");
                }
            }

            // The progress dialog is not cancelable; every branch of both callbacks below hides
            // it, including the already-booked branch.
            Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
            // Only NEW_APPOINTMENT creates a booking; every other type is sent as a change to the
            // existing appointment identified by the step's appointment id.
            if (this.appointmentStep.getAppointmentType() == TeleHealthAppointmentType.NEW_APPOINTMENT) {
                this.telehealthRepository.confirmAppointment(this.appointmentStep.getRequestId(), confirmAppointmentRequestBody, new ApiCallback<ConfirmAppointmentResponseBody>() {
                    @Override
                    public void onFailure(CharSequence charSequence) {
                        Util.hideProgressDialog();
                        InPersonConfirmAppointmentStepLayout.this.showAlert(String.valueOf(charSequence));
                    }

                    @Override
                    public void onSuccess(ConfirmAppointmentResponseBody confirmAppointmentResponseBody) {
                        // A null reply or a reply without an appointment id shows the
                        // already-booked slot alert; nothing is saved and the step does not
                        // advance.
                        if (confirmAppointmentResponseBody == null || confirmAppointmentResponseBody.appointmentId == null) {
                            Util.hideProgressDialog();
                            Util.showAlertDialog(context, Sydalio.getString(context, R.string.already_booked_slot_alert_message));
                            return;
                        }
                        InPersonConfirmAppointmentStepLayout.this.saveAppointment(confirmAppointmentResponseBody);
                        InPersonConfirmAppointmentStepLayout inPersonConfirmAppointmentStepLayout = InPersonConfirmAppointmentStepLayout.this;
                        inPersonConfirmAppointmentStepLayout.stepResult = new StepResult(inPersonConfirmAppointmentStepLayout.step);
                        InPersonConfirmAppointmentStepLayout.this.stepResult.setResult(Boolean.TRUE);
                        // The helper map is keyed by visit id. An existing entry is replaced by
                        // one whose first flag is true and whose isMultiple value is carried over;
                        // a missing entry gets true and false.
                        Map<String, ActivityOpenHelperModel> activityOpenHelperModelMap = MainApp.appComponents.getResourceManager().getActivityHelpers();

                        if (null != activityOpenHelperModelMap.get(confirmAppointmentRequestBody.getVisitId())) {
                            activityOpenHelperModelMap.put(confirmAppointmentRequestBody.getVisitId(), new ActivityOpenHelperModel(true, activityOpenHelperModelMap.get(confirmAppointmentRequestBody.getVisitId()).isMultiple()));
                        } else {
                            activityOpenHelperModelMap.put(confirmAppointmentRequestBody.getVisitId(), new ActivityOpenHelperModel(true, false));
                        }
                        // Advances with the TRUE result created above, then hides the progress
                        // dialog.
                        InPersonConfirmAppointmentStepLayout.this.callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, InPersonConfirmAppointmentStepLayout.this.step, InPersonConfirmAppointmentStepLayout.this.stepResult);
                        Util.hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable th) {
                        Util.hideProgressDialog();
                        InPersonConfirmAppointmentStepLayout.this.showAlert(th.getMessage());
                    }
                });
                return;
            }
            // Rescheduling path: both the step's request id and the existing appointment id are
            // sent along with the same body.
            this.telehealthRepository.confirmAppointmentById(this.appointmentStep.getRequestId(), this.appointmentStep.getAppointmentId(), confirmAppointmentRequestBody, new ApiCallback<ConfirmAppointmentResponseBody>() {
                @Override
                public void onFailure(CharSequence charSequence) {
                    Util.hideProgressDialog();
                    InPersonConfirmAppointmentStepLayout.this.showAlert(String.valueOf(charSequence));
                }

                @Override
                public void onSuccess(ConfirmAppointmentResponseBody confirmAppointmentResponseBody) {
                    if (confirmAppointmentResponseBody == null || confirmAppointmentResponseBody.appointmentId == null) {
                        Util.hideProgressDialog();
                        Util.showAlertDialog(context, Sydalio.getString(context, R.string.already_booked_slot_alert_message));
                        return;
                    }
                    InPersonConfirmAppointmentStepLayout inPersonConfirmAppointmentStepLayout = InPersonConfirmAppointmentStepLayout.this;
                    // The old appointment's alerts and rows are removed before the reply is saved,
                    // so only the new appointment remains locally when the step advances. Unlike
                    // the new-appointment path, the activity helper map is not updated here.
                    inPersonConfirmAppointmentStepLayout.clearAppointment(inPersonConfirmAppointmentStepLayout.appointmentStep.getAppointmentId());
                    InPersonConfirmAppointmentStepLayout.this.saveAppointment(confirmAppointmentResponseBody);
                    InPersonConfirmAppointmentStepLayout inPersonConfirmAppointmentStepLayout2 = InPersonConfirmAppointmentStepLayout.this;
                    inPersonConfirmAppointmentStepLayout2.stepResult = new StepResult(inPersonConfirmAppointmentStepLayout2.step);
                    InPersonConfirmAppointmentStepLayout.this.stepResult.setResult(Boolean.TRUE);
                    InPersonConfirmAppointmentStepLayout.this.callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, InPersonConfirmAppointmentStepLayout.this.step, InPersonConfirmAppointmentStepLayout.this.stepResult);
                    Util.hideProgressDialog();
                }

                @Override
                public void onError(Throwable th) {
                    Util.hideProgressDialog();
                    InPersonConfirmAppointmentStepLayout.this.showAlert(th.getMessage());
                }
            });
        }
    }

    /**
     * Must be called before any user interaction, since onClick, isBackEventConsumed and every
     * callback use this field directly.
     */
    @Override
    public void setCallbacks(StepCallbacks stepCallbacks) {
        this.callbacks = stepCallbacks;
    }
}
