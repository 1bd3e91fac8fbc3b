// Stand-in for the iHealth SDK's Bp550BTControl (com.ihealth.communication.control): the control
// of a connected KN-550BT blood-pressure monitor. getOfflineData has the monitor send the readings
// it holds (taken with the monitor, see iHealthDevicesManager.measure) to the callbacks' onDeviceNotify.
package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/** Stand-in: a connected KN-550BT monitor's commands. */
public class Bp550BTControl {
    private final String mac;

    public Bp550BTControl(String mac) {
        this.mac = mac;
    }

    /** Asks the monitor for its stored readings; they come as BpProfile.ACTION_HISTORICAL_DATA_BP. */
    public void getOfflineData() {
        iHealthDevicesManager.getInstance().sendReadings(mac);
    }
}
