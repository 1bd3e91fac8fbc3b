package com.zalsaren.spirobanksmartsdk;

import android.content.Context;

public class Device {
    private SpirometerCallback listener;
    private int channel;
    private boolean stopped = false;
    private String serialNumber;
    private String model;
    private int state;
    private Connection2 connection;

    // True until the first sample after a (re)start has been reported
    private boolean pendingStart;

    private TestType testType;

    public enum TestType {
        PefFev1,
        Fvc,
    }

    public enum UpdateStatus {
        UpdateOFF, UpdateInProgress, UpdateError, UpdateComplete,
    }

    protected TestType getTestType() {
        return testType;
    }

    protected void sendSample(float volume) {
        SpirometerCallback cb = listener;
        int ichan = channel;
        // The flag is passed before it is cleared, so only the first sample after construction,
        // resumePef or markFinished reports true. A listener must already be set.
        cb.onVolumeUpdate(this, volume, ichan, pendingStart);
        pendingStart = false;
    }

    public Connection2 getConnection() {
        return connection;
    }

    protected Device(Connection2 conn, int channel, String serNumber, String model) {
        this.connection = conn;
        this.channel = channel;
        this.serialNumber = serNumber;
        this.model = model;

        this.pendingStart = true;
    }

    protected void forwardResult(TestResult result) {
        listener.onResult(result);
    }

    protected void forwardMessage(FlowSample message) {
        listener.onFlowSample(message);
    }

    protected void setState(int newState) {
        state = newState;
    }

    public void setListener(SpirometerCallback cb) {
        listener = cb;
    }

    protected void notifyUpdate(float version, UpdateStatus status, String message) {
        this.listener.onProgress(version, status, message);
    }

    public void startTest(Context context, TestType requestedTestType) {
        // A null test type throws NullPointerException here.
        switch (requestedTestType) {
            case Fvc:
                this.testType = TestType.Fvc;
                DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_Fvc);
                break;
            case PefFev1:
                this.testType = TestType.PefFev1;
                DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_PefFev1);
                break;
        }
    }

    protected void resumePef() {
        // Resuming applies only to a PefFev1 test. For Fvc, or before any test, nothing happens.
        if(testType == TestType.PefFev1) {
            pendingStart = true;
            listener.onDeviceReady(this);
        }
    }

    protected void markFinished() {
        // Re-arm the flag so the first sample of the next test is reported as a start.
        pendingStart = true;
        // Once the device is stopped, no disconnect callback is sent.
        if(!stopped) {
            listener.onDeviceDisconnected(this);
        }
    }
}
