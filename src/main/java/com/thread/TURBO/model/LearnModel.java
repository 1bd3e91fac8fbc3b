package com.thread.TURBO.model;

import ia.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Content model holding sections, feedback and sharing data. Any field that was never set stays
 * null, so every getter here can return null.
 */
public class LearnModel implements Serializable {

    @c_2("sections")
    private ArrayList<SectionItem> sections;
    @c_2("feedback")
    private Feedback feedback;
    @c_2("socialSharing")
    private SocialSharing socialSharing;

    public Feedback getFeedback() {
        return feedback;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * model.
     */
    public ArrayList<SectionItem> getSections() {
        return sections;
    }

    public SocialSharing getSocialSharing() {
        return socialSharing;
    }

    /**
     * Feedback block. Title, icon, quiz list and summary are each null until set.
     */
    public static class Feedback implements Serializable {
        @c_2("title")
        private String title;
        @c_2("icon")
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

        @c_2("quiz")
        private ArrayList<QuizItem> quiz;
        @c_2("summary")
        public String summary;

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    public static class SocialSharing implements Serializable {

        @c_2("title")
        private String title;
        @c_2("summary")
        private String summary;
        @c_2("sharingOptions")
        private Map<String, SharingOptions> sharingOptions;

        /**
         * Returns the stored map itself. It is null when it was never set.
         */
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

            @c_2("subject")
            private String subject;
            @c_2("body")
            private String body;
            @c_2("icon")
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
     * One quiz question. The int fields default to 0 and the booleans to false when never set, so
     * minValue == maxValue == 0 may mean the range was absent.
     */
    public static class QuizItem {

        @c_2("body")
        private String body;
        @c_2("defaultValue")
        private int defaultValue;
        @c_2("intervals")
        private int intervals;
        @c_2("direction")
        private String direction;
        @c_2("identifier")
        private String identifier;
        @c_2("labels")
        private ArrayList<String> labels;
        @c_2("type")
        private String type;
        @c_2("maxValue")
        private int maxValue;
        @c_2("minValue")
        private int minValue;
        @c_2("middleValue")
        private boolean middleValue;
        @c_2("skippable")
        private boolean skippable;
        @c_2("limit")
        private String limit;
        /**
         * Unlike the fields above, this one has no annotation. It is null until setLabelsInEnglish
         * is called.
         */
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

    /**
     * One content section. The annotation value for sectionType is "type", not the field name, so
     * keep that value if the field is renamed.
     */
    public static class SectionItem {

        @c_2("id")
        private String id;

        @c_2("type")
        private String sectionType;

        @c_2("sectionIcon")
        private String sectionIcon;

        @c_2("sectionTitle")
        private String sectionTitle;

        @c_2("sectionHtmlDetails")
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
