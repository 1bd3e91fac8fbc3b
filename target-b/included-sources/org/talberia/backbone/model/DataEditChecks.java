package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataEditChecks implements Serializable{
    @SerializedName("id")
    public String id;

    @SerializedName("min")
    public Number min; //The minimum numerical value being accepted
    /**
     * Number accepts integer or decimal bounds. Both bounds are null when the key is absent.
     */
    @SerializedName("max")
    public Number max;

    @SerializedName("EQUAL")
    public int EQUAL;

    @SerializedName("check")
    public String check;

    @SerializedName("type")
    public String type;

    @SerializedName("value")
    public String value;
}
