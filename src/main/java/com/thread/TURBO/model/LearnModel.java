/*
 * Holds a learning-content document parsed by Gson: a list of content sections, a feedback block
 * with quiz questions and a summary, and social-sharing settings keyed by option name. Every class
 * in the tree implements Serializable, so a parsed instance can be Java-serialized whole; any new
 * nested type placed in these fields must also be Serializable or serialization fails at runtime.
 * Each @SerializedName fixes the JSON key, so a field can be renamed in Java but changing the
 * annotation string breaks parsing. Keys absent from the JSON leave object fields null and
 * primitive fields 0 or false.
 */
package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LearnModel implements Serializable {

    /**
     * Sections keep the order the JSON lists them in; the list is null when the JSON has no
     * sections key.
     */
    @SerializedName("sections")
    private ArrayList<SectionItem> sections;
    @SerializedName("feedback")
    private Feedback feedback;
    @SerializedName("socialSharing")
    private SocialSharing socialSharing;

    public Feedback getFeedback() {
        return feedback;
    }

    public ArrayList<SectionItem> getSections() {
        return sections;
    }

    public SocialSharing getSocialSharing() {
        return socialSharing;
    }

    /**
     * Groups a titled quiz with a closing summary; setIcon is its only setter, so the icon can be
     * replaced after parsing.
     */
    public static class Feedback implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("icon")
        private String icon;

        public String getIcon() {
            return icon;
        }

        public ArrayList<QuizItem> getQuiz() {
            return quiz;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Quiz questions in the order the JSON lists them.
         */
        @SerializedName("quiz")
        private ArrayList<QuizItem> quiz;
        @SerializedName("summary")
        public String summary;

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    public static class SocialSharing implements Serializable {

        @SerializedName("title")
        private String title;
        @SerializedName("summary")
        private String summary;
        /**
         * Each JSON object key maps to one option's subject, body and icon.
         */
        @SerializedName("sharingOptions")
        private Map<String, SharingOptions> sharingOptions;

        public Map<String, SharingOptions> getSharingOptions() {
            return sharingOptions;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        public static class SharingOptions implements Serializable {

            @SerializedName("subject")
            private String subject;
            @SerializedName("body")
            private String body;
            @SerializedName("icon")
            private String icon;

            public String getBody() {
                return body;
            }

            public String getIcon() {
                return icon;
            }

            public String getSubject() {
                return subject;
            }

        }
    }

    /**
     * One quiz question. The scale fields minValue, maxValue, intervals and defaultValue are plain
     * ints, so a missing key reads as 0 and callers cannot tell an absent value from a real zero.
     */
    public static class QuizItem implements Serializable {

        @SerializedName("body")
        private String body;
        @SerializedName("defaultValue")
        private int defaultValue;
        @SerializedName("intervals")
        private int intervals;
        @SerializedName("direction")
        private String direction;
        @SerializedName("identifier")
        private String identifier;
        /**
         * Holds the labels as parsed; the English forms live separately in labelsInEnglish and are
         * filled through its setter.
         */
        @SerializedName("labels")
        private ArrayList<String> labels;
        @SerializedName("type")
        private String type;
        @SerializedName("maxValue")
        private int maxValue;
        @SerializedName("minValue")
        private int minValue;
        @SerializedName("middleValue")
        private boolean middleValue;
        @SerializedName("skippable")
        private boolean skippable;
        @SerializedName("limit")
        private String limit;
        private List<String> labelsInEnglish;



        public String getBody() {
            return body;
        }

        public int getDefaultValue() {
            return defaultValue;
        }

        public int getIntervals() {
            return intervals;
        }

        public String getDirection() {
            return direction;
        }

        public String getIdentifier() {
            return identifier;
        }

        public ArrayList<String> getLabels() {
            return labels;
        }

        public String getType() {
            return type;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public int getMinValue() {
            return minValue;
        }

        public boolean isMiddleValue() {
            return middleValue;
        }

        public boolean isSkippable() {
            return skippable;
        }

        public String getLimit() {
            return limit;
        }

        public List<String> getLabelsInEnglish() {
            return labelsInEnglish;
        }

        /**
         * Setters for body, limit, the min and max bounds and the English labels let these values
         * be overridden after parsing; the other question fields have only getters.
         */
        public void setBody(String body) {
            this.body = body;
        }

        public void setLabelsInEnglish(List<String> labelsInEnglish) {
            this.labelsInEnglish = labelsInEnglish;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setMaxValue(int maxValue) {
            this.maxValue = maxValue;
        }

        public void setMinValue(int minValue) {
            this.minValue = minValue;
        }
    }

    public static class SectionItem implements Serializable {

        @SerializedName("id")
        private String id;

        /**
         * The JSON key type is read into sectionType, so the Java name and the JSON key differ.
         */
        @SerializedName("type")
        private String sectionType;

        @SerializedName("sectionIcon")
        private String sectionIcon;

        @SerializedName("sectionTitle")
        private String sectionTitle;

        /**
         * Holds HTML markup as a raw string; nothing in this class parses or escapes it.
         */
        @SerializedName("sectionHtmlDetails")
        private String sectionHtmlDetails;

        public String getId() {
            return id;
        }

        public String getSectionHtmlDetails() {
            return sectionHtmlDetails;
        }

        public String getSectionIcon() {
            return sectionIcon;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }

        public String getSectionType() {
            return sectionType;
        }

        /**
         * Every section field has a setter, so a section can also be built by hand without JSON.
         */
        public void setId(String id) {
            this.id = id;
        }

        public void setSectionHtmlDetails(String sectionHtmlDetails) {
            this.sectionHtmlDetails = sectionHtmlDetails;
        }

        public void setSectionIcon(String sectionIcon) {
            this.sectionIcon = sectionIcon;
        }

        public void setSectionTitle(String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        public void setSectionType(String sectionType) {
            this.sectionType = sectionType;
        }
    }
}
