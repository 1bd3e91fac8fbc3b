package com.thread.TURBO.model;

import ia.a_2;
import ia.c_2;

public class OnDemandStatusResponseModel {

    /**
     * Starts as null, so a missing value can be told apart from false.
     */
    @c_2("status")
    @a_2
    public Boolean status = null;
}
