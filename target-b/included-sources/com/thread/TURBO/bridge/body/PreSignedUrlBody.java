package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

/**
 * Request for upload URLs of a survey answer's files, and the reply holding the URL per file name.
 */
public class PreSignedUrlBody {
    @SerializedName("studyId")
    private String studyId;

    @SerializedName("participantId")
    private String participantId;

    @SerializedName("surveyId")
    private String surveyId;

    @SerializedName("activityId")
    private String activityId;

    @SerializedName("questionType")
    private String questionType;

    @SerializedName("fileNames")
    private List<String> fileNames;

    @SerializedName("preSignedUrls")
    private Map<String, String> preSignedUrls;

    public Map<String, String> getPreSignedUrls() {
        return preSignedUrls;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
