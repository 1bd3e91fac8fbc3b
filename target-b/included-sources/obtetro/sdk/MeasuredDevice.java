package obtetro.sdk;

/**
 * macAddress can be set but has no getter, so it is read through the package-private field.
 */
public class MeasuredDevice {
    String macAddress;
    DeviceType deviceType;

    public enum DeviceType {
        LIGHT,
        PRO;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
