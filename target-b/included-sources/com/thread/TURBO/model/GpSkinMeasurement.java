package com.thread.TURBO.model;

/**
 * Event telling the GPSkin screens about a measurement stage.
 */
public class GpSkinMeasurement {
    private String state;

    public GpSkinMeasurement(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return state;
    }
}
