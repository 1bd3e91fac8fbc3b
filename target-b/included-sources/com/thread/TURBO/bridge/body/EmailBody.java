package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the email, OTP and verification routes; each route fills the fields it needs.
 */
public class EmailBody {
    @SerializedName("studyId")
    private String studyId;

    @SerializedName("cognitoId")
    private String cognitoId;

    @SerializedName("email")
    private String email;

    @SerializedName("from")
    private String from;

    @SerializedName("subject")
    private String subject;

    @SerializedName("taskType")
    private String taskType;

    @SerializedName("languageId")
    private String languageId;

    @SerializedName("participantId")
    private String participantId;

    @SerializedName("deviceType")
    private String deviceType;

    public EmailBody(String studyId, String email, String from) {
        this.studyId = studyId;
        this.email = email;
        this.from = from;
    }

    public EmailBody(String studyId, String cognitoId, String email, String subject) {
        this.studyId = studyId;
        this.cognitoId = cognitoId;
        this.email = email;
        this.subject = subject;
    }

    public EmailBody(String studyId, String cognitoId, String email, String subject, String taskType) {
        this.studyId = studyId;
        this.cognitoId = cognitoId;
        this.email = email;
        this.subject = subject;
        this.taskType = taskType;
    }

    public EmailBody(String studyId, String email, String languageId, String taskType, String participantId, String deviceType) {
        this.studyId = studyId;
        this.email = email;
        this.languageId = languageId;
        this.taskType = taskType;
        this.participantId = participantId;
        this.deviceType = deviceType;
    }

    public EmailBody(String email, String cognitoId, String subject, String taskType, String studyId, String languageId, String participantId, String deviceType) {
        this.email = email;
        this.cognitoId = cognitoId;
        this.subject = subject;
        this.taskType = taskType;
        this.studyId = studyId;
        this.languageId = languageId;
        this.participantId = participantId;
        this.deviceType = deviceType;
    }
}
