package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fields are public with no accessors. id is a primitive and stays 0 when unset.
 */
public class CohortResponse {
    @SerializedName("id")
    public int id;
    @SerializedName("createdTime")

    public String createdTime;

    @SerializedName("cohortId")
    public String cohortId;

    @SerializedName("studyId")
    public String studyId;

    @SerializedName("participantCohortId")
    public String participantCohortId;

    @SerializedName("participantId")
    public String participantId;
}
