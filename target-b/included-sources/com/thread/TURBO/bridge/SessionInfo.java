package com.thread.TURBO.bridge;

import com.thread.TURBO.model.LanguageCountryModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mutable holder with no validation. Fields that are never set stay null, 0 or false.
 */
public class SessionInfo {

    private String countryCode;

    @SerializedName("accesstoken")
    private String accessToken;
    @SerializedName("refreshtoken")
    private String refreshToken;
    @SerializedName("expires")
    private long expires;
    @SerializedName("duration")
    private int duration;

    @SerializedName("loggedInTime")
    private long loggedInTime;

    private String phoneNumber;


    private String studyName;

    @SerializedName("startDate")
    private long startDate;

    private String userName;


    @SerializedName("studyVersionId")
    private String studyVersionId;

    private String compiledVersionId;

    private boolean isLagacyUser;

    private List<LanguageCountryModel.LanguagesBean> languages = null;

    private List<LanguageCountryModel.Countries> countries;

    /**
     * This is boxed, so null (never set) is distinct from false. Unboxing a null value into a
     * boolean throws NullPointerException.
     */
    private Boolean mlFLag;


    public String getAccessToken() {
        return accessToken;
    }

    public String getCompiledVersionId() {
        return compiledVersionId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here. The same holds
     * for getLanguages and for the list passed to either setter.
     */
    public List<LanguageCountryModel.Countries> getCountries() {
        return countries;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getDuration() {
        return duration;
    }

    public long getExpires() {
        return expires;
    }

    public List<LanguageCountryModel.LanguagesBean> getLanguages() {
        return languages;
    }

    public long getLoggedInTime() {
        return loggedInTime;
    }

    public Boolean getMlFLag() {
        return mlFLag;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getStudyName() {
        return studyName;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The accessor pair is isLagacyUser and setLagacyUser, following boolean bean naming, which
     * drops the "is" prefix on the setter.
     */
    public boolean isLagacyUser() {
        return isLagacyUser;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCompiledVersionId(String compiledVersionId) {
        this.compiledVersionId = compiledVersionId;
    }

    public void setCountries(List<LanguageCountryModel.Countries> countries) {
        this.countries = countries;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setLagacyUser(boolean lagacyUser) {
        isLagacyUser = lagacyUser;
    }

    public void setLanguages(List<LanguageCountryModel.LanguagesBean> languages) {
        this.languages = languages;
    }

    public void setLoggedInTime(long loggedInTime) {
        this.loggedInTime = loggedInTime;
    }

    public void setMlFLag(Boolean mlFLag) {
        this.mlFLag = mlFLag;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
