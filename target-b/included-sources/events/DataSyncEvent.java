package events;

/**
 * EventBus event asking the main screen to run the pending data sync.
 */
public class DataSyncEvent {
}
