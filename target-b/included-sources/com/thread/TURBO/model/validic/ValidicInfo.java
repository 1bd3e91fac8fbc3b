package com.thread.TURBO.model.validic;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the marketplace URL, read from the "marketPlaceUrl" key.
 */
public class ValidicInfo {

    @SerializedName("marketPlaceUrl")
    private String marketPlaceUrl;

    public String getMarketPlaceUrl() {
        return marketPlaceUrl;
    }

    public void setMarketPlaceUrl(String marketPlaceUrl) {
        this.marketPlaceUrl = marketPlaceUrl;
    }
}
