package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

/**
 * The invitation payload. Public keyed fields describe the participant and study; the private
 * fields below are set only through setters.
 */
public class InvitationResponse {

    @SerializedName("mobileCountryCode")
    public String mobileCountryCode;

    @SerializedName("registrationProcess")
    public String registrationProcess;


    /**
     * participant pid
     */
    @SerializedName("pid")
    public String pid;

    @SerializedName("email")
    public String email;

    @SerializedName("verificationMethod")
    public String verificationMethod;



    @SerializedName("mobile")
    public String mobile;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("password")
    public String password;

    @SerializedName("participantMeta")
    public ParticipantMeta participantMeta;

    @SerializedName("profileImage")
    public String profileImage;

    @SerializedName("studyId")
    public String studyId;

    @SerializedName("activationToken")
    public String activationToken;

    @SerializedName("mobileIso3")
    public String mobileIso3;

    /**
     * This field is typed as SiteInfo.SiteMeta, which is declared in SiteInfo.
     */
    @SerializedName("site")
    public SiteInfo.SiteMeta siteMeta;

    private List<LanguageCountryModel.Countries> countries;
    private List<LanguageCountryModel.LanguagesBean> languages;
    private String studyName;
    private StudyVersion studyVersion;
    /**
     * This is a Boolean wrapper, so it can be null, true or false. Unboxing null throws
     * NullPointerException.
     */
    private Boolean mlFLag;

    /**
     * This is the only constructor. It takes languages; every other field stays null until
     * assigned.
     */
    public InvitationResponse(List<LanguageCountryModel.LanguagesBean> languages) {
        this.languages = languages;
    }

    public List<LanguageCountryModel.Countries> getCountries() {
        return countries;
    }

    public List<LanguageCountryModel.LanguagesBean> getLanguages() {
        return languages;
    }

    public Boolean getMlFLag() {
        return mlFLag;
    }

    public String getMobileIso3() {
        return mobileIso3;
    }

    public ParticipantMeta getParticipantMeta() {
        return participantMeta;
    }

    public String getStudyName() {
        return studyName;
    }

    public StudyVersion getStudyVersion() {
        return studyVersion;
    }

    public void setCountries(List<LanguageCountryModel.Countries> countries) {
        this.countries = countries;
    }

    public void setLanguages(List<LanguageCountryModel.LanguagesBean> languages) {
        this.languages = languages;
    }

    public void setMlFLag(Boolean mlFLag) {
        this.mlFLag = mlFLag;
    }

    public void setMobileIso3(String mobileIso3) {
        this.mobileIso3 = mobileIso3;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public void setStudyVersion(StudyVersion studyVersion) {
        this.studyVersion = studyVersion;
    }

    /**
     * This is static nested, so it can be created without an InvitationResponse.
     */
    public static class StudyVersion {

        private Boolean active;
        /**
         * createdAt and versionNumber are BigInteger, so they hold integers of any size without
         * overflow.
         */
        private BigInteger createdAt;
        private String createdBy;
        private String id;
        /**
         * liveAt, liveBy, modifiedAt and modifiedBy are typed Object, so callers must check the
         * runtime type before using them.
         */
        private Object liveAt;
        private Object liveBy;
        private Boolean liveVersion;
        private Object modifiedAt;
        private Object modifiedBy;
        private String studyId;
        private String versionDescription;
        private String versionName;
        private BigInteger versionNumber;

        public Boolean getActive() {
            return active;
        }

        public BigInteger getCreatedAt() {
            return createdAt;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public String getId() {
            return id;
        }

        public Object getLiveAt() {
            return liveAt;
        }

        public Object getLiveBy() {
            return liveBy;
        }

        public Boolean getLiveVersion() {
            return liveVersion;
        }

        public Object getModifiedAt() {
            return modifiedAt;
        }

        public Object getModifiedBy() {
            return modifiedBy;
        }

        public String getStudyId() {
            return studyId;
        }

        public String getVersionDescription() {
            return versionDescription;
        }

        public String getVersionName() {
            return versionName;
        }

        public BigInteger getVersionNumber() {
            return versionNumber;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public void setCreatedAt(BigInteger createdAt) {
            this.createdAt = createdAt;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLiveAt(Object liveAt) {
            this.liveAt = liveAt;
        }

        public void setLiveBy(Object liveBy) {
            this.liveBy = liveBy;
        }

        public void setLiveVersion(Boolean liveVersion) {
            this.liveVersion = liveVersion;
        }

        public void setModifiedAt(Object modifiedAt) {
            this.modifiedAt = modifiedAt;
        }

        public void setModifiedBy(Object modifiedBy) {
            this.modifiedBy = modifiedBy;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        public void setVersionDescription(String versionDescription) {
            this.versionDescription = versionDescription;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setVersionNumber(BigInteger versionNumber) {
            this.versionNumber = versionNumber;
        }
    }
}
