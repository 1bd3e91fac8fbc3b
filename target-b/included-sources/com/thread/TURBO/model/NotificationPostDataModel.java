package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Outgoing request body. Its fields are set only through the constructor and have no getters.
 */
public class NotificationPostDataModel {

    @SerializedName("pageIndex")
    int pageIndex;

    @SerializedName("readAllFlag")
    boolean isReadAllFlag;

    @SerializedName("offset")
    String offset;

    @SerializedName("participantDate")
    String participantDate;

    @SerializedName("timeTravelDate")
    String timeTravelDate;

    @SerializedName("timeTravelTime")
    String timeTravelTime;

    @SerializedName("timeTravel")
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
