// Stand-in for the GpSkin SDK's State (obtetro.sdk, GPSkin Barrier device SDK): the device link
// state reported to onStateChanged.
package obtetro.sdk;

/** Stand-in: whether the GpSkin device is connected, with a readable value. */
public enum State {
    DISCONNECTED("disconnected"),
    CONNECTED("connected");

    public final String value;

    State(String value) {
        this.value = value;
    }
}
