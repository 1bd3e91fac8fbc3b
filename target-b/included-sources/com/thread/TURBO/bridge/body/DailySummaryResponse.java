package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parsed daily summary with one entry per survey, each listing its completion times. The block
 * comments give the JSON shape. Every field stays null when the response lacks it.
 */
public class DailySummaryResponse {

    /**
     * participantSurveyResponsesDetails : []
     * participantId : string
     * siteId : string
     * studyId : string
     * timezone : string
     */
    @Expose
    @SerializedName(value = "participantId")
    private String participantId;

    @Expose
    @SerializedName(value = "timezone")
    private String timezone;

    /**
     * The list is null, not empty, when the key is missing, so callers that iterate it need a null
     * check.
     */
    @Expose
    @SerializedName(value = "participantSurveyResponsesDetails")
    private List<ParticipantSurveyResponsesDetailsBean> participantSurveyResponsesDetails;

    @Expose
    @SerializedName(value = "siteId")
    private String siteId;

    @Expose
    @SerializedName(value = "studyId")
    private String studyId;

    public String getParticipantId() {
        return participantId;
    }

    public List<ParticipantSurveyResponsesDetailsBean> getParticipantSurveyResponsesDetails() {
        return participantSurveyResponsesDetails;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setParticipantSurveyResponsesDetails(List<ParticipantSurveyResponsesDetailsBean> participantSurveyResponsesDetails) {
        this.participantSurveyResponsesDetails = participantSurveyResponsesDetails;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Per-survey details. surveyId and timezone repeat at this level, and nothing here checks them
     * against the outer values.
     */
    public static class ParticipantSurveyResponsesDetailsBean {
        /**
         * dailyCompletionTimes : []
         * surveyId : string
         * timezone : string
         */

        @Expose
        @SerializedName(value = "surveyId")
        private String surveyId;

        @Expose
        @SerializedName(value = "timezone")
        private String timezone;

        @Expose
        @SerializedName(value = "dailyCompletionTimes")
        private List<DailyCompletionTimesBean> dailyCompletionTimes;

        public List<DailyCompletionTimesBean> getDailyCompletionTimes() {
            return dailyCompletionTimes;
        }

        public String getSurveyId() {
            return surveyId;
        }

        public String getTimezone() {
            return timezone;
        }

        public void setDailyCompletionTimes(List<DailyCompletionTimesBean> dailyCompletionTimes) {
            this.dailyCompletionTimes = dailyCompletionTimes;
        }

        public void setSurveyId(String surveyId) {
            this.surveyId = surveyId;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        /**
         * One completion. The time stays the string as received, with no parsing, and surveyId
         * repeats the parent's id.
         */
        public static class DailyCompletionTimesBean {
            /**
             * dailyCompletionTime : string
             * responseId : string
             * surveyId : string
             */

            @Expose
            @SerializedName(value = "dailyCompletionTime")
            private String dailyCompletionTime;

            @Expose
            @SerializedName(value = "responseId")
            private String responseId;

            @Expose
            @SerializedName(value = "surveyId")
            private String surveyId;

            public String getDailyCompletionTime() {
                return dailyCompletionTime;
            }

            public String getResponseId() {
                return responseId;
            }

            public String getSurveyId() {
                return surveyId;
            }

            public void setDailyCompletionTime(String dailyCompletionTime) {
                this.dailyCompletionTime = dailyCompletionTime;
            }

            public void setResponseId(String responseId) {
                this.responseId = responseId;
            }

            public void setSurveyId(String surveyId) {
                this.surveyId = surveyId;
            }
        }
    }

    /**
     * Prints fields in a different order from their declaration. The nested beans do not override
     * toString, so list entries print as class name and hash.
     */
    @Override
    public String toString() {
        return "DailySummaryResponse{" +
                "studyId='" + studyId + '\'' +
                ", participantId='" + participantId + '\'' +
                ", siteId='" + siteId + '\'' +
                ", participantSurveyResponsesDetails=" + participantSurveyResponsesDetails +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}
