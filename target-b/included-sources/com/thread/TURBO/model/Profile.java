package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Participant profile read from JSON. The boxed Boolean fields stay null when their key is absent.
 * The primitive optInSMS and countryTelehealthEnabled fall back to false, and the long dates fall
 * back to 0.
 */
public class Profile implements Serializable {

    @SerializedName("pid")
    private String pid;
    @SerializedName("active")
    private Boolean active;
    @SerializedName("startDate")
    private long startDate;
    /**
     * Null when the response has no "participantMeta", so check getParticipantMeta before reading
     * its fields.
     */
    @SerializedName("participantMeta")
    private ParticipantMeta participantMeta;
    @SerializedName("registrationDate")
    private long registrationDate;
    @SerializedName("cognitoUsername")
    private String cognitoUsername;
    /**
     * Read independently of ParticipantMeta.email. The two values come from different keys and
     * need not match.
     */
    @SerializedName("email")
    private String email;
    @SerializedName("status")
    private String status;
    @SerializedName("country")
    private String country;
    @SerializedName("countryBaseUrl")
    private String countryBaseUrl;
    @SerializedName("studyId")
    private String studyId;
    @SerializedName("studyVersionId")
    private String studyVersionId;
    @SerializedName("consentStatus")
    private Boolean consentStatus;
    @SerializedName("profileImage")
    private String profileImage;
    @SerializedName("userDefinedParticipantId")
    private String userDefinedParticipantId;
    @SerializedName("languageId")
    private String languageId;
    @SerializedName("verificationPhoneOptInSms")
    private Boolean verificationPhoneOptInSms;
    /**
     * Primitive, so absent and false look the same here, unlike the boxed
     * verificationPhoneOptInSms and ParticipantMeta.optInSMS.
     */
    @SerializedName("optInSMS")
    private boolean optInSMS;

    @SerializedName("countryTelehealthEnabled")
    private boolean countryTelehealthEnabled;

    /**
     * These four fields are public and have no accessors, so they are read and written directly.
     */
    @SerializedName("verificationMethod")
    public String verificationMethod;

    @SerializedName("mobileCountryCode")
    public String mobileCountryCode;

    @SerializedName("mobileIso3")
    public String mobileIso3;

    @SerializedName("mobile")
    public String mobile;

    public Boolean getActive() {
        return active;
    }

    public String getCognitoUsername() {
        return cognitoUsername;
    }

    public Boolean getConsentStatus() {
        return consentStatus;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryBaseUrl() {
        return countryBaseUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguageId() {
        return languageId;
    }

    public ParticipantMeta getParticipantMeta() {
        return participantMeta;
    }

    public String getPid() {
        return pid;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public long getRegistrationDate() {
        return registrationDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public String getUserDefinedParticipantId() {
        return userDefinedParticipantId;
    }

    public Boolean getVerificationPhoneOptInSms() {
        return verificationPhoneOptInSms;
    }

    public boolean isCountryTelehealthEnabled() {
        return countryTelehealthEnabled;
    }

    public boolean isOptInSMS() {
        return optInSMS;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setCognitoUsername(String cognitoUsername) {
        this.cognitoUsername = cognitoUsername;
    }

    public void setConsentStatus(Boolean consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryBaseUrl(String countryBaseUrl) {
        this.countryBaseUrl = countryBaseUrl;
    }

    public void setCountryTelehealthEnabled(boolean countryTelehealthEnabled) {
        this.countryTelehealthEnabled = countryTelehealthEnabled;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setOptInSMS(boolean optInSMS) {
        this.optInSMS = optInSMS;
    }

    public void setParticipantMeta(ParticipantMeta participantMeta) {
        this.participantMeta = participantMeta;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public void setUserDefinedParticipantId(String userDefinedParticipantId) {
        this.userDefinedParticipantId = userDefinedParticipantId;
    }

    public void setVerificationPhoneOptInSms(Boolean verificationPhoneOptInSms) {
        this.verificationPhoneOptInSms = verificationPhoneOptInSms;
    }

}
