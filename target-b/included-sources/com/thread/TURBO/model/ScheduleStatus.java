package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply with the state of the participant's schedule generation (INPROGRESS, SUCCEEDED, ...).
 */
public class ScheduleStatus {
    @SerializedName("status")
    public String status;
}
