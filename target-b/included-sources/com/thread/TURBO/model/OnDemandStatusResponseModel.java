package com.thread.TURBO.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnDemandStatusResponseModel {

    /**
     * Starts as null, so a missing value can be told apart from false.
     */
    @SerializedName("status")
    @Expose
    public Boolean status = null;
}
