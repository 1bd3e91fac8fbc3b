package com.thread.TURBO.accounts.model;

import com.google.gson.annotations.SerializedName;
import com.thread.TURBO.bridge.SessionInfo;

/**
 * The stored sign-in session of one account, keyed by its email or mobile number.
 */
public class AccountSession {
    @SerializedName("email")
    private String email;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("sessionInfo")
    private SessionInfo sessionInfo;

    public AccountSession(String email, SessionInfo sessionInfo) {
        this.email = email;
        this.sessionInfo = sessionInfo;
    }

    public AccountSession(String countryCode, String mobile, SessionInfo sessionInfo) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.sessionInfo = sessionInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
