package com.thread.TURBO.task_schedule;

import android.content.Context;

import app.session.PreferenceCache;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.TaskScheduleAndNotifications;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server schedule records into TaskSchedule rows for one participant, leaving out telehealth
 * rows when addTeleHealth() says no.
 */
public class ScheduleHelper {


    /**
     * Every row starts not completed, whatever the server sent. The study version comes from the
     * current study config, not from the record.
     */
    private static TaskSchedule generateTaskSchedule(TaskScheduleAndNotifications.ParticipantTaskSchedules taskSchedules, String id) {

        TaskSchedule mSchedule = new TaskSchedule();

        mSchedule.setTaskInstanceUUID(taskSchedules.taskInstanceId);

        mSchedule.setTaskId(taskSchedules.taskId);
        mSchedule.setTaskType(taskSchedules.taskType);
        mSchedule.setTaskTitle(taskSchedules.taskTitle);
        mSchedule.setTaskClassName(taskSchedules.taskClassName);
        mSchedule.setTaskFileName(taskSchedules.taskFileName);
        mSchedule.setScheduleId(taskSchedules.scheduleId);
        mSchedule.setAllowMultiple(taskSchedules.allowMultiple);
        mSchedule.setCompleted(false);
        mSchedule.setParticipantId(id);

        mSchedule.setStartDay(taskSchedules.startDay);
        mSchedule.setEndDay(taskSchedules.endDay);
        mSchedule.setActivitySchedulingMode(taskSchedules.activitySchedulingMode);
        mSchedule.setScheduleDay(taskSchedules.scheduleDay);
        mSchedule.setSequence(taskSchedules.sequence);
        mSchedule.setScheduleCount(taskSchedules.scheduleCount);
        mSchedule.setActivityIsOptional(taskSchedules.activityIsOptional);
        mSchedule.setStudyVersionId(MainApp.storageComponents.getApiClient().getStudyVersion());
        return mSchedule;
    }

    /**
     * A null input list gives an empty list. Unlike storeTaskAndSchedulesData, this does not check
     * that the task file exists.
     */
    public static List<TaskSchedule> getTaskSchedules(Context mContext,
                                                      ArrayList<TaskScheduleAndNotifications.ParticipantTaskSchedules> taskSchedules,
                                                      String id) {

        List<TaskSchedule> mList = new ArrayList<>();

        if (taskSchedules != null) {
            for (TaskScheduleAndNotifications.ParticipantTaskSchedules taskSchedule : taskSchedules) {
                TaskSchedule schedule = generateTaskSchedule(taskSchedule, id);
                if (schedule.isTeleHealth()) {
                    if (addTeleHealth()) {
                        mList.add(schedule);
                    }
                } else {
                    mList.add(schedule);
                }
            }
        }
        return mList;
    }

    // When the "country" flag is set, telehealth schedules depend on their own enable flag.
    private static boolean addTeleHealth() {
        // If "country" is unset, telehealth is always included. If it is set, a missing
        // "isTelehealthEnable" leaves telehealth out.
        if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
            return PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false);
        } else {
            return true;
        }
    }

    /**
     * Keeps only schedules whose task file exists. Telehealth rows are also filtered here.
     */
    public static void storeTaskAndSchedulesData(Context mContext, ArrayList<TaskScheduleAndNotifications.ParticipantTaskSchedules> taskSchedules, String id) {

        List<TaskSchedule> mList = new ArrayList<>();

        if (taskSchedules != null) {
            for (TaskScheduleAndNotifications.ParticipantTaskSchedules taskSchedule : taskSchedules) {
                TaskSchedule schedule = generateTaskSchedule(taskSchedule, id);
                if (MainApp.storageComponents.getResourceProvider().getNamedResource(schedule.getTaskFileName()).isTaskFileExists(mContext)) {
                    if (schedule.isTeleHealth()) {
                        if (addTeleHealth()) {
                            mList.add(schedule);
                        }
                    } else {
                        mList.add(schedule);
                    }
                }

            }
        }
        // This runs even when nothing passed the filters, so a null input still saves an empty
        // list.
        MainApp.appComponents.getTaskScheduleHelper(mContext).saveAllRecords(mList);
    }

}
