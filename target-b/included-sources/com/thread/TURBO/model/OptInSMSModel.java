package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

public class OptInSMSModel {
    @SerializedName("optInSMS")
    public Boolean optInSMS;

    /**
     * Boolean wrapper, so null can be stored as well as true and false.
     */
    public OptInSMSModel(Boolean optInSMS) {
        this.optInSMS = optInSMS;
    }
}
