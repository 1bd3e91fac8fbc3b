package com.thread.TURBO.accounts.model;

import com.google.gson.annotations.SerializedName;

/**
 * The account a pending account switch moves to.
 */
public class SwitchAccount {
    @SerializedName("pId")
    private String pId;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("key")
    private String key;

    public SwitchAccount(String pId, String email, String mobile, String key) {
        this.pId = pId;
        this.email = email;
        this.mobile = mobile;
        this.key = key;
    }

    public String getEmail() {
        return email;
    }

    public String getPid() {
        return pId;
    }
}
