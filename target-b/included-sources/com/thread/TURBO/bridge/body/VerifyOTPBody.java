package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying a one-time code to verify, and the email verification status reply.
 */
public class VerifyOTPBody {
    @SerializedName("studyId")
    public String studyId;

    @SerializedName("participantId")
    public String participantId;

    @SerializedName("otp")
    public String otp;

    @SerializedName("stepIdentifier")
    public String stepIdentifier;

    @SerializedName("instanceStudyId")
    public String instanceStudyId;

    @SerializedName("eventId")
    public String eventId;

    @SerializedName("key")
    public String key;

    @SerializedName("emailVerified")
    public boolean emailVerified;

    public VerifyOTPBody(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public VerifyOTPBody(String studyId, String otp, String key) {
        this.studyId = studyId;
        this.otp = otp;
        this.key = key;
    }

    public VerifyOTPBody(String studyId, String participantId, String otp, String stepIdentifier, String instanceStudyId, String eventId) {
        this.studyId = studyId;
        this.participantId = participantId;
        this.otp = otp;
        this.stepIdentifier = stepIdentifier;
        this.instanceStudyId = instanceStudyId;
        this.eventId = eventId;
    }
}
