package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Values are only set through the constructor; there are no getters or setters.
 */
public class ClearNotificationDataModel {

    @SerializedName("scheduleDay")
    String scheduleDay;

    /**
     * The SerializedName name "deleteAllFlag" differs from the field name deleteFlag.
     */
    @SerializedName("deleteAllFlag")
    boolean deleteFlag;

    @SerializedName("offset")
    String offset;



    public ClearNotificationDataModel(String scheduleDay, boolean deleteFlag, String offset) {
        this.scheduleDay = scheduleDay;
        this.deleteFlag = deleteFlag;
        this.offset = offset;
    }
}
