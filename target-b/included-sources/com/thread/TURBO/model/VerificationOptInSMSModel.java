package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * The participant's choice to receive verification codes by SMS, with the server's message.
 */
public class VerificationOptInSMSModel {
    @SerializedName("verificationOptInSMS")
    public Boolean verificationOptInSMS;

    @SerializedName("message")
    public String message;

    public VerificationOptInSMSModel(Boolean verificationOptInSMS) {
        this.verificationOptInSMS = verificationOptInSMS;
    }

    public VerificationOptInSMSModel(Boolean verificationOptInSMS, String message) {
        this.verificationOptInSMS = verificationOptInSMS;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
