package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable; every field here is a String, boolean or long, so none needs extra handling.
 */
public class StudyAppMetaData implements Serializable
{
    @SerializedName("studyName")
    public String studyName;

    @SerializedName("clientId")
    public String clientId;

    @SerializedName("studyId")
    public String studyId;

    @SerializedName("appName")
    public String appName;

    @SerializedName("platform")
    public String platform;

    @SerializedName("appVersion")
    public String appVersion;

    @SerializedName("appDownloadLink")
    public String appDownloadLink;

    @SerializedName("forceUpdate")
    public boolean forceUpdate;

    @SerializedName("appGeneratedDate")
    public long appGeneratedDate;
}
