package com.thread.TURBO.task_schedule;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.Participant;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.SingleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.study3.StudySession;
import app.study3.DisposableHolder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import org.greenrobot.eventbus.EventBus;

import app.events.MessageEvent;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * <h1> Task Schedule Manager </h1>
 * <p>This class is responsible for managing and interacting with the task schedule data.</p>
 */
public class TaskScheduleManager {
    /**
     * Set by the constructor and setStudyDay, and refreshed by getTodayScheduledTasksByDay outside
     * time travel; the UUID and telehealth lookups read it as it stands.
     */
    private int studyDay; // The variable indicates the current study day
    private Participant participant;

    /**
     * While time travelling with a travel date set, the study day counts from the study start to
     * that date and is saved as uatTimeTravelStartDay; in every other case it counts to the
     * current clock.
     */
    public TaskScheduleManager(){
        long startDate = MainApp.storageComponents.getApiClient().getStudyStartMillis();
        participant = MainApp.appComponents.getResourceManager().getParticipant();
        if(PreferenceCache.get(PrefKeys.isUatTimeTraveling)){
            if(PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null){
                studyDay = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
                PreferenceCache.put(PrefKeys.uatTimeTravelStartDay, studyDay);
            } else {
                studyDay = DateUtils.getDays(startDate, System.currentTimeMillis());
            }
        } else {
            studyDay = DateUtils.getDays(startDate, System.currentTimeMillis());
        }
    }

    /**
     * <p>
     *     This method fetches the list of disabled task ids.
     * </p>
     *
     * @return Disabled Task List {@code List<String>}
     */
    private List<String> disabledTaskList(){
        // A new list is built from the UAT list, so callers can change the result without touching
        // the resource manager's list.
        List<String> uAtList = new ArrayList<>(MainApp.appComponents.getResourceManager().getUatList());
        AppLogger.infoFormat(LogTags.TASK_SCHEDULE, "Disabled tasks : %s ", uAtList);
        return uAtList;
    }



    /**
     * <p>
     * This is a helper method that filters the given task list for the given date.
     * Uncompleted tasks are kept; tasks that are not TruClinic tasks are also kept when they were completed on the given date.
     * If the participant is active with modifications, disabled tasks will be filtered out.
     * </p>
     *
     * @param tasksScheduled The list of tasks to filter.
     * @param date           The date which should be considered.
     * @return Filtered task list {@code List<TaskSchedule>}.
     */
    private List<TaskSchedule> filterScheduledTasksDateWiseToDisplay(List<TaskSchedule> tasksScheduled, Date date){
        // TruClinic tasks are kept only while not completed; other tasks are also kept when they
        // were completed on the given calendar day.
        List<String> taskIds = new ArrayList<>();
        List<TaskSchedule> taskList = new ArrayList<>();
        for(TaskSchedule taskSchedule: tasksScheduled){
            if(taskSchedule.isTruClinic()){
                if(!taskSchedule.completed){
                    taskList.add(taskSchedule);
                    taskIds.add(taskSchedule.getTaskId());
                }
            }else{
                if (!taskSchedule.completed){
                    taskList.add(taskSchedule);
                    taskIds.add(taskSchedule.getTaskId());
                }
                else {
                    // The date-only comparator ignores the time of day, so a completion at 23:59
                    // still matches the given date; a completed task with no completion time is
                    // dropped.
                    if (taskSchedule.completedDateTime != null && DateTimeComparator.getDateOnlyInstance().compare(taskSchedule.completedDateTime.toDate(), date) == 0){
                        taskList.add(taskSchedule);
                        taskIds.add(taskSchedule.getTaskId());
                    }
                }
            }
            // Disabled tasks are removed only for participants who are active with modifications.
            if (participant.isActiveWithModifications()) {
                taskList = filterTasksByStatus(taskList);
            }
            AppLogger.infoFormat(LogTags.TASK_SCHEDULE, "Today's tasks : %s ", taskIds);
        }
        return taskList;
    }




