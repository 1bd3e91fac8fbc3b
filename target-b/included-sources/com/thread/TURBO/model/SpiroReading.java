package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * One spirometer test reading as the device reports it in JSON.
 */
public class SpiroReading {
    @SerializedName("qualityMessage")
    public String qualityMessage;
}
