package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One disclaimer of a consent or document and when the participant ticked it; sent with the signed document.
 */
public class ConsentDisclaimerBody implements Serializable {
    @SerializedName("disclaimerId")
    private String disclaimerId;

    @SerializedName("consentId")
    private String consentId;

    @SerializedName("studyId")
    private String studyId;

    @SerializedName("siteId")
    private String siteId;

    @SerializedName("participantId")
    private String participantId;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("languageId")
    private String languageId;

    @SerializedName("displayLanguage")
    private String displayLanguage;

    @SerializedName("disclaimerContent")
    private String disclaimerContent;

    @SerializedName("displayDisclaimerContent")
    private String displayDisclaimerContent;

    @SerializedName("disclaimerCheckedOnUtc")
    private String disclaimerCheckedOnUtc;

    @SerializedName("disclaimerCheckedOnLocal")
    private String disclaimerCheckedOnLocal;

    @SerializedName("disclaimerCheckedOnOffset")
    private String disclaimerCheckedOnOffset;

    @SerializedName("isDisclaimerRequired")
    private boolean isDisclaimerRequired;

    public String getDisclaimerId() {
        return disclaimerId;
    }

    public String getDisclaimerCheckedOnUtc() {
        return disclaimerCheckedOnUtc;
    }

    public String getDisclaimerCheckedOnLocal() {
        return disclaimerCheckedOnLocal;
    }

    public void setDisclaimerId(String disclaimerId) {
        this.disclaimerId = disclaimerId;
    }

    public void setConsentId(String consentId) {
        this.consentId = consentId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

    public void setDisclaimerContent(String disclaimerContent) {
        this.disclaimerContent = disclaimerContent;
    }

    public void setDisplayDisclaimerContent(String displayDisclaimerContent) {
        this.displayDisclaimerContent = displayDisclaimerContent;
    }

    public void setDisclaimerCheckedOnUtc(String disclaimerCheckedOnUtc) {
        this.disclaimerCheckedOnUtc = disclaimerCheckedOnUtc;
    }

    public void setDisclaimerCheckedOnLocal(String disclaimerCheckedOnLocal) {
        this.disclaimerCheckedOnLocal = disclaimerCheckedOnLocal;
    }

    public void setDisclaimerCheckedOnOffset(String disclaimerCheckedOnOffset) {
        this.disclaimerCheckedOnOffset = disclaimerCheckedOnOffset;
    }

    public boolean getIsDisclaimerRequired() {
        return isDisclaimerRequired;
    }

    public void setIsDisclaimerRequired(boolean isDisclaimerRequired) {
        this.isDisclaimerRequired = isDisclaimerRequired;
    }
}
