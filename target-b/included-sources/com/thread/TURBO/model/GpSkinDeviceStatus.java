package com.thread.TURBO.model;

/**
 * Event with a status code from the GPSkin device.
 */
public class GpSkinDeviceStatus {
    private int status;

    public GpSkinDeviceStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
