package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the list of dashboard entries; the list is null until set.
 */
public class Dashboard {

    @SerializedName("dashboards")
    private List<DashboardItem> dashboards;

    public List<DashboardItem> getDashboards() {
        return dashboards;
    }

    public void setDashboards(List<DashboardItem> dashboards) {
        this.dashboards = dashboards;
    }

    /**
     * A static nested class, so entries can be created without a Dashboard instance.
     */
    public static class DashboardItem {

        /**
         * All fields are Strings with SerializedName names equal to the field names. An unset field stays
         * null.
         */
        @SerializedName("title")
        private String title;

        @SerializedName("details")
        private String details;

        @SerializedName("questionId")
        private String questionId;

        @SerializedName("dashboardType")
        private String dashboardType;

        @SerializedName("key")
        private String key;

        @SerializedName("identifier")
        private String identifier;

        public String getDashboardType() {
            return dashboardType;
        }

        public String getDetails() {
            return details;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getKey() {
            return key;
        }

        public String getQuestionId() {
            return questionId;
        }

        public String getTitle() {
            return title;
        }

        public void setDashboardType(String dashboardType) {
            this.dashboardType = dashboardType;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
