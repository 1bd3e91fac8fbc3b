package com.thread.TURBO.model;

import ia.c_2;

public class OptInSMSModel {
    @c_2("optInSMS")
    public Boolean optInSMS;

    /**
     * Boolean wrapper, so null can be stored as well as true and false.
     */
    public OptInSMSModel(Boolean optInSMS) {
        this.optInSMS = optInSMS;
    }
}
