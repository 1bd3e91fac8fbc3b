package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that starts the study on the participant's chosen day.
 */
public class TriggeredDayBody {
    @SerializedName("triggered")
    private boolean triggered;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("learnerScheduleId")
    private String learnerScheduleId;

    @SerializedName("languageId")
    private String languageId;

    public TriggeredDayBody(boolean triggered, String startDate, String learnerScheduleId, String languageId) {
        this.triggered = triggered;
        this.startDate = startDate;
        this.learnerScheduleId = learnerScheduleId;
        this.languageId = languageId;
    }
}
