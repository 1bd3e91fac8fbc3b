package events;

/**
 * EventBus event telling the main screen that the sign-in session has expired.
 */
public class SessionTimeoutEvent {
}
