// Stand-in for the iHealth SDK's iHealthDevicesManager (com.ihealth.communication), which finds and
// connects iHealth Bluetooth devices. A script switches monitors on near the phone (inRange): a
// discovery reports each one in range after a second and ends after its scan time with
// onScanFinish; a monitor in range connects (status 1), any other fails (status 2). Callbacks
// come on the main thread.
package com.ihealth.communication.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in: the registry of client callbacks, discovery and connection of iHealth devices. */
public class iHealthDevicesManager {
    /** How long one discovery scans. */
    private static final long SCAN_TIME_MS = 10000L;

    private static iHealthDevicesManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, iHealthDevicesCallback> callbacks = new LinkedHashMap<>();
    private int nextId = 1;
    /** The monitors switched on near the phone, by MAC address. */
    private final List<String> inRange = new ArrayList<>();

    private iHealthDevicesManager() {
    }

    public static synchronized iHealthDevicesManager getInstance() {
        if (instance == null) {
            instance = new iHealthDevicesManager();
        }
        return instance;
    }

    /** Adds a callback and returns its id. */
    public synchronized int registerClientCallback(iHealthDevicesCallback callback) {
        int id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public synchronized void unRegisterClientCallback(int id) {
        callbacks.remove(id);
    }

    /** Scans for devices: each one in range is reported, then the scan ends with onScanFinish. */
    public void startDiscovery(DiscoveryTypeEnum type) {
        mainHandler.postDelayed(() -> {
            for (String mac : new ArrayList<>(inRange)) {
                for (iHealthDevicesCallback callback : registered()) {
                    callback.onScanDevice(mac, "KN-550BT", -60);
                }
            }
        }, 1000L);
        mainHandler.postDelayed(() -> {
            for (iHealthDevicesCallback callback : registered()) {
                callback.onScanFinish();
            }
        }, SCAN_TIME_MS);
    }

    /** Connects a device: one in range connects (status 1), another fails (status 2). */
    public boolean connectDevice(String userName, String mac, String type) {
        boolean found = inRange.contains(mac);
        mainHandler.post(() -> {
            for (iHealthDevicesCallback callback : registered()) {
                callback.onDeviceConnectionStateChange(mac, type, found ? 1 : 2, 0);
            }
        });
        return found;
    }

    /** A monitor with this MAC address is switched on near the phone. */
    public void inRange(String mac) {
        inRange.add(mac);
    }

    private synchronized List<iHealthDevicesCallback> registered() {
        return new ArrayList<>(callbacks.values());
    }
}
