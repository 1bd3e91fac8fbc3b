package com.thread.TURBO.model;

import ia.c_2;

import java.io.Serializable;

/**
 * Serializable; every field here is a String, boolean or long, so none needs extra handling.
 */
public class StudyAppMetaData implements Serializable
{
    @c_2("studyName")
    public String studyName;

    @c_2("clientId")
    public String clientId;

    @c_2("studyId")
    public String studyId;

    @c_2("appName")
    public String appName;

    @c_2("platform")
    public String platform;

    @c_2("appVersion")
    public String appVersion;

    @c_2("appDownloadLink")
    public String appDownloadLink;

    @c_2("forceUpdate")
    public boolean forceUpdate;

    @c_2("appGeneratedDate")
    public long appGeneratedDate;
}
