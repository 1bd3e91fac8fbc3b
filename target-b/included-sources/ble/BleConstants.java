package ble;

public class BleConstants {
    /**
     * Not final, so any reassignment changes the tag for every reader.
     */
    public static String LOG_TAG = "BASE_CONNECT_LOG";
}
