package com.thread.TURBO.model;

import ia.c_2;

import java.util.List;

/**
 * Every list field has no initializer, so its getter returns null until it is set. studyStartDate,
 * studyEndDate, verificationMethod and surveys have getters but no setters in this class.
 */
public class StudyModel
{

    @c_2("clientId")
    private String clientId;

    @c_2("clientName")
    private String clientName;

    @c_2("dtVersionId")
    private String dtVersionId;

    @c_2("id")
    private String id;

    @c_2("milestonesList")
    private List<MileStoneModel> milestonesList;

    @c_2("name")
    private String name;

    /**
     * The field is onBoardType, but its key is onboardingType; the accessors follow the field
     * name.
     */
    @c_2("onboardingType")
    private String onBoardType;

    /**
     * Inside StudyModel, the name SiteInfo means the nested class below, not the list-based
     * SiteInfo in this package. The qualified name makes that plain.
     */
    @c_2("sitesInfo")
    private List<StudyModel.SiteInfo> sitesInfo;

    @c_2("studyDuration")
    private int studyDuration;

    @c_2("studyStartDate")
    private long studyStartDate;

    @c_2("studyEndDate")
    private long studyEndDate;

    @c_2("title")
    private String title;

    @c_2("verificationMethod")
    private String verificationMethod;

    @c_2("adherence")
    private boolean adherence;

    @c_2("surveys")
    private List<StudyModel.Survey> surveys;

    /**
     * The field and its getter share the name isManualStudyStart, while the setter drops the
     * prefix. isPinPointEnabled works the same way.
     */
    @c_2("isManualStudyStart")
    private boolean isManualStudyStart;

    @c_2("telehealthIntegration")
    private boolean telehealthIntegration;

    /**
     * Public, unlike most fields, so it can be changed without going through setActivityAllowed.
     * The same holds for electronicSignatureEnabled.
     */
    @c_2("activityAllowed")
    public boolean activityAllowed;

    @c_2("consentEnabled")
    private boolean consentEnabled;

    @c_2("isPinPointEnabled")
    private boolean isPinPointEnabled;

    @c_2("timetravelAllowed")
    private boolean timetravelAllowed;

    @c_2("electronicSignatureEnabled")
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
        @c_2("id")
        String surveyId;
        @c_2("title")
        String title;
        @c_2("reportable")
        boolean reportable;
        @c_2("type")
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
        @c_2("id")
        public String id;

        @c_2("name")
        public String name;
    }
}
