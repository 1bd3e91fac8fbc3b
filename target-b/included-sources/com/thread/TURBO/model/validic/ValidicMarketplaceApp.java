package com.thread.TURBO.model.validic;

import com.google.gson.annotations.SerializedName;

/**
 * One app or device of the Validic marketplace and whether the participant connected it.
 */
public class ValidicMarketplaceApp {
    @SerializedName("type")
    public String type;

    @SerializedName("display_name")
    public String display_name;

    @SerializedName("logo_url")
    public String logo_url;

    @SerializedName("connect_url")
    public String connect_url;

    @SerializedName("disconnect_url")
    public String disconnect_url;

    @SerializedName("connected")
    public boolean connected;
}
