package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply with the signed URL of the study configuration archive.
 */
public class StudyAssetsFiles {
    @SerializedName("signedURL")
    private String signedURL;

    @SerializedName("message")
    private String message;

    public String getSignedURL() {
        return signedURL;
    }

    public String getMessage() {
        return message;
    }
}
