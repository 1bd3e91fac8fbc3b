package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body describing the app's push set-up to the study backend.
 */
public class StudyPushMetaData {
    @SerializedName("platform")
    private String platform;

    @SerializedName("pushToken")
    private String pushToken;

    @SerializedName("appName")
    private String appName;

    public StudyPushMetaData(String platform, String pushToken, String appName) {
        this.platform = platform;
        this.pushToken = pushToken;
        this.appName = appName;
    }
}