    /**
     * <p>
     * Localizes the task titles when translation is enabled and then filters the tasks for the given date.
     * </p>
     *
     * @param scheduledTasks The list of tasks.
     * @param date           The date which should be considered.
     * @return Filtered list of tasks.
     */
    public List<TaskSchedule> filterScheduledTasksByDate(List<TaskSchedule> scheduledTasks, Date date){
        // displayTaskTitle is copied before taskTitle is replaced, so it keeps the untranslated
        // text. The task objects in the passed list are changed in place. The lookup key is the
        // task id plus "_taskTitle", and the current title is passed as the fallback.
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            for (TaskSchedule taskSchedule: scheduledTasks) {
                taskSchedule.displayTaskTitle = taskSchedule.taskTitle;
                taskSchedule.taskTitle = Sydalio.getString(taskSchedule.taskId + "_taskTitle", taskSchedule.taskTitle);
            }
        }
        return filterScheduledTasksDateWiseToDisplay(scheduledTasks, date);
    }

    /**
     * <p>
     * Filters the list of tasks based on their activation status.
     * </p>
     *
     * @param scheduledTasks The list of tasks.
     * @return Filtered list of tasks.
     */
    public List<TaskSchedule> filterTasksByStatus(List<TaskSchedule> scheduledTasks){
        // Keeps the input order and matches disabled entries by taskId. Returns a new list.
        List<TaskSchedule> taskListToDisplay = new ArrayList<>();
        List<String> disabledTasks = disabledTaskList();
        for(TaskSchedule task: scheduledTasks){
            if(!disabledTasks.contains(task.taskId))
                taskListToDisplay.add(task);
        }
        return taskListToDisplay;
    }

    /**
     * This method returns the list of completed tasks for today's study day.
     * @param ctx Context
     * @return completed tasks of the day <code>Flowable<List<TaskSchedule>></code>.
     */
    public Flowable<List<TaskSchedule>> getCompletedTasksByDate(Context ctx){
        // Always counts from the real clock, even while time travelling, and leaves the studyDay
        // field unchanged.
        long startDate = MainApp.storageComponents.getApiClient().getStudyStartMillis();
        int currentStudyDay = DateUtils.getDays(startDate, System.currentTimeMillis());
        return MainApp.appComponents.getTaskScheduleHelper(ctx).getCompletedTasksByDay(currentStudyDay);
    }


    /**
     * Get maximum or minimum scheduled day for a participant.
     * @param ctx  The application context, used to retrieve the database helper.
     * @param max  boolean value to check if the caller needs maximum or minimum scheduled day.
     * @return minimum or maximum scheduled day {@code Single<Integer>}.
     */
    public Single<Integer> getMinMaxStudyCount(Context ctx, Boolean max){
        // Passes the flag through: true asks for the maximum scheduled day, false for the minimum.
        return MainApp.appComponents.getTaskScheduleHelper(ctx).getMaxMinScheduledDay(max);
    }




    /**
     * This method returns the list of tasks based on the passed date.
     * @param ctx Context
     * @param date Date object based on which the task list needs to be filtered on.
     * @return list of tasks {@code Flowable<List<TaskSchedule>>}
     */
    public Flowable<List<TaskSchedule>> getScheduledTasksByDate(Context ctx, Date date){
        // Before day 0 is active (session start date 0 and no day-0 trigger), the pre-zero tasks
        // are returned whatever date is passed.
        long startDate = MainApp.storageComponents.getApiClient().getStudyStartMillis();
        int selectedStudyDay = DateUtils.getDays(startDate, date.getTime());
        if (MainApp.appComponents.getResourceManager().getSession().getStartDate() == 0 && !MainApp.participantTriggerDay0Activated)
            return MainApp.appComponents.getTaskScheduleHelper(ctx).getScheduledTasksBeforeZero();
        return MainApp.appComponents.getTaskScheduleHelper(ctx).getScheduledTasks(selectedStudyDay);
    }



    /**
     * Retrieves the list of task instance UUIDs for the current study day.
     * @param ctx The application context
     * @return A Single containing the list of task instance UUIDs
     */
    public Single<List<String>> getTaskInstanceUUIDsForStudyDay(Context ctx) {
        // Uses the cached studyDay, which may be older than the current day until one of its
        // setters runs again.
        return MainApp.appComponents.getTaskScheduleHelper(ctx).getTaskInstanceUUIDsForStudyDay(studyDay);
    }



    /**
     * This method retrieves the telehealth task schedule for today's study day.
     * @param ctx Context
     * @return An instance of TaskSchedule class indicating the telehealth task schedule if it exists.
     */
    public Single<TaskSchedule> getTeleHealthTaskScheduleForTheDay(Context ctx) {
         // Looks up the task of type "telehealth" for the cached studyDay.
         return MainApp.appComponents.getTaskScheduleHelper(ctx).getTodayTaskScheduleByType("telehealth",studyDay);
    }

    /**
     * This function fetches the tasks to be displayed on today's main screen
     * @param ctx Context
     */
    public Flowable<List<TaskSchedule>> getTodayScheduledTasksByDay(Context ctx){
        StudySession resourceMngr = MainApp.appComponents.getResourceManager();

        // Uses the travel day only when time travelling with uatTimeTravelDate set. The travel day goes
        // into a local variable, so the studyDay field is not changed in this branch.
        if(PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null){
            int studyDayTT = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
            if (resourceMngr.getSession().getStartDate() == 0 && !MainApp.participantTriggerDay0Activated)
                return MainApp.appComponents.getTaskScheduleHelper(ctx).getScheduledTasksBeforeZero();
            return MainApp.appComponents.getTaskScheduleHelper(ctx).getScheduledTasksByDay(studyDayTT);
        } else {
            if (resourceMngr.getSession().getStartDate() == 0 && !MainApp.participantTriggerDay0Activated)
                return MainApp.appComponents.getTaskScheduleHelper(ctx).getScheduledTasksBeforeZero();
            long startDate = MainApp.storageComponents.getApiClient().getStudyStartMillis();
            // Outside time travel, the field is refreshed here, so later calls that read studyDay
            // use the current day.
            studyDay = DateUtils.getDays(startDate, System.currentTimeMillis());
            return MainApp.appComponents.getTaskScheduleHelper(ctx).getScheduledTasksByDay(studyDay);
        }
    }

    /**
     * This method sets the study day from the time travel date while time travelling.
     */
    public void setStudyDay(){
        // Does nothing when time travel is off or has no date. It never resets studyDay to the
        // real day.
        if(PreferenceCache.get(PrefKeys.isUatTimeTraveling)){
            if(PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null){
                studyDay = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
                PreferenceCache.put(PrefKeys.uatTimeTravelStartDay, studyDay);
            }
        }
    }

    /**
     * This method is used store all the task and schedule data.
     *
     * @param ctx Context
     * @param participantStudyData List of task and schedule which needs to be stored in database.
     */
    public void storeTaskAndScheduleData(Context ctx, ArrayList<TaskScheduleAndNotifications.ParticipantTaskSchedules> participantStudyData){
        ScheduleHelper.storeTaskAndSchedulesData(ctx, participantStudyData, MainApp.storageComponents.getApiClient().getParticipantId());
    }


    /**
     * <p>This method updates a completed task in the local store.
     * This method fetches the task.
     * This method sets the completed attribute for the task schedule to true.
     * This method sets the completed datetime to the time travel date while time travelling, else to the current datetime.</p>
     *
     * @param scheduleUuid The identifier of the task to be updated.
     */
    public void updateCompletedTask(Context ctx, String scheduleUuid) {
        // Runs asynchronously, and the subscription is registered with DisposableHolder. When no
        // schedule matches the UUID, nothing changes and no event is posted. Errors are only
        // printed.
        DisposableHolder.addDisposable(MainApp.appComponents.getTaskScheduleHelper(ctx).getTaskScheduleByUUID(scheduleUuid)
                .compose(SingleUtils.applyDefault())
                .subscribe(
                        result -> {
                            if(result != null) {
                                // Records that this task's activity was opened, and carries over
                                // whether it allows multiple runs.
                                MainApp.appComponents.getResourceManager().getActivityHelpers().put(result.taskId, new ActivityOpenHelperModel(true, result.allowMultiple));
                                result.completed = true;
                                // uatTimeTravelStartDay is written only together with a non-null
                                // travel date, and that travel date is read here.
                                if(PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {
                                    result.completedDateTime = new DateTime(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
                                } else {
                                    result.completedDateTime = new DateTime();
                                }
                                // The count goes up on every call, so calling twice for one
                                // completion counts it twice.
                                result.dailyCompletionCount ++;
                                MainApp.appComponents.getTaskScheduleHelper(ctx).updateTaskSchedule(result);
                                // Notify listeners that the data was updated
                                EventBus.getDefault().postSticky(new MessageEvent("Data updated"));
                            }
                        },
                        Throwable::printStackTrace
                        )
        );
    }

}
