package app.ui;

/**
 * Implemented by the screen hosting the Validic instruction step; told when the participant taps
 * connect.
 */
public interface ValidicConnectListener {

    void onValidicConnect();
}
