package org.talberia.backbone;

/**
 * Told by StorageAccess whether the participant's data may be shown.
 */
public interface StorageAccessListener
{
    /**
     * The data is unlocked.
     */
    void onDataReady();

    /**
     * The data could not be unlocked.
     */
    void onDataFailed();

    /**
     * The passcode must be entered before the data is shown.
     */
    void onDataAuth();
}
