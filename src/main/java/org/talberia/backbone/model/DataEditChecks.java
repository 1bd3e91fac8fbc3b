package org.talberia.backbone.model;

import json.JsonKey;

import java.io.Serializable;

public class DataEditChecks implements Serializable{
    @JsonKey("id")
    public String id;

    @JsonKey("min")
    public Number min; //The minimum numerical value being accepted
    /**
     * Number accepts integer or decimal bounds. Both bounds are null when the key is absent.
     */
    @JsonKey("max")
    public Number max;

    @JsonKey("EQUAL")
    public int EQUAL;

    @JsonKey("check")
    public String check;

    @JsonKey("type")
    public String type;

    @JsonKey("value")
    public String value;
}
