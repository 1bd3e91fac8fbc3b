package appstate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named timers (e.g. "APP_SESSION_DURATION", "CONSENT_QUIZ"): a start time per name and the
 * seconds elapsed since it.
 */
public class ScheduleManager {

    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    /**
     * Starts the timer again from now.
     */
    public void updateStartTime(String name) {
        startTimes.put(name, System.currentTimeMillis());
    }

    /**
     * Seconds since the timer was started; 0 when it was never started or has been cleared.
     */
    public long getDuration(String name) {
        Long start = startTimes.get(name);
        if (start == null) {
            return 0;
        }
        return (System.currentTimeMillis() - start) / 1000;
    }

    public void clear(String name) {
        startTimes.remove(name);
    }
}
