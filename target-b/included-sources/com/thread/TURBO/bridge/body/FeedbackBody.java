package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Feedback submission: one participant email and study, plus one item per answered question. All
 * fields are null until set. The setter and getter pass the same ArrayList reference through, so
 * outside changes show up here.
 */
public class FeedbackBody {

    @SerializedName("participantEmail")
    private String participantEmail;
    @SerializedName("studyId")
    private String studyId;
    @SerializedName("studyName")
    private String studyName;
    @SerializedName("responses")
    private ArrayList<FeedbackItem> responses;


    public String getParticipantEmail() {
        return participantEmail;
    }

    public ArrayList<FeedbackItem> getResponses() {
        return responses;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getStudyName() {
        return studyName;
    }

    public void setParticipantEmail(String participantEmail) {
        this.participantEmail = participantEmail;
    }

    public void setResponses(ArrayList<FeedbackItem> responses) {
        this.responses = responses;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    /**
     * One question with its answer. It holds questionText and answerText alongside
     * display-prefixed counterparts that have their own displayLanguage. Nothing here keeps the
     * two pairs consistent, so the caller fills each one. Every field is null until its setter
     * runs.
     */
    public static class FeedbackItem {

        @SerializedName("appLanguageId")
        private String appLanguageId;
        @SerializedName("questionType")
        private String questionType;
        @SerializedName("questionText")
        private String questionText;
        @SerializedName("questionId")
        private String questionId;
        @SerializedName("questionBody")
        private String questionBody;
        @SerializedName("answerText")
        private String answerText;
        /**
         * studyVersionId is carried on each item, not on the outer body.
         */
        @SerializedName("studyVersionId")
        private String studyVersionId;

        @SerializedName("displayQuestionText")
        private String displayQuestionText;

        @SerializedName("displayAnswerText")
        private String displayAnswerText;

        @SerializedName("displayLanguage")
        private String displayLanguage;

        public String getAnswerText() {
            return answerText;
        }

        public String getAppLanguageId() {
            return appLanguageId;
        }

        public String getDisplayAnswerText() {
            return displayAnswerText;
        }

        public String getDisplayLanguage() {
            return displayLanguage;
        }

        public String getDisplayQuestionText() {
            return displayQuestionText;
        }

        public String getQuestionBody() {
            return questionBody;
        }

        public String getQuestionId() {
            return questionId;
        }

        public String getQuestionText() {
            return questionText;
        }

        public String getQuestionType() {
            return questionType;
        }

        public String getStudyVersionId() {
            return studyVersionId;
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }

        public void setAppLanguageId(String appLanguageId) {
            this.appLanguageId = appLanguageId;
        }

        public void setDisplayAnswerText(String displayAnswerText) {
            this.displayAnswerText = displayAnswerText;
        }

        public void setDisplayLanguage(String displayLanguage) {
            this.displayLanguage = displayLanguage;
        }

        public void setDisplayQuestionText(String displayQuestionText) {
            this.displayQuestionText = displayQuestionText;
        }

        public void setQuestionBody(String questionBody) {
            this.questionBody = questionBody;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setQuestionText(String questionText) {
            this.questionText = questionText;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public void setStudyVersionId(String studyVersionId) {
            this.studyVersionId = studyVersionId;
        }
    }
}
