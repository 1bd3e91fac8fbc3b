package com.thread.TURBO.model.validic;

import com.google.gson.annotations.SerializedName;

public class ValidicLocalApp {

    @SerializedName("id")
    public String id;

    @SerializedName("websiteUrl")
    public String websiteUrl;

    @SerializedName("appName")
    public String appName;

    @SerializedName("appDisplayName")
    public String appDisplayName;

    @SerializedName("deviceName")
    public String deviceName;

    @SerializedName("deviceDisplayName")
    public String deviceDisplayName;
}
