package com.thread.TURBO.bridge.body;

import com.thread.TURBO.task_schedule.TaskSchedule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request wrapper whose list is written under the key "taskSchedules".
 */
public class TaskScheduleBody {
    @Expose
    @SerializedName("taskSchedules")
    public List<TaskSchedule> taskSchedules;
}
