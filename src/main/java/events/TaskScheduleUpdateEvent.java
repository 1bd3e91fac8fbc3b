package events;

/**
 * EventBus event posted after task schedules were updated from the server.
 */
public class TaskScheduleUpdateEvent {

    private final String message;

    public TaskScheduleUpdateEvent(String message) {
        this.message = message;
    }
}
