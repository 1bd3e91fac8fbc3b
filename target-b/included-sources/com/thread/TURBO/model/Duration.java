package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Boxed Integers, so either bound can be null when unset, rather than 0.
 */
public class Duration {

    @SerializedName("endDay")
    private Integer endDay;

    @SerializedName("startDay")
    private Integer startDay;

    public Integer getEndDay() {
        return endDay;
    }

    public void setEndDay(Integer endDay) {
        this.endDay = endDay;
    }

    public Integer getStartDay() {
        return startDay;
    }

    public void setStartDay(Integer startDay) {
        this.startDay = startDay;
    }
}
