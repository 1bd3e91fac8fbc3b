/*
 * Builds the runnable Task for a TaskSchedule. loadTask picks the kind of task from the schedule's
 * type and, for "activity", from its class name. Survey and epro tasks are built from the task's
 * named resource model, with SkinAnalyser steps removed and a check that the current device class
 * is allowed. When it is not, a toast tells the user which devices are. Survey, epro and
 * telehealth tasks are refused when the activity helpers mark a single-instance task as already
 * completed. Survey tasks are also kept in a static map, so later code can fetch the same instance
 * through getTask.
 */
package com.thread.TURBO.task_schedule;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.zalsaren.spirobanksmartsdk.Device;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.task.GpskinTask;
import com.thread.TURBO.task.PsoriasisSkinTrackerTask;
import com.thread.TURBO.task.SpirometerTask;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.task.TargetLesionTask;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.task.iHealthTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.talberia.backbone.task.Task;

public class TaskProvider {



    /**
     * Keyed by task id and written only on the survey and epro path of loadTask. A later load for
     * the same id replaces the entry, and a failed or refused load stores null.
     */
    private static final Map<String, Task> taskMap = new HashMap<>();

    /**
     * Returns true only when a helper entry exists for this id, it does not allow multiple runs,
     * and it reports completed. A missing map or entry, or a multiple-run task, returns false, so
     * the task may be opened.
     */
    private static boolean checkForReOpening(String taskId) {
        Map<String, ActivityOpenHelperModel> activityOpenHelperModel = MainApp.appComponents.getResourceManager().getActivityHelpers();
        if (activityOpenHelperModel == null || activityOpenHelperModel.get(taskId) == null)
            return false;
        else if (activityOpenHelperModel.get(taskId).isMultiple()) {
            return false;
        } else
            return activityOpenHelperModel.get(taskId).getCompleted();
    }

    /**
     * Returns null for ids never loaded through the survey path, and for ids whose load stored
     * null.
     */
    public static Task getTask(String taskId) {
        return taskMap.get(taskId);
    }

