package app.summary;

import com.thread.TURBO.dailysummary.CompletionSummary;

import java.util.HashMap;
import java.util.Map;

/**
 * One day's survey completions, cached in preferences: completion times and response ids per
 * survey id, with the participant time and time zone the server reported them for.
 */
public class DailySummary {

    public String participantTimeEpoch;
    public String timezone;
    public Map<String, CompletionSummary> completionSummaries = new HashMap<>();
}
