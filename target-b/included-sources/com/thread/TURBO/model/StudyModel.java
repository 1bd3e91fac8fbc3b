package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every list field has no initializer, so its getter returns null until it is set. studyStartDate,
 * studyEndDate, verificationMethod and surveys have getters but no setters in this class.
 */
public class StudyModel
{

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("clientName")
    private String clientName;

    @SerializedName("dtVersionId")
    private String dtVersionId;

    @SerializedName("id")
    private String id;

    @SerializedName("milestonesList")
    private List<MileStoneModel> milestonesList;

    @SerializedName("name")
    private String name;

    /**
     * The field is onBoardType, but its key is onboardingType; the accessors follow the field
     * name.
     */
    @SerializedName("onboardingType")
    private String onBoardType;

    /**
     * Inside StudyModel, the name SiteInfo means the nested class below, not the list-based
     * SiteInfo in this package. The qualified name makes that plain.
     */
    @SerializedName("sitesInfo")
    private List<StudyModel.SiteInfo> sitesInfo;

    @SerializedName("studyDuration")
    private int studyDuration;

    @SerializedName("studyStartDate")
    private long studyStartDate;

    @SerializedName("studyEndDate")
    private long studyEndDate;

    @SerializedName("title")
    private String title;

    @SerializedName("verificationMethod")
    private String verificationMethod;

    @SerializedName("adherence")
    private boolean adherence;

    @SerializedName("surveys")
    private List<StudyModel.Survey> surveys;

    /**
     * The field and its getter share the name isManualStudyStart, while the setter drops the
     * prefix. isPinPointEnabled works the same way.
     */
    @SerializedName("isManualStudyStart")
    private boolean isManualStudyStart;

    @SerializedName("telehealthIntegration")
    private boolean telehealthIntegration;

    /**
     * Public, unlike most fields, so it can be changed without going through setActivityAllowed.
     * The same holds for electronicSignatureEnabled.
     */
    @SerializedName("activityAllowed")
    public boolean activityAllowed;

    @SerializedName("consentEnabled")
    private boolean consentEnabled;

    @SerializedName("isPinPointEnabled")
    private boolean isPinPointEnabled;

    @SerializedName("timetravelAllowed")
    private boolean timetravelAllowed;

    @SerializedName("electronicSignatureEnabled")
    public boolean electronicSignatureEnabled;

    /**
     * Uses "has" rather than "is" for the adherence flag.
     */
    public boolean hasAdherence()
    {
        return adherence;
    }

    public boolean isActivityAllowed()
    {
        return activityAllowed;
    }

    public boolean isConsentEnabled()
    {
        return consentEnabled;
    }

    /**
     * Reads electronicSignatureEnabled; setESignature writes that same field.
     */
    public boolean isESignature()
    {
        return electronicSignatureEnabled;
    }

    public boolean isManualStudyStart()
    {
        return isManualStudyStart;
    }

    public boolean isPinPointEnabled()
    {
        return isPinPointEnabled;
    }

    public boolean isTelehealthIntegration()
    {
        return telehealthIntegration;
    }

    public boolean isTimetravelAllowed()
    {
        return timetravelAllowed;
    }

    public void setActivityAllowed(boolean activityAllowed)
    {
        this.activityAllowed = activityAllowed;
    }

    public void setAdherence(boolean adherence)
    {
        this.adherence = adherence;
    }

    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }

    public void setClientName(String clientName)
    {
        this.clientName = clientName;
    }

    public void setConsentEnabled(boolean consentEnabled)
    {
        this.consentEnabled = consentEnabled;
    }

    public void setDtVersionId(String dtVersionId)
    {
        this.dtVersionId = dtVersionId;
    }

    public void setESignature(boolean eSignature)
    {
        this.electronicSignatureEnabled = eSignature;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setManualStudyStart(boolean manualStudyStart)
    {
        isManualStudyStart = manualStudyStart;
    }

    public void setMilestonesList(List<MileStoneModel> milestonesList)
    {
        this.milestonesList = milestonesList;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOnBoardType(String onBoardType)
    {
        this.onBoardType = onBoardType;
    }

    public void setPinPointEnabled(boolean pinPointEnabled)
    {
        isPinPointEnabled = pinPointEnabled;
    }

    public void setSitesInfo(List<StudyModel.SiteInfo> sitesInfo)
    {
        this.sitesInfo = sitesInfo;
    }

    public void setStudyDuration(int studyDuration)
    {
        this.studyDuration = studyDuration;
    }

    public void setTelehealthIntegration(boolean telehealthIntegration)
    {
        this.telehealthIntegration = telehealthIntegration;
    }

    public void setTimetravelAllowed(boolean timetravelAllowed)
    {
        this.timetravelAllowed = timetravelAllowed;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getClientId()
    {
        return clientId;
    }

    public String getClientName()
    {
        return clientName;
    }

    public String getDtVersionId()
    {
        return dtVersionId;
    }

    public String getId()
    {
        return id;
    }

    public List<MileStoneModel> getMilestonesList()
    {
        return milestonesList;
    }

    public String getName()
    {
        return name;
    }

    public String getOnBoardType()
    {
        return onBoardType;
    }

    public List<StudyModel.SiteInfo> getSitesInfo()
    {
        return sitesInfo;
    }

    public int getStudyDuration()
    {
        return studyDuration;
    }

    public long getStudyEndDate()
    {
        return studyEndDate;
    }

    public long getStudyStartDate()
    {
        return studyStartDate;
    }

    public List<StudyModel.Survey> getSurveys()
    {
        return surveys;
    }

    public String getTitle()
    {
        return title;
    }

    public String getVerificationMethod()
    {
        return verificationMethod;
    }

    /**
     * Fields are package-private and default to null or false until filled. The id key is held in
     * surveyId.
     */
    public static class Survey
    {
        @SerializedName("id")
        String surveyId;
        @SerializedName("title")
        String title;
        @SerializedName("reportable")
        boolean reportable;
        @SerializedName("type")
        String type;

        public boolean getReportable()
        {
            return reportable;
        }

        public String getSurveyId()
        {
            return surveyId;
        }

        public String getTitle()
        {
            return title;
        }

        public String getType()
        {
            return type;
        }

        public void setReportable(boolean reportable)
        {
            this.reportable = reportable;
        }

        public void setSurveyId(String surveyId)
        {
            this.surveyId = surveyId;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public void setType(String type)
        {
            this.type = type;
        }


    }

    /**
     * Holds only id and name. It is separate from com.thread.TURBO.model.SiteInfo, which is a list
     * of SiteMeta entries.
     */
    public static class SiteInfo
    {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;
    }
}
