/*
 * Fetches the data the following telehealth scheduling steps need while a loading layout is shown,
 * then advances the task. It requests the available slots for the task's day window and stores
 * them in the shared resource manager; for an in-person visit it also fetches and stores the site
 * address before advancing. A failed slot request returns to the previous step with a toast, a
 * failed address request only shows a toast, and an error shows a non-cancelable alert whose OK
 * button returns to the previous step.
 */
package com.thread.TURBO.ui.layout.telehealth;

import applogger.AppLogger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.task.TeleHealthTask;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.network.ApiCallback;

import org.joda.time.DateTime;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class LoadingStepLayout extends RelativeLayout implements StepLayout {

    private Step step;
    private StepResult stepResult;
    private StepCallbacks callbacks;
    private TeleHealthRepository telehealthRepository;
    private Context context;
    private TeleHealthTask task;

    /**
     * Each constructor casts the Context to ViewTaskActivity and its task to TeleHealthTask, so
     * the hosting activity must be of that kind.
     */
    public LoadingStepLayout(Context context) {
        super(context);
        this.context = context;
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public LoadingStepLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public LoadingStepLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    /**
     * Runs only after slots are stored for an in-person visit; on success the address is stored
     * and the task advances. On failure the toast is the only effect, so the loading layout stays
     * until the user goes back.
     */
    private void getVisitAddress() {
        telehealthRepository.getInpersonSiteAddress(new ApiCallback<InpersonSiteAddress>() {
            @Override
            public void onFailure(CharSequence response) {
                Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(InpersonSiteAddress address) {
                MainApp.appComponents.getResourceManager().setSiteAddress(address);
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.errorClass(getClass(), "Throwable message");
                showAlert(e.getMessage());
            }
        });
    }

    /**
     * Goes back with a null result once the error alert is dismissed, so no result is recorded for
     * this step.
     */
    private void onErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
    }

    @Override
    public View getLayout() {
        return this;
    }

    public void loadAvailableSlots() {
        DateTime dateTime = MainApp.appComponents.getResourceManager().getStartOfStartDay();
        // The window runs from scheduleDay to one day before endDay, counted from the start of the
        // start day; for example scheduleDay 2 and endDay 7 give the dates of days 2 and 6.
        // Dividing by 1000 and multiplying back only drops sub-second millis, which the day format
        // ignores.
        long startEpoch = dateTime.plusDays(task.getTaskSchedule().getScheduleDay()).getMillis() / 1000L;
        long endEpoch = dateTime.plusDays(task.getTaskSchedule().getEndDay()).minusDays(1).getMillis() / 1000L;
        // Formatted in the device's default time zone, so each date is the local calendar day of
        // its instant.
        String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(startEpoch * 1000);
        String eDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(endEpoch * 1000);
        AppLogger.debug("StartDate....", sDate);
        AppLogger.debug("EndDate....", eDate);
        telehealthRepository.getAvailableSlots(task.getTaskSchedule().taskId, sDate, eDate, new ApiCallback<TeleHealthAvailableSlots>() {
            @Override
            public void onFailure(CharSequence response) {
                callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
                Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(TeleHealthAvailableSlots slots) {
                // Slots are stored in both branches; only the in-person branch waits for the site
                // address before advancing.
                if (task.getVisitOptions().getSelectedVisitType().equals("In-person")) {
                    MainApp.appComponents.getResourceManager().setTelehealthSlots(slots);
                    getVisitAddress();
                } else {
                    MainApp.appComponents.getResourceManager().setTelehealthSlots(slots);
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
                }
            }

            @Override
            public void onError(Throwable e) {
                showAlert(e.getMessage());
            }
        });
    }

    /**
     * The four listed types all load slots; any other appointment type starts no request, leaving
     * the loading layout on screen.
     */
    public void startLoading() {
        switch (task.getAppointmentType()) {
            case UPDATE_HOME_VISIT:
            case UPDATE_PHONE_CALL:
            case NEW_APPOINTMENT:
                loadAvailableSlots();
                break;
            case RESCHEDULE_APPOINTMENT:
                loadAvailableSlots();
                break;
        }
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Keeps a result passed in from earlier navigation and creates one only when none is
        // given.
        stepResult = result == null ? new StepResult(step) : result;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_step, this, true);
        telehealthRepository = MainApp.repositoryProvider.getTaskRepo();
        // Loading starts inside initialize, so setCallbacks must have run before the reply
        // arrives, since every reply path calls callbacks.
        startLoading();
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Goes back with a null result yet returns false, reporting the key as not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    public void showAlert(String message) {

        // No alert is shown without a context; the dialog cannot be cancelled, so OK is the only
        // way out and it always leads back.
        if (context != null) {
            Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(context), message), Sydalio.getString(getResources(), R.string.label_ok),
                    (dialogInterface, i) -> onErrorDismissed(dialogInterface, i)).setCancelable(false).create().show();
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
