// Stand-in for the iHealth SDK's iHealthDevicesCallback (com.ihealth.communication): the callbacks
// of discovery and connection, each empty unless overridden.
package com.ihealth.communication.manager;

/** Stand-in: the device manager's callbacks for scanning and connection state. */
public abstract class iHealthDevicesCallback {

    public void onScanDevice(String mac, String deviceType, int rssi) {
    }

    public void onScanFinish() {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
    }

    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }
}
