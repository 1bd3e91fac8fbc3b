package app.services;

import app.session.PrefKeys;
import app.session.PreferenceCache;

/**
 * Keeps the cached participant summaries in step with the study version: a refresh drops them, so
 * they are built again for the version in use.
 */
public class ParticipantSummarySync {
    private static ParticipantSummarySync instance;

    public static synchronized ParticipantSummarySync getInstance() {
        if (instance == null) {
            instance = new ParticipantSummarySync();
        }
        return instance;
    }

    public void refresh() {
        PreferenceCache.remove(PrefKeys.dailySummary);
        PreferenceCache.remove(PrefKeys.dailySummaryHistory);
    }
}
