package com.thread.TURBO.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParticipantStatus {

    @Expose
    @SerializedName("startDate")
    private long startDate;
    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("userDefinedParticipantId")
    private String userDefinedParticipantId;
    /**
     * The key is spelled "mlFLag" and must match the JSON exactly.
     */
    @Expose
    @SerializedName("mlFLag")
    private Boolean mlFLag;

    public Boolean getMlFLag() {
        return mlFLag;
    }

    public String getPid() {
        return pid;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getUserDefinedParticipantId() {
        return userDefinedParticipantId;
    }

    public void setMlFLag(Boolean mlFLag) {
        this.mlFLag = mlFLag;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * The Integer is unboxed and widened to long. A null argument throws NullPointerException, and
     * only values within int range can be set through this setter.
     */
    public void setStartDate(Integer startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserDefinedParticipantId(String userDefinedParticipantId) {
        this.userDefinedParticipantId = userDefinedParticipantId;
    }
}
