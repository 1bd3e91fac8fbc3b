package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * One spirometer test reading as the device reports it in JSON: the device's values, the percent
 * of the predicted value, its quality and the quality message for its ATS code.
 */
public class SpiroReading {
    @SerializedName("measuredValue")
    public int measuredValue;
    @SerializedName("secondValue")
    public int secondValue;
    @SerializedName("predictedValue")
    public int predictedValue;
    @SerializedName("percentPredicted")
    public float percentPredicted;
    @SerializedName("quality")
    public int quality;
    @SerializedName("qualityCode")
    public int qualityCode;
    @SerializedName("qualityMessage")
    public String qualityMessage;
}
