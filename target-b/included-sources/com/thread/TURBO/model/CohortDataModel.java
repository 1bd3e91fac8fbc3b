package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that records the cohort the participant joined.
 */
public class CohortDataModel {
    @SerializedName("studyId")
    private String studyId;

    @SerializedName("cohortId")
    private String cohortId;

    @SerializedName("participantId")
    private String participantId;

    public CohortDataModel(String studyId, String cohortId, String participantId) {
        this.studyId = studyId;
        this.cohortId = cohortId;
        this.participantId = participantId;
    }
}
