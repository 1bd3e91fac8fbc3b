package org.talberia.backbone.storage.file;

import android.content.Context;

/**
 * Guards the participant's data with a passcode: creates, checks, changes and removes it, and
 * tells when it must be asked again.
 */
public interface EncryptionProvider
{
    boolean hasPinCode(Context context);

    /**
     * True when the data is locked: a passcode exists and none was entered since start, or the app
     * was away longer than the config's auto-lock time. Without a passcode there is nothing to ask.
     */
    boolean needsAuth(Context context, PinCodeConfig config);

    void createPinCode(Context context, String pin);

    /**
     * Throws when oldPin is not the current passcode.
     */
    void changePinCode(Context context, String oldPin, String newPin);

    void removePinCode(Context context);

    /**
     * Unlocks with the passcode; throws when it is wrong.
     */
    void startWithPassphrase(Context context, String pin);

    /**
     * Remembers now as the last moment the data was in use.
     */
    void logAccessTime();
}
