package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the study start confirmation with the study start date.
 */
public class TriggeredDayConfirmResponse {
    @SerializedName("studyStartDate")
    private long studyStartDate;

    public long getStudyStartDate() {
        return studyStartDate;
    }
}
