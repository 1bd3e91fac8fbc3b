package com.thread.TURBO.model;

import ia.c_2;

/**
 * Outgoing request body. Its fields are set only through the constructor and have no getters.
 */
public class NotificationPostDataModel {

    @c_2("pageIndex")
    int pageIndex;

    @c_2("readAllFlag")
    boolean isReadAllFlag;

    @c_2("offset")
    String offset;

    @c_2("participantDate")
    String participantDate;

    @c_2("timeTravelDate")
    String timeTravelDate;

    @c_2("timeTravelTime")
    String timeTravelTime;

    @c_2("timeTravel")
    boolean timeTravel;

    /**
     * Arguments are positional and several are Strings, so callers must pass them in exactly this
     * order.
     */
    public NotificationPostDataModel(int pageIndex, boolean isReadAllFlag, String offset
            , String participantDate, String timeTravelDate, String timeTravelTime, boolean timeTravel) {
        this.pageIndex = pageIndex;
        this.isReadAllFlag = isReadAllFlag;
        this.offset = offset;
        this.participantDate = participantDate;
        this.timeTravelDate = timeTravelDate;
        this.timeTravelTime = timeTravelTime;
        this.timeTravel = timeTravel;
    }
}
