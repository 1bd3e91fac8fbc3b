package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import applogger.AppLogger;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.layout.wongbaker.WongBakerStep;
import com.thread.TURBO.ui.prepopulation.SurveyPrePopulation;

import java.util.Date;
import java.util.HashMap;

import org.talberia.backbone.TransportDataHolder;
import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.ScaleAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.StepLayoutHelper;

public class SurveyTaskActivity extends ViewTaskActivity {

    /**
     * When true, getLayoutForStep falls back to the prePopulation answer for steps that have no
     * recorded result.
     */
    private boolean prePopulationEnabled;
    private SurveyPrePopulation prePopulation;

    /**
     * Set from the launch intent on a fresh start or from the saved bundle on recreation, and
     * written back in onSaveInstanceState.
     */
    private TaskSchedule taskSchedule;

    ///////////////////////////////////////////////////////////////////////////
    //  Orientation Helper Methods
    ///////////////////////////////////////////////////////////////////////////

    // Steps with a horizontal scale may rotate with the sensor
    private boolean requiresLandscape(Step step) {
        // Wong-Baker steps always allow rotation, whatever their answer format.
        if (step instanceof WongBakerStep) {
            return true;
        }

        if (step instanceof QuestionStep) {
            QuestionStep questionStep = (QuestionStep) step;
            AnswerFormat format = questionStep.getAnswerFormat();

            if (format == null) {
                return false;
            }

            AnswerFormat.QuestionType qType = format.getQuestionType();
            // Only these three scale types are cast to ScaleAnswerFormat; a horizontal direction
            // allows rotation, and any vertical scale or other type stays in portrait.
            if (qType == AnswerFormat.Type.CustomScale || qType == AnswerFormat.Type.NumberScale ||
                    qType == AnswerFormat.Type.VAS) {
                ScaleAnswerFormat scaleFormat = (ScaleAnswerFormat) format;
                if (scaleFormat.getDirection() == AnswerFormat.Direction.Horizontal) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null means no suggested answer, so the layout starts empty.
     */
    private StepResult getPrePopulatedResult(Step step) {
        if (prePopulation != null) {
            return prePopulation.getStepResult(step);
        }
        return null;
    }


    /**
     * This variant puts no task in TransportDataHolder; onCreate still loads the task from
     * TaskProvider using the schedule's taskId.
     */
    @Deprecated
    public static Intent createIntentWithResponse(Context context,
                                                                TaskSchedule schedule,
                                                                SurveyBody response) {
        Intent intent = new Intent(context, SurveyTaskActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTaskSchedule", schedule);
        intent.putExtra("SurveyTaskActivity.ExtraResponse", response);
        return intent;
    }

    public static Intent createIntentWithResponseAndTask(Context context,
                                                                TaskSchedule schedule,
                                                                SurveyBody response,
                                                                Task task) {
        Intent intent = new Intent(context, SurveyTaskActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTaskSchedule", schedule);
        intent.putExtra("SurveyTaskActivity.ExtraResponse", response);
        // The task goes into the shared TransportDataHolder rather than into the intent, under the
        // same key name the saved bundle uses.
        TransportDataHolder.INSTANCE.add("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    public static Intent createIntentWithTask(Context context,
                                              TaskSchedule schedule,
                                              Task task) {
        Intent intent = new Intent(context, SurveyTaskActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTaskSchedule", schedule);
        TransportDataHolder.INSTANCE.add("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    /**
     * Landscape-capable steps get SENSOR, which follows device rotation rather than forcing
     * landscape; every other step is locked to portrait, and because this runs for each step
     * layout, moving back to a plain step re-locks portrait.
     */
    private void applyOrientation(boolean useLandscape) {
        if (useLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(Sydalio.wrap(base));
    }

    @Override
    protected StepLayout getLayoutForStep(Step step) {
        String title;
        // These four identifiers always take the task's title; any other step prefers its own
        // action title and falls back to the task's title when that is null.
        switch (step.getIdentifier()) {
            case "Eligible":
            case "EmailVerification":
            case "Registration":
            case "InclusionCriteria":
                title = task.getTitleForStep(this,step);
                break;

            default:
                if (step.getActionTitle() != null) {
                    title = step.getActionTitle();
                } else {
                    title = task.getTitleForStep(this,step);
                }
        }
        setActionBarTitle(title);

        StepResult result = taskResult.getStepResult(step.getIdentifier());
        // The progress indicator is updated only while the inherited is_activityAllow flag is set.
        if(is_activityAllow) {
            setProgressIndicator(step,taskResult);
        }

        // A result already recorded in taskResult always wins; a prepopulated answer is used only
        // when there is none and prepopulation is enabled.
        if (isPrePopulationEnabled() && result == null) {
            result = getPrePopulatedResult(step);
        }

        StepLayout stepLayout = StepLayoutHelper.createLayoutFromStep(step, this);
        // The layout is initialized with the chosen result before callbacks are attached.
        stepLayout.initialize(step, result);
        stepLayout.setCallbacks(this);

        boolean useLandscape = requiresLandscape(step);
        applyOrientation(useLandscape);

        return stepLayout;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Navigation (most is managed by superclass)
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Back does not call the superclass; it clicks the clear menu item, so leaving goes
        // through that item's handler, and the item must be present in the current layout.
        findViewById(R.id.rsb_clear_menu_item).performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the task is looked up by the schedule's taskId and gets a new
        // TaskResult stamped with the current time as its start date.
        if(savedInstanceState == null) {
            if(getIntent() != null) {
                if(getIntent().getSerializableExtra("ViewTaskActivity.ExtraTaskSchedule") != null) {
                    taskSchedule = (TaskSchedule)getIntent().getSerializableExtra("ViewTaskActivity.ExtraTaskSchedule");
                    task = TaskProvider.getTask(taskSchedule.taskId);
                    taskResult = new TaskResult(task.getIdentifier());
                    taskResult.setStartDate(new Date());
                }
            }
        } else {
            // re-construct the previous submitted completion
            if(savedInstanceState.getSerializable("ViewTaskActivity.ExtraTaskSchedule") != null) {
                if(savedInstanceState.getSerializable("ViewTaskActivity.ExtraTaskCompletion") instanceof HashMap) {
                    HashMap completion = (HashMap) savedInstanceState.getSerializable("ViewTaskActivity.ExtraTaskCompletion");
                    // The saved completion map is handed back to the resource manager before the
                    // task is reused.
                    MainApp.appComponents.getResourceManager().setActivityHelpers(completion);
                }

                taskSchedule = (TaskSchedule) savedInstanceState.getSerializable("ViewTaskActivity.ExtraTaskSchedule");
                task = (Task) savedInstanceState.getSerializable("ViewTaskActivity.ExtraTask");
                // The static activity and revision ids on SurveyTask are read back here, since
                // onSaveInstanceState stores them alongside the schedule.
                SurveyTask.activityId = (String) savedInstanceState.getSerializable("ViewTaskActivity.ExtraActivityId");
                SurveyTask.revisionId = (String) savedInstanceState.getSerializable("ViewTaskActivity.ExtraRevisionId");
                taskResult = (TaskResult) savedInstanceState.getSerializable("ViewTaskActivity.ExtraTaskResult");
                currentStep = (Step) savedInstanceState.getSerializable("ViewTaskActivity.ExtraStep");
            }
        }

        if(task != null) {
            String taskIdentifier = task.getIdentifier();
            AppLogger.debugClass(ViewTaskActivity.class, "Received task: " + taskIdentifier);
            // Runs for both fresh and restored tasks, with currentStep null on a fresh start.
            task.validateParameters();
            task.onViewChange(Task.ViewChangeType.ActivityCreate, this, currentStep);
        }

        // The response is null when the activity was started with createIntentWithTask; the
        // prepopulation object is still built around it.
        SurveyBody response = (SurveyBody) getIntent().getSerializableExtra("SurveyTaskActivity.ExtraResponse");
        prePopulation = new SurveyPrePopulation<>(response);
        // Whether prepopulation is used is decided by the SurveyTask itself, not by whether a
        // response was passed in.
        setPrePopulationEnabled(((SurveyTask) task).prePopulationEnabled); // Turn on or off prepopulation
    }

    @Override
    public void onDataAuth() {
        // The superclass PIN check runs only when a PIN code is stored; otherwise data is treated
        // as ready at once.
        if(MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Store the current state of the task when activity is destroyed
        if(getIntent().getSerializableExtra("ViewTaskActivity.ExtraTaskSchedule") != null) {
            outState.putSerializable("ViewTaskActivity.ExtraTaskSchedule", taskSchedule);
            outState.putSerializable("ViewTaskActivity.ExtraTask", task);
            outState.putSerializable("ViewTaskActivity.ExtraTaskCompletion", (HashMap)(MainApp.appComponents.getResourceManager().getActivityHelpers()));
            outState.putSerializable("ViewTaskActivity.ExtraActivityId", SurveyTask.activityId);
            outState.putSerializable("ViewTaskActivity.ExtraRevisionId", SurveyTask.revisionId);
        }
    }

    public boolean isPrePopulationEnabled() {
        return prePopulationEnabled;
    }

    public void setPrePopulationEnabled(boolean prePopulationEnabled) {
        this.prePopulationEnabled = prePopulationEnabled;
    }

}
