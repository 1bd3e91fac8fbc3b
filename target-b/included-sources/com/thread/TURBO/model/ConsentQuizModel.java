package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import org.talberia.backbone.model.Choice;

import java.io.Serializable;
import java.util.List;

/**
 * The quiz of a consent: its questions and the pass and fail messages and icons.
 */
public class ConsentQuizModel implements Serializable {
    @SerializedName("questions")
    private List<QuizQuestion> questions;

    @SerializedName("successMessage")
    private String successMessage;

    @SerializedName("failureMessage")
    private String failureMessage;

    @SerializedName("correctIcon")
    private String correctIcon;

    @SerializedName("incorrectIcon")
    private String incorrectIcon;

    public List<QuizQuestion> getQuestions() {
        return questions;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public String getCorrectIcon() {
        return correctIcon;
    }

    public String getIncorrectIcon() {
        return incorrectIcon;
    }


    /**
     * One quiz question.
     */
    public static class QuizQuestion implements Serializable {
        @SerializedName("identifier")
        private String identifier;

        @SerializedName("type")
        private String type;

        @SerializedName("prompt")
        private String prompt;

        /** The answers offered; the one whose value is expectedAnswer is right. */
        @SerializedName("choices")
        private List<Choice<String>> choices;

        @SerializedName("expectedAnswer")
        private String expectedAnswer;

        public List<Choice<String>> getChoices() {
            return choices;
        }

        public String getExpectedAnswer() {
            return expectedAnswer;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getType() {
            return type;
        }

        public String getPrompt() {
            return prompt;
        }
    }
}
