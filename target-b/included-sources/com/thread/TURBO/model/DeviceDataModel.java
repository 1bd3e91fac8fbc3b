package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that registers or removes the device's push token for the participant.
 */
public class DeviceDataModel {
    @SerializedName("participantId")
    private String participantId;

    @SerializedName("studyId")
    private String studyId;

    @SerializedName("deviceToken")
    private String deviceToken;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("deviceModel")
    private String deviceModel;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("isActive")
    private String isActive;

    @SerializedName("endpointArn")
    private String endpointArn;

    public DeviceDataModel(String participantId, String studyId, String deviceToken, String deviceType, String deviceModel, String osVersion, String appVersion, String isActive, String endpointArn) {
        this.participantId = participantId;
        this.studyId = studyId;
        this.deviceToken = deviceToken;
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.isActive = isActive;
        this.endpointArn = endpointArn;
    }
}
