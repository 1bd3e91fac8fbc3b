package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the username availability check.
 */
public class CreateUserNameBody {
    @SerializedName("studyId")
    private String studyId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("value")
    private String value;

    public CreateUserNameBody(String studyId, String userName, String value) {
        this.studyId = studyId;
        this.userName = userName;
        this.value = value;
    }
}
