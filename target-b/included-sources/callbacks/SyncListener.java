package callbacks;

/**
 * Told when a data sync has finished, so the listener can reload what the sync changed.
 */
public interface SyncListener {

    void onSyncComplete();
}
