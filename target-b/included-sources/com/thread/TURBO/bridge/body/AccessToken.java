package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("exp")
    private Integer exp;

    @SerializedName("pId")
    private String pId;

    @SerializedName("startDate")
    private long startDate;

    @SerializedName("status")
    public String status;

    @SerializedName("studyId")
    private String studyId;

    public AccessToken(String status) {
        this.status = status;
    }

    public Integer getExp() {
        return exp;
    }

    public String getPId() {
        return pId;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setExp(Integer exp) {
        this.exp = exp;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }
}
