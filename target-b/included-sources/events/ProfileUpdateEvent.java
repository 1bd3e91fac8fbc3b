package events;

/**
 * EventBus event posted after the stored profile changed.
 */
public class ProfileUpdateEvent {

    private final String message;

    public ProfileUpdateEvent(String message) {
        this.message = message;
    }
}
