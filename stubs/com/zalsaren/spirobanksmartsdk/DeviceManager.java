// Stand-in for the Spirobank Smart SDK's DeviceManager (com.zalsaren.spirobanksmartsdk): finds the
// spirometer over Bluetooth, sends it commands and keeps the test type last started. No
// spirometer can be connected here: a script switches one on (found) and lets it send the 18-byte
// packets a real one sends while it is blown into (blow: flow samples; result: the test's result),
// which go through the SDK's PacketParser to the device's listener as from the Bluetooth link.
package com.zalsaren.spirobanksmartsdk;

import android.content.Context;

/** Stand-in: the spirometer search, its commands and the current test type. */
public class DeviceManager {
    /** Commands a spirometer takes. */
    public enum Command {
        COD_START_Fvc,
        COD_START_PefFev1
    }

    private static DeviceManager instance;
    private static Device.TestType currentTestType;

    /** Who searches for a spirometer, and the one found. */
    private SpirometerCallback searching;
    private Device device;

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

    /** Looks for a spirometer and reports it through callback.onDeviceReady once one is switched on. */
    public void connect(SpirometerCallback callback) {
        searching = callback;
        if (device != null) {
            callback.onDeviceReady(device);
        }
    }

    /** Sends a command; a start command makes its test type the current one. */
    public void sendCommand(Command command) {
        synchronized (DeviceManager.class) {
            currentTestType = command == Command.COD_START_Fvc ? Device.TestType.Fvc : Device.TestType.PefFev1;
        }
    }

    /** A spirometer is switched on near the phone: the search under way finds it. */
    public void switchOn() {
        device = new Device(new Connection2(), 10, "Z508-0001", "Spirobank Smart");
        if (searching != null) {
            searching.onDeviceReady(device);
        }
    }

    /** The spirometer is blown into: it sends the flow samples, six a packet (type 0x09). */
    public void blow(int... samples) {
        for (int i = 0; i < samples.length; i += 6) {
            byte[] packet = new byte[18];
            packet[1] = 0x09;
            for (int j = 0; j < 6; j++) {
                int sample = i + j < samples.length ? samples[i + j] : 0;
                packet[5 + 2 * j] = (byte) (sample >> 8);
                packet[6 + 2 * j] = (byte) sample;
            }
            send(packet);
        }
    }

    /** The spirometer sends the test's result (type 0xd1): flags, measured, predicted and second value, quality. */
    public void result(int flags, int measured, int predicted, int second, int quality) {
        byte[] packet = new byte[18];
        packet[1] = (byte) 0xd1;
        int[] fields = {flags, 1, measured, predicted, second, quality};
        for (int j = 0; j < fields.length; j++) {
            packet[5 + 2 * j] = (byte) (fields[j] >> 8);
            packet[6 + 2 * j] = (byte) fields[j];
        }
        send(packet);
    }

    /** One packet over the link, with its checksum (the sum of bytes 0 to 16) in byte 17. */
    private void send(byte[] packet) {
        int sum = 0;
        for (int i = 0; i <= 16; i++) {
            sum += packet[i] & 0xFF;
        }
        packet[17] = (byte) sum;
        PacketParser.parsePacket(device, packet);
    }
}
