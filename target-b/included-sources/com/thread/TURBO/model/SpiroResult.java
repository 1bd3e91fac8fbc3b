package com.thread.TURBO.model;

/**
 * Event with the final spirometer test result as JSON.
 */
public class SpiroResult {
    private String result;

    public SpiroResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
