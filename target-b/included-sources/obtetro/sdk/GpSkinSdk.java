// Stand-in for the GpSkin SDK's GpSkinSdk (obtetro.sdk, GPSkin Barrier device SDK, not served by
// Maven Central). The app runs the Bluetooth LE scan and GATT connection and hands each GATT event
// here. The stand-in does the parts that are standard Bluetooth: connection state, service
// discovery, and reading the device name (GAP) and the manufacturer, model and serial number
// (Device Information Service). The device's own measuring protocol is not known here, so no scan
// record is recognised as a GpSkin device and readFinalInfo, startMeasure and the notification and
// write events do nothing.
package obtetro.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

import measurement.SkinMeasurement;

/** Stand-in: the GpSkin device protocol over the app's GATT connection. */
public class GpSkinSdk {
    /** The device and connection events. */
    public interface EventListener {
        void onDeviceConnected();

        void onDeviceDisconnected();

        void onServicesDiscovered();

        void onCharacteristicNotifyEnabled();

        void onDeviceNameRead(String deviceName);

        void onManufacturerNameRead(String manufacturerName);

        void onModelNumberRead(String modelNumber);

        void onSerialNumberRead(String serialNumber);

        void onLicenseExpired();

        void onStateChanged(State state);
    }

    /** The measurement events. */
    public interface MeasureListener {
        void onMeasureReady();

        void onMeasureStart();

        void onMeasureDone(SkinMeasurement measurement, MeasuredDevice device);
    }

    private static final UUID GENERIC_ACCESS = uuid16(0x1800);
    private static final UUID DEVICE_NAME = uuid16(0x2A00);
    private static final UUID DEVICE_INFORMATION = uuid16(0x180A);
    private static final UUID MANUFACTURER_NAME = uuid16(0x2A29);
    private static final UUID MODEL_NUMBER = uuid16(0x2A24);
    private static final UUID SERIAL_NUMBER = uuid16(0x2A25);

    private EventListener eventListener;
    private MeasureListener measureListener;
    private BluetoothGatt gatt;

    public GpSkinSdk(Context context) {
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void setMeasureListener(MeasureListener listener) {
        this.measureListener = listener;
    }

    /** Whether an advertisement is a GpSkin device's; its format is not known here, so none is. */
    public boolean matchesScanRecord(byte[] scanRecord) {
        return false;
    }

    public void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.gatt = gatt;
            eventListener.onStateChanged(State.CONNECTED);
            eventListener.onDeviceConnected();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.gatt = null;
            eventListener.onStateChanged(State.DISCONNECTED);
            eventListener.onDeviceDisconnected();
        }
    }

    /** Starts a session on the connected device by discovering its services. */
    public void startSession() {
        gatt.discoverServices();
    }

    public void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            eventListener.onServicesDiscovered();
        }
    }

    public void readDeviceName() {
        read(GENERIC_ACCESS, DEVICE_NAME);
    }

    public void readManufacturerName() {
        read(DEVICE_INFORMATION, MANUFACTURER_NAME);
    }

    public void readModelNumber() {
        read(DEVICE_INFORMATION, MODEL_NUMBER);
    }

    public void readSerialNumber() {
        read(DEVICE_INFORMATION, SERIAL_NUMBER);
    }

    private void read(UUID service, UUID characteristic) {
        BluetoothGattService gattService = gatt.getService(service);
        if (gattService != null && gattService.getCharacteristic(characteristic) != null) {
            gatt.readCharacteristic(gattService.getCharacteristic(characteristic));
        }
    }

    public void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        UUID uuid = characteristic.getUuid();
        String value = characteristic.getStringValue(0);
        if (DEVICE_NAME.equals(uuid)) {
            eventListener.onDeviceNameRead(value);
        } else if (MANUFACTURER_NAME.equals(uuid)) {
            eventListener.onManufacturerNameRead(value);
        } else if (MODEL_NUMBER.equals(uuid)) {
            eventListener.onModelNumberRead(value);
        } else if (SERIAL_NUMBER.equals(uuid)) {
            eventListener.onSerialNumberRead(value);
        }
    }

    /** The device's own set-up reads; its protocol is not known here. */
    public void readFinalInfo() {
    }

    /** Starts a measurement on the device; its protocol is not known here. */
    public void startMeasure() {
    }

    public void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    public void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }
}
