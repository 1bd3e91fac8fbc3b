package com.thread.TURBO.model;

import ia.c_2;

import java.util.List;

/**
 * Wraps the list of dashboard entries; the list is null until set.
 */
public class Dashboard {

    @c_2("dashboards")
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
         * All fields are Strings with c_2 names equal to the field names. An unset field stays
         * null.
         */
        @c_2("title")
        private String title;

        @c_2("details")
        private String details;

        @c_2("questionId")
        private String questionId;

        @c_2("dashboardType")
        private String dashboardType;

        @c_2("key")
        private String key;

        @c_2("identifier")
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
