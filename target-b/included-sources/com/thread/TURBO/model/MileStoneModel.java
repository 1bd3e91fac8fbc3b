package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Milestone entry. Day, sort order and the timeline flag are wrapper types, so they are null when
 * never set. Unboxing them into int or boolean then throws NullPointerException.
 */
public class MileStoneModel {

    @SerializedName("milestoneId")
    private String milestoneId;
    @SerializedName("milestoneName")
    private String milestoneName;
    @SerializedName("milestoneDay")
    private Integer milestoneDay;
    @SerializedName("isDoNotShowTimeline")
    private Boolean isDoNotShowTimeline;
    @SerializedName("sortOrder")
    private Integer sortOrder;

    /**
     * Unlike the fields above, this has no annotation and starts as false rather than null.
     */
    private Boolean isMilestoneSpan = false;

    public Boolean getDoNotShowTimeline() {
        return isDoNotShowTimeline;
    }

    public Integer getMilestoneDay() {
        return milestoneDay;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public String getMilestoneName() {
        return milestoneName;
    }

    public Boolean getMilestoneSpan() {
        return isMilestoneSpan;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }


    public void setDoNotShowTimeline(Boolean doNotShowTimeline) {
        isDoNotShowTimeline = doNotShowTimeline;
    }

    public void setMilestoneDay(Integer milestoneDay) {
        this.milestoneDay = milestoneDay;
    }

    public void setMilestoneId(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public void setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
    }

    public void setMilestoneSpan(Boolean milestoneSpan) {
        isMilestoneSpan = milestoneSpan;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
