package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Values are set only in the constructor. There are no getters, so they leave the object through
 * serialization under the annotated keys.
 */
public class ConsentStatusBody {

    @SerializedName("studyId")
    private String studyId;

    @SerializedName("pid")
    private String pid;

    @SerializedName("status")
    private String status;

    @SerializedName("activationToken")
    private String activationToken;

    public ConsentStatusBody(String studyId, String pid, String status, String activationToken) {
        this.studyId = studyId;
        this.pid = pid;
        this.status = status;
        this.activationToken = activationToken;
    }
}
