// Stand-in for the iHealth SDK's iHealthDevicesManager (com.ihealth.communication), which finds and
// connects iHealth Bluetooth devices. There is no iHealth device here: a discovery runs for its
// scan time, finds nothing, and ends with onScanFinish; a device that was never found cannot be
// connected. Callbacks come on the main thread.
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

    /** Scans for devices; with none in range, the scan ends with only onScanFinish. */
    public void startDiscovery(DiscoveryTypeEnum type) {
        mainHandler.postDelayed(() -> {
            for (iHealthDevicesCallback callback : registered()) {
                callback.onScanFinish();
            }
        }, SCAN_TIME_MS);
    }

    /** Connects a device found by a discovery. No discovery finds one here, so there is none to connect. */
    public boolean connectDevice(String userName, String mac, String type) {
        return false;
    }

    private synchronized List<iHealthDevicesCallback> registered() {
        return new ArrayList<>(callbacks.values());
    }
}
