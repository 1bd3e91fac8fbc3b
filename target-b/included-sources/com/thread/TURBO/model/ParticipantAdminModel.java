package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the site staff (IRB) sign-in.
 */
public class ParticipantAdminModel {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("webPortalLogIn")
    private boolean webPortalLogIn;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setWebPortalLogIn(boolean webPortalLogIn) {
        this.webPortalLogIn = webPortalLogIn;
    }
}
