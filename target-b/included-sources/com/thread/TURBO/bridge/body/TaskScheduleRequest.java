package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskScheduleRequest {

    @Expose
    @SerializedName("taskInstanceIds")
    private List<String> taskInstanceIds;


    /**
     * The list is kept as given, so later changes by the caller show in the request.
     */
    public TaskScheduleRequest(List<String> taskInstanceIds) {
        this.taskInstanceIds = taskInstanceIds;
    }

    /**
     * Despite their names, these accessors read and write the list sent as "taskInstanceIds".
     */
    public List<String> getScheduleUUID() {
        return taskInstanceIds;
    }

    public void setScheduleUUID(List<String> taskInstanceIds) {
        this.taskInstanceIds = taskInstanceIds;
    }

}
