package com.thread.TURBO.model;

/**
 * No field carries a SerializedName name.
 */
public class Countrylistmodel {
    /**
     * The two Boolean fields are boxed, so each can be null when unset. Callers that unbox the
     * getters must handle null.
     */
    private Boolean isPinpointEnable;

    private String baseUrlServerless;

    /**
     * active is held as a String, not a boolean, so checks on it compare text.
     */
    private String active;

    private String countryGroupId;

    private String countryType;

    private Boolean isTelehealthEnabled;

    private String groupName;

    private String baseUrl;

    private String instanceId;

    private String isoCode2;

    private String isoCode3;

    private String name;

    private String studyId;

    /**
     * The underscore in country_id is kept in its getter and setter names.
     */
    private String country_id;

    private String serverlessWebSocketUrl;


    public String getActive() {
        return active;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseUrlServerless() {
        return baseUrlServerless;
    }

    public String getCountryGroupId() {
        return countryGroupId;
    }

    public String getCountryType() {
        return countryType;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Boolean getIsPinpointEnable() {
        return isPinpointEnable;
    }

    public Boolean getIsTelehealthEnabled() {
        return isTelehealthEnabled;
    }

    public String getIsoCode2() {
        return isoCode2;
    }

    public String getIsoCode3() {
        return isoCode3;
    }

    public String getName() {
        return name;
    }

    public String getServerlessWebSocketUrl() {
        return serverlessWebSocketUrl;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBaseUrlServerless(String baseUrlServerless) {
        this.baseUrlServerless = baseUrlServerless;
    }

    public void setCountryGroupId(String countryGroupId) {
        this.countryGroupId = countryGroupId;
    }

    public void setCountryType(String countryType) {
        this.countryType = countryType;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIsPinpointEnable(Boolean isPinpointEnable) {
        this.isPinpointEnable = isPinpointEnable;
    }

    public void setIsTelehealthEnabled(Boolean isTelehealthEnabled) {
        this.isTelehealthEnabled = isTelehealthEnabled;
    }

    public void setIsoCode2(String isoCode2) {
        this.isoCode2 = isoCode2;
    }

    public void setIsoCode3(String isoCode3) {
        this.isoCode3 = isoCode3;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerlessWebSocketUrl(String serverlessWebSocketUrl) {
        this.serverlessWebSocketUrl = serverlessWebSocketUrl;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    /**
     * Output is labelled "ClassPojo", not with the class name. It lists fields in a fixed order
     * for logging.
     */
    @Override
    public String toString() {
        return "ClassPojo [isPinpointEnable = " + isPinpointEnable + ", baseUrlServerless = " + baseUrlServerless + ", active = " + active + ", countryGroupId = " + countryGroupId + ", countryType = " + countryType + ", isTelehealthEnabled = " + isTelehealthEnabled + ", groupName = " + groupName + ", baseUrl = " + baseUrl + ", instanceId = " + instanceId + ", isoCode2 = " + isoCode2 + ", isoCode3 = " + isoCode3 + ", name = " + name + ", studyId = " + studyId + ", country_id = " + country_id + "]";
    }
}
