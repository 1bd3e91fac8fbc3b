package app.study3;

import f2.SydalioCallback;

/**
 * Sydalio callback that ignores the result.
 */
class NoopSyncListener implements SydalioCallback {

    final StudyDataProvider studyDataProvider;

    NoopSyncListener(StudyDataProvider studyDataProvider) {
        this.studyDataProvider = studyDataProvider;
    }

    /**
     * Both outcomes are dropped, so a failed sync leaves no trace here.
     */
    @Override
    public void onComplete(boolean success) {
        // Do nothing
    }
}
