package com.thread.TURBO.model;

import ia.c_2;

import java.util.List;

/**
 * Holds the study's eligibility questions. The list is null until it is assigned.
 */
public class EligibilityModel {

    @c_2("studyEligibilityQuestions")
    public List<StudyEligibilityQuestions> studyEligibilityQuestions;

    /**
     * This is a non-static inner class, so creating one with new outside this class needs an
     * EligibilityModel instance.
     */
    public class StudyEligibilityQuestions{

        @c_2("id")
        public String id;

        @c_2("body")
        public String questionText;

        @c_2("displayQuestionBody")
        public String displayQuestionBody;

        @c_2("type")
        public String questionType;

        /**
         * This is a primitive, so it reads 0 when never set, and 0 cannot be told apart from an
         * absent answer.
         */
        @c_2("expectedAnswer")
        public int expectedAnswer;

        @c_2("expectedAnswers")
        public int[] expectedAnswers;

        @c_2("options")
        public List<Options> optionsList;
    }

    public class Options{
        @c_2("value")
        public int value;
        @c_2("label")
        public String label;
        @c_2("displayLabel")
        public String displayLabel;
    }
}
