// Stand-in for the Spirobank Smart SDK's DeviceManager (com.zalsaren.spirobanksmartsdk): sends
// commands to the connected spirometer and keeps the test type last started. No spirometer can be
// connected here, so commands reach no device.
package com.zalsaren.spirobanksmartsdk;

import android.content.Context;

/** Stand-in: the spirometer commands and the current test type. */
public class DeviceManager {
    /** Commands a spirometer takes. */
    public enum Command {
        COD_START_Fvc,
        COD_START_PefFev1
    }

    private static DeviceManager instance;
    private static Device.TestType currentTestType;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** The type of the test last started, or null before any. */
    public static synchronized Device.TestType getCurrentTestType() {
        return currentTestType;
    }

    /**
     * Looks for a spirometer and reports it through callback.onDeviceReady. No spirometer answers
     * here, so the callback is never told of one.
     */
    public void connect(SpirometerCallback callback) {
    }

    /** Sends a command; a start command makes its test type the current one. */
    public void sendCommand(Command command) {
        synchronized (DeviceManager.class) {
            currentTestType = command == Command.COD_START_Fvc ? Device.TestType.Fvc : Device.TestType.PefFev1;
        }
    }
}
