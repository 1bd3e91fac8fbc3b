package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Four public String fields whose SerializedName names match the field names.
 */
public class DataVantTokensMeta {
    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    @SerializedName("field")
    public String field;

    @SerializedName("type")
    public String type;
}
