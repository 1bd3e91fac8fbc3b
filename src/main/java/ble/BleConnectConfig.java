/*
 * Stores BLE pairing state, a bound flag and the bound device address, in the "BLE_CONNECT_CONFIG"
 * preferences through a lazily created singleton.
 */
package ble;

import android.content.Context;

import storage.AppContext;
import storage.BasePreferences;

public class BleConnectConfig extends BasePreferences {

    private static BleConnectConfig instance;

    /**
     * Creates the instance on first call and opens its store with the context from AppContext.
     */
    public static final BleConnectConfig getInstance() {
        if (instance == null) {
            instance = new BleConnectConfig();
            instance.init(AppContext.get());
        }
        return instance;
    }

    public void init(Context context) {
        super.open(context, "BLE_CONNECT_CONFIG");
    }

    private BleConnectConfig() {
    }

    public void setBound(boolean bind) {
        putBoolean("is_bind", bind);
    }

    /**
     * Returns "" when no address has been saved.
     */
    public String getBindDeviceAddress() {
        return getString("bind_device_address", "");
    }

    public void setBindDeviceAddress(String address) {
        putString("bind_device_address", address);
    }

    /**
     * False until setBound(true) is called.
     */
    public boolean isBound() {
        return getBoolean("is_bind", false);
    }

}
