package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the language and country lists along with the top-level resource URLs.
 */
public class LanguageCountryModel {


    /**
     * Resource URLs appear both here and per language as androifResourceURL. Nothing here links
     * the two.
     */
    @SerializedName("iOSResourceURL")
    public String iOSResourceURL;
    @SerializedName("androidResourceURL")
    public String androidResourceURL;
    @SerializedName("countries")
    public List<Countries> countries;

    @SerializedName("languages")
    public List<LanguagesBean> languages;

    public static class LanguagesBean {
        /**
         * This is typed Object, so any value shape fits, and callers must check the type before
         * use.
         */
        @SerializedName("created_by")
        public Object createdBy;
        /**
         * The key is spelled "sort_Order" with that capitalisation. It is a primitive int, so it
         * reads 0 when never set.
         */
        @SerializedName("sort_Order")
        public int sortOrder;
        @SerializedName("active")
        public boolean active;
        @SerializedName("created_time")
        public long createdTime;
        @SerializedName("language_culture")
        public String languageCulture;
        @SerializedName("language_id")
        public String languageId;
        @SerializedName("unique_seo_code")
        public String uniqueSeoCode;
        @SerializedName("name")
        public String name;
        @SerializedName("draft")
        public boolean draft;
        @SerializedName("display_name")
        public String display_name;

        /**
         * The isDefault field is read by isDefault() and written by setDefault(). It is false when
         * never set.
         */
        @SerializedName("is_default")
        public boolean isDefault;

        /**
         * The spelling androif runs through the key, field, getter and setter alike.
         */
        @SerializedName("androifResourceURL")
        public String androifResourceURL;

        @SerializedName("languageName")
        public String languageName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(Object createdBy) {
            this.createdBy = createdBy;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public String getLanguageCulture() {
            return languageCulture;
        }

        public void setLanguageCulture(String languageCulture) {
            this.languageCulture = languageCulture;
        }

        public String getLanguageId() {
            return languageId;
        }

        public void setLanguageId(String languageId) {
            this.languageId = languageId;
        }

        public String getUniqueSeoCode() {
            return uniqueSeoCode;
        }

        public void setUniqueSeoCode(String uniqueSeoCode) {
            this.uniqueSeoCode = uniqueSeoCode;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public boolean getDraft() {
            return draft;
        }

        public void setDraft(boolean draft) {
            this.draft = draft;
        }

        public String getLanguageName() {
            return languageName;
        }

        public void setLanguageName(String languageName) {
            this.languageName = languageName;
        }

        public String getAndroifResourceURL() {
            return androifResourceURL;
        }

        public void setAndroifResourceURL(String androifResourceURL) {
            this.androifResourceURL = androifResourceURL;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }
    }

    /**
     * Country model
     */

    public static class Countries {

        public String getName() {
            return name;
        }

        @SerializedName("name")
        public String name;

        @SerializedName("country_id")
        public String country_id;

        @SerializedName("countryType")
        public boolean countryType;

        /**
         * Reads the isActive field declared below, and setActive writes that same field. This key
         * is distinct from LanguagesBean's "active".
         */
        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        @SerializedName("isActive")
        public boolean isActive;

        public String getIsoCode3() {
            return isoCode3;
        }

        public void setIsoCode3(String isoCode3) {
            this.isoCode3 = isoCode3;
        }

        @SerializedName("isoCode3")
        public String isoCode3;

        public void setName(String name) {
            this.name = name;
        }

        @SerializedName("isoCode2")
        public String isoCode2;

        @SerializedName("countryGroupId")
        public String countryGroupId;

        /**
         * This starts as an empty string rather than null, so getGroupName returns non-null unless
         * it is set to null.
         */
        @SerializedName("groupName")
        public String groupName = "";

        /**
         * baseUrl, baseUrlServerless and serverlessWebSocketUrl are kept per country. Nothing here
         * derives one from another.
         */
        @SerializedName("baseUrl")
        public String baseUrl;

        @SerializedName("baseUrlServerless")
        public String baseUrlServerless;

        @SerializedName("serverlessWebSocketUrl")
        public String serverlessWebSocketUrl;

        @SerializedName("instanceId")
        public String instanceId;

        /**
         * The primitive booleans in this class read false when never set, so an absent flag and
         * false look the same.
         */
        @SerializedName("isPinpointEnable")
        public boolean isPinpointEnable;

        public String getIsoCode2() {
            return isoCode2;
        }

        public void setIsoCode2(String isoCode2) {
            this.isoCode2 = isoCode2;
        }

        public String getCountry_id() {
            return country_id;
        }

        public void setCountry_id(String country_id) {
            this.country_id = country_id;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public boolean isCountryType() {
            return countryType;
        }

        public void setCountryType(boolean countryType) {
            this.countryType = countryType;
        }

        public boolean getIsPinpointEnable() {
            return isPinpointEnable;
        }

        public void setIsPinpointEnable(boolean pinpointEnable) {
            isPinpointEnable = pinpointEnable;
        }

        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public String getServerlessWebSocketUrl() {
            return serverlessWebSocketUrl;
        }

        public void setServerlessWebSocketUrl(String serverlessWebSocketUrl) {
            this.serverlessWebSocketUrl = serverlessWebSocketUrl;
        }

        public String getBaseUrlServerless() {
            return baseUrlServerless;
        }

        public void setBaseUrlServerless(String baseUrlServerless) {
            this.baseUrlServerless = baseUrlServerless;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getStudyId() {
            return studyId;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        /**
         * This has a getter only; there is no setter for havingOnlyDraftLanguage.
         */
        public boolean isHavingOnlyDraftLanguage() {
            return havingOnlyDraftLanguage;
        }

        @SerializedName("studyId")
        public String studyId;

        @SerializedName("havingOnlyDraftLanguage")
        public boolean havingOnlyDraftLanguage;

        public String getCountryGroupId() {
            return countryGroupId;
        }

        public void setCountryGroupId(String countryGroupId) {
            this.countryGroupId = countryGroupId;
        }

        /**
         * isTelehealthEnabled(), setTelehealthEnabled() and the field below all share one flag.
         */
        public boolean isTelehealthEnabled() {
            return isTelehealthEnabled;
        }

        @SerializedName("isTelehealthEnabled")
        public boolean isTelehealthEnabled;

        public void setTelehealthEnabled(boolean telehealthEnabled) {
            isTelehealthEnabled = telehealthEnabled;
        }
    }
}
