package com.thread.TURBO.model;

import com.thread.TURBO.MainApp;

import java.io.Serializable;
import java.util.Date;

import org.talberia.backbone.utils.DateUtilsISO;

import app.session.PreferenceCache;

public class OnBoardingData implements Serializable {

    public String type;
    public String deviceId;
    public String participantId;
    public String studyId;
    public String siteId;
    public String questionId;
    public String participantOffset;
    public String questionType;
    public String questionBody;
    public String questionAnswer;
    public String consentSignDate;
    public String consentSignLocalDate;
    public String createdTime;
    public String appLanguageId;
    public String displayLanguage;
    public String displayQuestionBody;
    public String displayQuestionAnswer;
    public String studyVersionId;

    /**
     * Precondition: type must be non-null, because equalsIgnoreCase is called on it. Device,
     * study, site and version are read from the app stores at construction.
     */
    public OnBoardingData(String id, String questionType, String type, String questionBody,
                          String questionAnswer, String dispQuestionBody,  String dispQuestionAnswer) {
        this.deviceId = MainApp.storageComponents.getApiClient().getDeviceId();
        this.studyId = MainApp.storageComponents.getApiClient().getStudyId();
        this.siteId = MainApp.appComponents.getResourceManager().getSiteId();
        this.studyVersionId = MainApp.storageComponents.getApiClient().getStudyVersion();
        this.type = type;
        // For this type the participant id depends on enrollment type. "ByInvitation" uses the
        // normal participant id, and any other value uses the alternate one.
        if(type.equalsIgnoreCase("datavant")) {
            if ("ByInvitation".equalsIgnoreCase(MainApp.appComponents.getResourceManager().getOnBoardType())) {
                this.participantId = MainApp.appComponents.getResourceManager().getParticipantPid();
            } else {
                this.participantId = MainApp.appComponents.getResourceManager().getParticipantPid();
            }
        } else {
            this.participantId = MainApp.appComponents.getResourceManager().getParticipantPid();
        }
        this.questionId = id;
        this.questionType = questionType;
        // questionBody and questionAnswer take the display text when it is given and fall back to
        // the raw values. displayQuestionBody and displayQuestionAnswer below always keep the raw
        // arguments.
        if(dispQuestionBody == null) {
            this.questionBody = questionBody;
        } else {
            this.questionBody = dispQuestionBody;
        }
        if(dispQuestionAnswer == null) {
            this.questionAnswer = questionAnswer;
        } else {
            this.questionAnswer = dispQuestionAnswer;
        }
        // Stamped with the time of construction, not the time of sending.
        this.createdTime = DateUtilsISO.INSTANCE.formatDateInISOFormat(new Date());
        // A missing language preference becomes an empty string, not null.
        this.appLanguageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        this.displayLanguage = PreferenceCache.getPreferences(true).getString("languageCulture", "");
        this.displayLanguage = PreferenceCache.getPreferences(true).getString("languageCultureFull", "");
        this.displayQuestionBody = questionBody;
        this.displayQuestionAnswer = questionAnswer;
    }

    public void setConsentSignDate(String consentSignDate) {
        this.consentSignDate = consentSignDate;
    }

    public void setConsentSignLocalDate(String consentSignLocalDate) {
        this.consentSignLocalDate = consentSignLocalDate;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setParticipantOffset(String participantOffset) {
        this.participantOffset = participantOffset;
    }
}
