package com.thread.TURBO.model;

import ia.c_2;

/**
 * Values are only set through the constructor; there are no getters or setters.
 */
public class ClearNotificationDataModel {

    @c_2("scheduleDay")
    String scheduleDay;

    /**
     * The c_2 name "deleteAllFlag" differs from the field name deleteFlag.
     */
    @c_2("deleteAllFlag")
    boolean deleteFlag;

    @c_2("offset")
    String offset;



    public ClearNotificationDataModel(String scheduleDay, boolean deleteFlag, String offset) {
        this.scheduleDay = scheduleDay;
        this.deleteFlag = deleteFlag;
        this.offset = offset;
    }
}
