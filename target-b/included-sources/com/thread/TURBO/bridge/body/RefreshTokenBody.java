package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenBody {
    @SerializedName("refreshToken")
    private String refreshToken;

    @SerializedName("pid")
    private String pid;

    @SerializedName("deviceId")
    private String deviceId;

    /**
     * The argument order is pid, device id, refresh token, which differs from the field order.
     * Mixing these strings up still compiles.
     */
    public RefreshTokenBody(String pId, String deviceId, String refreshToken) {
        this.pid = pId;
        this.deviceId = deviceId;
        this.refreshToken = refreshToken;

    }
}
