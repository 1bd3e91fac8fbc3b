/*
 * Finds characteristics of one GATT service by UUID and switches notifications on its status and
 * data characteristics. Each toggle changes local notification delivery and then writes the client
 * configuration descriptor, which tells the device to start or stop sending.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Objects;
import java.util.UUID;

public class BleGattHelper {

    public static BluetoothGattCharacteristic getServiceCharacteristic(BluetoothGatt gatt) {
        return findCharacteristic(gatt, BleUuids.SERVICE_UUID, BleUuids.SERVICE_CHARACTERISTIC_UUID);
    }

    private static BluetoothGattCharacteristic findCharacteristic(
            BluetoothGatt gatt,
            UUID serviceUuid,
            UUID characteristicUuid
    ) {
        // A null connection, or a service the device does not expose, gives null.
        if (gatt == null) {
            return null;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private static boolean toggleNotification(
            BluetoothGatt gatt,
            UUID characteristicUuid,
            boolean enable
    ) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(
                gatt,
                BleUuids.SERVICE_UUID,
                characteristicUuid
        );

        // Returns false when the characteristic is missing or does not support notify.
        if ((characteristic == null)
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) {

            return false;
        }

        // This controls only delivery to this app's callback; the peripheral sends nothing until
        // the descriptor write below.
        gatt.setCharacteristicNotification(characteristic, enable);

        Objects.toString(characteristicUuid);

        if (characteristicUuid.equals(characteristic.getUuid())) {

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID);

            if (descriptor != null) {
                descriptor.setValue(
                        enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                );
                // True means the write was started; its outcome arrives later in the GATT
                // callback's onDescriptorWrite.
                return gatt.writeDescriptor(descriptor);
            }
        }

        // Reached when the descriptor is missing, after local notification has already been
        // changed above.
        return false;
    }

    public static boolean enableStatusNotifications(BluetoothGatt gatt, boolean enable) {
        return toggleNotification(gatt, BleUuids.STATUS_CHARACTERISTIC_UUID, enable);
    }

    public static BluetoothGattCharacteristic getSecondaryCharacteristic(BluetoothGatt gatt) {
        return findCharacteristic(gatt, BleUuids.SERVICE_UUID, BleUuids.SECONDARY_CHARACTERISTIC_UUID);
    }

    public static boolean enableDataNotifications(BluetoothGatt gatt, boolean enable) {
        return toggleNotification(gatt, BleUuids.DATA_CHARACTERISTIC_UUID, enable);
    }

}
