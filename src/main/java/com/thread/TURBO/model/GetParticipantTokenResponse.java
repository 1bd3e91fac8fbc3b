/*
 * Holds a token lookup response: a status string, a numeric status code and a nested result with
 * email, study id and token. The outer and inner classes both implement Serializable, so the whole
 * object can go through Java serialization. DataResult is non-static, so each instance keeps a
 * reference to its enclosing response and must be created through one.
 */
package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetParticipantTokenResponse implements Serializable {

    /**
     * Has no SerializedName, so Gson maps it from the JSON key result by field name alone.
     */
    private DataResult result;

    private String status;

    private int statusCode;

    public DataResult getResult ()
    {
        return result;
    }

    public String getStatus ()
    {
        return status;
    }

    public int getStatusCode ()
    {
        return statusCode;
    }

    public void setResult (DataResult result)
    {
        this.result = result;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public void setStatusCode (int statusCode)
    {
        this.statusCode = statusCode;
    }

    public class DataResult implements Serializable {

        @SerializedName("email")
        public String email;

        @SerializedName("study_id")
        public String study_id;

        @SerializedName("token")
        public String token;

        public String getEmail() {
            return email;
        }

        public String getStudy_id() {
            return study_id;
        }

        public String getToken() {
            return token;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setStudy_id(String study_id) {
            this.study_id = study_id;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
