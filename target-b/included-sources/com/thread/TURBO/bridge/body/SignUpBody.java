package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.DataVantTokensMeta;
import com.thread.TURBO.model.ParticipantMeta;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Registration request body. The JSON keys come from the annotations, not from the field names.
 */
public class SignUpBody {
    @SerializedName("email")
    private String email;

    /**
     * The field name differs from its JSON key, so renaming the field does not change the wire
     * format.
     */
    @SerializedName("verificationOptInSMS")
    private Boolean verificationPhoneOptInSms;

    @SerializedName("registrationProcess")
    private String registrationProcess;

    @SerializedName("verificationMethod")
    private String verificationMethod;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("mobileCountryCode")
    private String mobileCountryCode;

    

    @SerializedName("datavantConsentStatus")
    private String datavantConsentStatus;

    @SerializedName("datavantToken")
    private ArrayList<DataVantTokensMeta> datavantToken;

    @SerializedName("pid")
    private String pid;

    @SerializedName("activationToken")
    private String activationToken;

    @SerializedName("password")
    private String password;

    @SerializedName("participantMeta")
    private ParticipantMeta participantMeta;

    @SerializedName("cognitoUsername")
    private String cognitoUsername;

    /**
     * Fixed to "Android" and has no setter.
     */
    @SerializedName("deviceType")
    private final String deviceType = "Android";
    @SerializedName("studyId")
    private String studyId;
    @SerializedName("studyVersionId")
    private String studyVersionId;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("participantLocalTime")
    private String participantLocalTime;
    /**
     * The key here is "participantLocalOffset", while SignInBody uses a field named
     * participantLocalTimeOffset.
     */
    @SerializedName("participantLocalOffset")
    private String participantLocalOffset;
    

    public void setEmail(String email) {
        this.email = email;
    }


    /**
     * Filled through the setters, then finished with build().
     */
    public SignUpBody() {
    }

    public void setVerificationPhoneOptInSms(Boolean verificationPhoneOptInSms) {
        this.verificationPhoneOptInSms = verificationPhoneOptInSms;
    }

    public void setRegistrationProcess(String registrationProcess) {
        this.registrationProcess = registrationProcess;
    }

    public void setVerificationMethod(String verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }



    public void setDatavantConsentStatus(String datavantConsentStatus) {
        this.datavantConsentStatus = datavantConsentStatus;
    }

    public void setDataVantTokens(ArrayList<DataVantTokensMeta> list) {
        this.datavantToken = list;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setActivationToken(String activationToken) {
        this.activationToken = activationToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setParticipantMeta(ParticipantMeta participantMeta) {
        this.participantMeta = participantMeta;
    }

    public void setCognitoUsername(String cognitoUsername) {
        this.cognitoUsername = cognitoUsername;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParticipantLocalTime(String participantLocalTime) {
        this.participantLocalTime = participantLocalTime;
    }

    public void setParticipantLocalOffset(String participantLocalOffset) {
        this.participantLocalOffset = participantLocalOffset;
    }

   
    public String getEmail() {
        return email;
    }


    public Boolean getVerificationPhoneOptInSms() {
        return verificationPhoneOptInSms;
    }

    public String getRegistrationProcess() {
        return registrationProcess;
    }

    public String getVerificationMethod() {
        return verificationMethod;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }


    public String getParticipantLocalTime() {
        return participantLocalTime;
    }

    public String getParticipantLocalOffset() {
        return participantLocalOffset;
    }



    public String getDatavantConsentStatus() {
        return datavantConsentStatus;
    }

    public String getPid() {
        return pid;
    }



    public String getActivationToken() {
        return activationToken;
    }




    public String getPassword() {
        return password;
    }

    public ParticipantMeta getParticipantMeta() {
        return participantMeta;
    }

    public String getCognitoUsername() {
        return cognitoUsername;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public String getDeviceId() {
        return deviceId;
    }



    /**
     * Overwrites the device id, study id, version, local time and offset with current config.
     * Values set earlier through those setters are lost, so call this last. Unlike SignInBody,
     * there is no instance-app branch.
     */
    public SignUpBody build() {
        setDeviceId(MainApp.storageComponents.getApiClient().getDeviceId());
        setStudyId(MainApp.storageComponents.getApiClient().getStudyId());
        setParticipantLocalTime(MainApp.appComponents.getResourceManager().getCurrentIsoDate());
        setStudyVersionId(MainApp.storageComponents.getApiClient().getStudyVersion());
        setParticipantLocalOffset(MainApp.appComponents.getResourceManager().getTimeZoneOffset());
        return this;
    }
}
