package sessions;

/**
 * EventBus event marking that the telemetry tags of the session were refreshed.
 */
public class SessionEvents {

    private SessionEvents() {
    }

    /**
     * Builds a session event.
     */
    public static class SessionEventBuilder {

        public SessionEvents build() {
            return new SessionEvents();
        }
    }
}
