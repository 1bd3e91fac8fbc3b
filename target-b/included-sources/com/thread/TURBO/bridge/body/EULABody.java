package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body recording the participant's acceptance of the licence agreement.
 */
public class EULABody {
    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("studyId")
    private String studyId;

    @SerializedName("studyName")
    private String studyName;

    @SerializedName("accepted")
    private boolean accepted;

    public EULABody(String firstName, String lastName, String studyId, String studyName, boolean accepted) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.studyId = studyId;
        this.studyName = studyName;
        this.accepted = accepted;
    }
}
