package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Query for daily completion summaries. participantTimeEpoch is held as a String, so it serializes
 * as a JSON string, not a number. The timezone text is passed through as given.
 */
public class DailySummaryRequest {
    @Expose
    @SerializedName(value = "participantTimeEpoch")
    private String participantTimeEpoch;

    @Expose
    @SerializedName(value = "timezone")
    private String timezone;

    @Expose
    @SerializedName(value = "surveyIds")
    private List<String> surveyIds;

    public String getParticipantTimeEpoch() {
        return participantTimeEpoch;
    }

    public List<String> getSurveyIds() {
        return surveyIds;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setParticipantTimeEpoch(String participantTimeEpoch) {
        this.participantTimeEpoch = participantTimeEpoch;
    }

    public void setSurveyIds(List<String> surveyIds) {
        this.surveyIds = surveyIds;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