    /**
     * Masks out the size bits of screenLayout. Large and xlarge count as a tablet; small, normal
     * and undefined count as a phone.
     */
    public static boolean isTablet(Context c) {
        boolean large = (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean xlarge = (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return (large || xlarge);
    }

    /**
     * Loads the task model through the schedule's file name and the study model through the about
     * resource, then builds a SurveyTask from both. Any exception along the way is logged and the
     * method returns null.
     */
    private static Task loadSurveyTask(Context context, TaskSchedule schedule) {

        Task mTask = null;
        TaskModel mModel;
        try {

            mModel = (TaskModel) MainApp.storageComponents.getResourceProvider().getNamedResource(schedule.getTaskFileName()).create(context);

            StudyModel studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(context);

            if (mModel != null) {

                // Runs before the SurveyTask is built and changes the model in place, so the task
                // never sees these steps.
                removeSkinAnalyserQuestionType(mModel);

                String devices = "";

                boolean allowed = false;

                String current_device = isTablet(context) ? "tablet" : "phone";

                // The first entry whose value contains the current device class wins. Entries
                // checked before it are appended with a leading space for the message. Example:
                // values "phone" then "web" on a tablet give devices " phone web", allowed stays
                // false, mTask stays null and a toast follows. notSupportResponse is also called
                // when allowed, but does nothing then.
                if (mModel.allowDevicesForCompletion) {
                    for (TaskModel.SelectedDevices selectedDevices : mModel.selectedDevices) {
                        if (selectedDevices.value.contains(current_device)) {
                            mTask = new SurveyTask(context, mModel, studyModel);
                            devices = selectedDevices.value;
                            allowed = true;
                            break;
                        } else {
                            devices = devices + " " + selectedDevices.value;
                        }
                    }
                    notSupportResponse(context, allowed, devices, current_device);
                } else {
                    mTask = new SurveyTask(context, mModel, studyModel);
                }

            }
        } catch (Exception e) {
            AppLogger.errorFormat(LogTags.DEFAULT, "Load survey task: %s ", e);
        }

        return mTask;
    }

    /**
     * Activity tasks skip the reopen check and are not cached. Survey and epro tasks go through
     * both. Telehealth tasks get the reopen check but are returned directly without caching. An
     * unknown type or activity class name returns null.
     */
    public static Task loadTask(Context context, TaskSchedule taskSchedule) {
        Task task = null;
        switch (taskSchedule.getTaskType()) {
            case "activity":
                switch (taskSchedule.getTaskClassName()) {
                    case "Psoriasis Report":
                        task = new PsoriasisSkinTrackerTask(context, taskSchedule.getTaskId());
                        break;
                    // Both of these names build the FVC test, while "MirSpirometerFEV1" below uses
                    // PefFev1.
                    case "MirSpirometer":
                    case "MirSpirometerFVC":
                        task = new SpirometerTask(context, taskSchedule.getTaskId());
                        ((SpirometerTask) task).setTestType(Device.TestType.Fvc);
                        break;
                    case "Skin Health Activity":
                        task = new GpskinTask(context, taskSchedule.getTaskId());
                        break;
                    case "Target Lesion":
                        task = new TargetLesionTask(context, taskSchedule.getTaskId());
                        break;
                    case "MirSpirometerFEV1":
                        task = new SpirometerTask(context, taskSchedule.getTaskId());
                        ((SpirometerTask) task).setTestType(Device.TestType.PefFev1);
                        break;
                    case "iHealth Track BPM":
                        task = new iHealthTask(context, taskSchedule.getTaskId());
                        break;
                }
                break;

            case "epro":
            case "survey":
                // A refused reopen returns at once and leaves any earlier cache entry for this id
                // in place.
                if (!checkForReOpening(taskSchedule.getTaskId())) {
                    task = loadSurveyTask(context, taskSchedule);
                    // Stored even when loadSurveyTask returned null.
                    taskMap.put(taskSchedule.getTaskId(), task);
                } else {
                    return null;
                }
                break;


            case "telehealth":
                if (!checkForReOpening(taskSchedule.getTaskId())) {
                    // The telehealth model is looked up by task id, not by the schedule's file
                    // name as surveys are.
                    TeleHealthTaskModel taskModelSource = (TeleHealthTaskModel) MainApp.storageComponents.getResourceProvider().getTeleHealthTask(taskSchedule.getTaskId()).create(context);
                    return new TeleHealthTask(taskSchedule.getTaskId(), taskModelSource);
                } else {
                    return null;
                }


        }
        return task;
    }

    /**
     * Shows nothing when completion is allowed. Otherwise the message depends on the current
     * device and on which other device names appear in the collected list. If none of them
     * appears, no toast is shown. Each toast is posted through runOnUiThread, so it appears on the
     * UI thread whichever thread loads the task.
     */
    private static void notSupportResponse(Context context, boolean isCompletionAllowed, String devices, String current_device) {
        if (!isCompletionAllowed) {

            if (current_device == "tablet") {
                // The combined case is tested first, so a list naming both phone and web gets the
                // combined message rather than the phone one.
                if (devices.contains("phone") && devices.contains("web")) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.activity_load_response_phone_web_tab, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (devices.contains("phone")) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.activity_load_response_phone_tab, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (devices.contains("web")) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.activity_load_response_web_tab, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Mirrors the tablet branch, looking for tablet and web instead.
            if (current_device == "phone") {
                if (devices.contains("tablet") && devices.contains("web")) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.activity_load_response_tab_web_phone, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (devices.contains("tablet")) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.activity_load_response_tab_phone, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (devices.contains("web")) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.activity_load_response_web_phone, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes through the iterator, so elements can be dropped while looping without a
     * ConcurrentModificationException.
     */
    private static void removeSkinAnalyserQuestionType(TaskModel taskModel) {

        Iterator<TaskModel.StepModel> elementIterator = taskModel.elements.iterator();

        while (elementIterator.hasNext()) {
            TaskModel.StepModel step = elementIterator.next();
            if (step.type.equals("SkinAnalyser")) {
                elementIterator.remove();
            }
        }

    }


}
