/*
 * Lets the user pick a visit type for a telehealth task and moves the flow forward with that
 * choice. Each constructor casts the context to ViewTaskActivity and keeps its TeleHealthTask.
 * initialize inflates four cards, routes their clicks to onClick, and makes visible the cards
 * whose type the task's visit options list. A click records the chosen type string both in a new
 * StepResult and in the task's visit options, then saves the step with ACTION_NEXT. After any
 * click, an appointment type of update home visit or update phone call is changed to reschedule.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.thread.TURBO.R;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.task.TeleHealthTask;

import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class VisitSelectionStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private StepCallbacks callbacks;
    private Step step;
    private StepResult result;
    CardView telehealthCard, officeVisitCard, homeVisitCard, phoneCallCard;
    private TeleHealthTask task;

    public VisitSelectionStepLayout(Context context) {
        super(context);
        // Throws ClassCastException unless the context is a ViewTaskActivity whose task is a
        // TeleHealthTask.
        this.task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public VisitSelectionStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public VisitSelectionStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();

    }

    /**
     * Only sets cards to VISIBLE, so cards for unlisted types keep the visibility given in the
     * layout. A null list changes nothing. Matching uses exact, case-sensitive strings, so
     * "Telehealth" matches but "telehealth" does not.
     */
    private void showAvailableVisits() {
        List<String> visitList = task.getVisitOptions().getVisitTypes();
        if (visitList != null) {
            if (visitList.contains("Telehealth"))
                telehealthCard.setVisibility(VISIBLE);

            if (visitList.contains("In-person"))
                officeVisitCard.setVisibility(VISIBLE);

            if (visitList.contains("Homevisit"))
                homeVisitCard.setVisibility(VISIBLE);

            if (visitList.contains("Phonecall"))
                phoneCallCard.setVisibility(VISIBLE);

        }
    }


    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step s, StepResult result) {
        this.step = s;
        // A null result becomes a fresh StepResult. onClick replaces it with a new one on every
        // card tap.
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View rootView = inflater.inflate(R.layout.layout_choose_visit, this, true);
        telehealthCard = rootView.findViewById(R.id.cv_telehealth);
        telehealthCard.setOnClickListener(this);
        officeVisitCard = rootView.findViewById(R.id.cv_office_visit);
        officeVisitCard.setOnClickListener(this);
        homeVisitCard = rootView.findViewById(R.id.cv_home_visit);
        homeVisitCard.setOnClickListener(this);

        phoneCallCard = rootView.findViewById(R.id.cv_phone_call);

        phoneCallCard.setOnClickListener(this);


        showAvailableVisits();

        this.setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves toward the previous step but returns false, so the host also goes on to handle the
        // back press.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_telehealth:
                // A new result is built for each tap, so an earlier choice never carries over. The
                // same string goes into the result and into the task's selected visit type.
                result = new StepResult<>(step);
                result.setResult("Telehealth");
                task.getVisitOptions().setSelectedVisitType("Telehealth");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                break;
            case R.id.cv_office_visit:
                result = new StepResult<>(step);
                result.setResult("In-person");
                task.getVisitOptions().setSelectedVisitType("In-person");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                break;
            case R.id.cv_home_visit:
                result = new StepResult<>(step);
                result.setResult("Homevisit");
                task.getVisitOptions().setSelectedVisitType("Homevisit");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                break;
            case R.id.cv_phone_call:
                result = new StepResult<>(step);
                result.setResult("Phonecall");
                task.getVisitOptions().setSelectedVisitType("Phonecall");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                break;
        }
        // Runs after the switch for every click, including ids with no case, and after onSaveStep.
        // Code reached during onSaveStep therefore still sees the old appointment type. For
        // example, UPDATE_PHONE_CALL becomes RESCHEDULE_APPOINTMENT only once the save call has
        // returned.
        if (TeleHealthAppointmentType.UPDATE_HOME_VISIT.equals(task.getAppointmentType()) || TeleHealthAppointmentType.UPDATE_PHONE_CALL.equals(task.getAppointmentType()))
            task.setAppointmentType(TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT);
    }
}
