package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the study's eligibility questions. The list is null until it is assigned.
 */
public class EligibilityModel {

    @SerializedName("studyEligibilityQuestions")
    public List<StudyEligibilityQuestions> studyEligibilityQuestions;

    /**
     * This is a non-static inner class, so creating one with new outside this class needs an
     * EligibilityModel instance.
     */
    public class StudyEligibilityQuestions{

        @SerializedName("id")
        public String id;

        @SerializedName("body")
        public String questionText;

        @SerializedName("displayQuestionBody")
        public String displayQuestionBody;

        @SerializedName("type")
        public String questionType;

        /**
         * This is a primitive, so it reads 0 when never set, and 0 cannot be told apart from an
         * absent answer.
         */
        @SerializedName("expectedAnswer")
        public int expectedAnswer;

        @SerializedName("expectedAnswers")
        public int[] expectedAnswers;

        @SerializedName("options")
        public List<Options> optionsList;
    }

    public class Options{
        @SerializedName("value")
        public int value;
        @SerializedName("label")
        public String label;
        @SerializedName("displayLabel")
        public String displayLabel;
    }
}
