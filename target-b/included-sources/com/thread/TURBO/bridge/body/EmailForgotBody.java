package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the forgot-password email.
 */
public class EmailForgotBody {
    @SerializedName("studyId")
    private String studyId;

    @SerializedName("email")
    private String email;

    @SerializedName("languageId")
    private String languageId;

    @SerializedName("isMobile")
    private boolean isMobile;

    public EmailForgotBody(String studyId, String email, String languageId, boolean isMobile) {
        this.studyId = studyId;
        this.email = email;
        this.languageId = languageId;
        this.isMobile = isMobile;
    }
}
