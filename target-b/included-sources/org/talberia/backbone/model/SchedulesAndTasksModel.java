package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The study's schedules and the tasks each one runs, read from tasks_and_schedules.json.
 */
public class SchedulesAndTasksModel implements Serializable
{
    @SerializedName("schedules")
    public List<ScheduleModel> schedules;

    /**
     * One schedule: its id, whether its tasks show a daily summary, and its tasks.
     */
    public static class ScheduleModel implements Serializable
    {
        @SerializedName("scheduleId")
        public String scheduleId;

        @SerializedName("showDailySummary")
        public boolean showDailySummary;

        @SerializedName("tasks")
        public List<TaskScheduleModel> tasks;

        /**
         * True when the schedule has at least one task.
         */
        public boolean isValid()
        {
            return tasks != null && !tasks.isEmpty();
        }
    }

    /**
     * One scheduled task: its id, title, task file, screen class, type and whether it may be done
     * more than once.
     */
    public static class TaskScheduleModel implements Serializable
    {
        @SerializedName("taskID")
        public String taskID;

        @SerializedName("taskTitle")
        public String taskTitle;

        @SerializedName("taskFileName")
        public String taskFileName;

        @SerializedName("taskClassName")
        public String taskClassName;

        @SerializedName("taskType")
        public String taskType;

        @SerializedName("allowMultiple")
        public boolean allowMultiple;

        /**
         * Surveys and ePROs ("survey", "epro").
         */
        public boolean isSurvey()
        {
            return "survey".equalsIgnoreCase(taskType) || "epro".equalsIgnoreCase(taskType);
        }

        public boolean isTeleHealth()
        {
            return "telehealth".equalsIgnoreCase(taskType);
        }
    }
}
