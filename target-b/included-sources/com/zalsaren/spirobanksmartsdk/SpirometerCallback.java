package com.zalsaren.spirobanksmartsdk;

/**
 * Interface providing callback methods for spirometer events.
 */
public interface SpirometerCallback {
    /**
     * Receives a test result.
     *
     * @param result
     *            The test result.
     */
    void onResult(TestResult result);

    /**
     * Receives a flow sample from the device.
     *
     * @param flowSample
     *            The flow sample.
     */
    void onFlowSample(FlowSample flowSample);

    void onDeviceReady(Device device);

    void onDeviceDisconnected(Device device);

    void onProgress(float percent, Device.UpdateStatus status, String message);

    void onVolumeUpdate(Device device, float volume, int sampleTicks, boolean resume);
}
