package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * A response wrapper holding status text, a numeric code, and one IRBStatusResult.
 */
public class IRBStatusModel {
    @SerializedName("status")
    private String status;
    /**
     * This is a primitive int, so it reads 0 when never set.
     */
    @SerializedName("statusCode")
    private int statusCode;
    IRBStatusResult result;

    public IRBStatusResult getResult() {
        return result;
    }

    public void setResult(IRBStatusResult result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * This is a non-static inner class, so constructing it with new outside this class needs an
     * IRBStatusModel instance.
     */
    public class IRBStatusResult {
        
        @SerializedName("id")
        private String id;
        
        @SerializedName("s3Location")
        private String s3Location;
       
        @SerializedName("created_by")
        private String created_by;
        
        /**
         * The created and modified times are kept as strings. Nothing here parses them or checks
         * their format.
         */
        @SerializedName("created_time")
        private String created_time;
        
        @SerializedName("modified_by")
        private String modified_by;
        
        @SerializedName("modified_time")
        private String modified_time;
        
        /**
         * This is a separate field from the outer model's status, so the two values can differ.
         */
        @SerializedName("status")
        private String status;
        
        @SerializedName("clientId")
        private String clientId;
        
        @SerializedName("studyId")
        private String studyId;
        
        @SerializedName("sessionId")
        private String sessionId;
        
        @SerializedName("os")
        private String os;
        
        @SerializedName("deviceType")
        private String deviceType;
        
        @SerializedName("message")
        private String message;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getS3Location() {
            return s3Location;
        }

        public void setS3Location(String s3Location) {
            this.s3Location = s3Location;
        }

        public String getCreated_by() {
            return created_by;
        }

        public void setCreated_by(String created_by) {
            this.created_by = created_by;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public String getModified_by() {
            return modified_by;
        }

        public void setModified_by(String modified_by) {
            this.modified_by = modified_by;
        }

        public String getModified_time() {
            return modified_time;
        }

        public void setModified_time(String modified_time) {
            this.modified_time = modified_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getStudyId() {
            return studyId;
        }

        public void setStudyId(String studyId) {
            this.studyId = studyId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
