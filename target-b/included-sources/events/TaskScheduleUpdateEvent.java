package events;

/**
 * EventBus event posted after task schedules were updated from the server.
 */
public class TaskScheduleUpdateEvent {

    private final String message;

    public TaskScheduleUpdateEvent(String message) {
        this.message = message;
    }

    /**
     * The text the event was posted with, e.g. "TaskSchedules updated.".
     */
    public String getAction() {
        return message;
    }
}
