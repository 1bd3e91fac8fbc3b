package app.study3;

import f2.c_2;

/**
 * Sydalio callback that ignores the result.
 */
class NoopSyncListener implements c_2 {

    final StudyDataProvider studyDataProvider;

    NoopSyncListener(StudyDataProvider studyDataProvider) {
        this.studyDataProvider = studyDataProvider;
    }

    /**
     * Both outcomes are dropped, so a failed sync leaves no trace here.
     */
    @Override
    public void a(boolean success) {
        // Do nothing
    }
}
