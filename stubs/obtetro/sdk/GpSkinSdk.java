// Stand-in for the GpSkin SDK's GpSkinSdk (obtetro.sdk, GPSkin Barrier device SDK, not served by
// Maven Central). The app runs the Bluetooth LE scan and GATT connection and hands each GATT event
// here. The stand-in does the parts that are standard Bluetooth: connection state, service
// discovery, and reading the device name (GAP) and the manufacturer, model and serial number
// (Device Information Service). The device's own measuring protocol is not known here: a GpSkin
// device is recognised by the local name it advertises ("GPSkin..."), and a script measures with the
// connected device (measure: the reading it takes when pressed on the skin) instead of its
// notifications; readFinalInfo and the notification and write events do nothing.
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
    /** The SDK of the running session, which the device's readings reach. */
    private static GpSkinSdk session;

    public GpSkinSdk(Context context) {
        session = this;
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

    /** Whether an advertisement is a GpSkin device's: its local name (AD type 0x08 or 0x09) starts with "GPSkin". */
    public boolean matchesScanRecord(byte[] scanRecord) {
        for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += scanRecord[i] + 1) {
            int type = scanRecord[i + 1] & 0xff;
            if ((type == 0x08 || type == 0x09) && i + 1 + scanRecord[i] <= scanRecord.length) {
                String name = new String(scanRecord, i + 2, scanRecord[i] - 1, java.nio.charset.StandardCharsets.UTF_8);
                return name.toLowerCase(java.util.Locale.ROOT).startsWith("gpskin");
            }
        }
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

    /** Readies the connected device to measure. */
    public void startMeasure() {
        if (gatt != null) {
            measureListener.onMeasureReady();
        }
    }

    /**
     * The device pressed on the skin takes a reading (SCH, TEWL, temperature, humidity): the
     * listener of the session's connected device hears the start and then the values. Returns
     * whether a connected device took it.
     */
    public static boolean measure(double sch, double tewl, double temperature, double humidity) {
        GpSkinSdk sdk = session;
        if (sdk == null || sdk.gatt == null) {
            return false;
        }
        MeasuredDevice device = new MeasuredDevice();
        device.setMacAddress(sdk.gatt.getDevice().getAddress());
        device.setDeviceType(MeasuredDevice.DeviceType.LIGHT);
        sdk.measureListener.onMeasureStart();
        sdk.measureListener.onMeasureDone(new SkinMeasurement(sch, tewl, temperature, humidity), device);
        return true;
    }

    public void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    public void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }
}
