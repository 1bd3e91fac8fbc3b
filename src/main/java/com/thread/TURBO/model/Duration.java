package com.thread.TURBO.model;

import ia.c_2;

/**
 * Boxed Integers, so either bound can be null when unset, rather than 0.
 */
public class Duration {

    @c_2("endDay")
    private Integer endDay;

    @c_2("startDay")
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
