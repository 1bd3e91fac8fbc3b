package app.events;

/**
 * EventBus event carrying a plain text message, e.g. "task_saved" or "Data updated".
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
