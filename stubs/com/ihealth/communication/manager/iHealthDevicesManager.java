// Stand-in for the iHealth SDK's iHealthDevicesManager (com.ihealth.communication), which finds and
// connects iHealth Bluetooth devices. A script switches monitors on near the phone (inRange): a
// discovery reports each one in range after a second and ends after its scan time with
// onScanFinish; a monitor in range connects (status 1), any other fails (status 2). A script takes
// readings with a monitor (measure); a connected monitor sends those it holds when asked
// (Bp550BTControl.getOfflineData) and then clears them. Callbacks come on the main thread.
package com.ihealth.communication.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in: the registry of client callbacks, discovery and connection of iHealth devices. */
public class iHealthDevicesManager {
    /** How long one discovery scans. */
    private static final long SCAN_TIME_MS = 10000L;
    private static final Object SCAN = new Object();

    private static iHealthDevicesManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, iHealthDevicesCallback> callbacks = new LinkedHashMap<>();
    private int nextId = 1;
    /** The monitors switched on near the phone, by MAC address. */
    private final List<String> inRange = new ArrayList<>();
    /** The connected monitors, by MAC address. */
    private final List<String> connected = new ArrayList<>();
    /** The readings each monitor holds, by MAC address. */
    private final Map<String, org.json.JSONArray> readings = new LinkedHashMap<>();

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
        mainHandler.postAtTime(() -> {
            for (String mac : new ArrayList<>(inRange)) {
                for (iHealthDevicesCallback callback : registered()) {
                    callback.onScanDevice(mac, "KN-550BT", -60);
                }
            }
        }, SCAN, SystemClock.uptimeMillis() + 1000L);
        mainHandler.postAtTime(() -> {
            for (iHealthDevicesCallback callback : registered()) {
                callback.onScanFinish();
            }
        }, SCAN, SystemClock.uptimeMillis() + SCAN_TIME_MS);
    }

    /** Ends a scan: what it has not yet reported is not reported. */
    public void stopDiscovery() {
        mainHandler.removeCallbacksAndMessages(SCAN);
    }

    /** Connects a device: one in range connects (status 1), another fails (status 2). */
    public boolean connectDevice(String userName, String mac, String type) {
        boolean found = inRange.contains(mac);
        if (found) {
            connected.add(mac);
        }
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

    /** The control of a connected KN-550BT monitor, or null when it is not connected. */
    public com.ihealth.communication.control.Bp550BTControl getBp550BTControl(String mac) {
        return connected.contains(mac) ? new com.ihealth.communication.control.Bp550BTControl(mac) : null;
    }

    /** The monitor with this MAC address takes a reading (systolic, diastolic mmHg, pulse per minute) and keeps it. */
    public void measure(String mac, int sys, int dia, int heartRate) {
        try {
            org.json.JSONObject reading = new org.json.JSONObject().put("sys", sys).put("dia", dia).put("heartRate", heartRate)
                    .put("measurementDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
            if (!readings.containsKey(mac)) {
                readings.put(mac, new org.json.JSONArray());
            }
            readings.get(mac).put(reading);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The monitor sends the readings it holds to the callbacks, then holds none. */
    public void sendReadings(String mac) {
        org.json.JSONArray held = readings.remove(mac);
        String message;
        try {
            message = new org.json.JSONObject().put("data", held != null ? held : new org.json.JSONArray()).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> {
            for (iHealthDevicesCallback callback : registered()) {
                callback.onDeviceNotify(mac, "KN-550BT", com.ihealth.communication.control.BpProfile.ACTION_HISTORICAL_DATA_BP, message);
            }
        });
    }

    private synchronized List<iHealthDevicesCallback> registered() {
        return new ArrayList<>(callbacks.values());
    }
}
