/*
 * Drives server-side schedule generation for a study arm and version. requestScheduleGeneration
 * calls the calendar-state endpoint and, if that succeeds, starts polling the status endpoint. A
 * poll result of SUCCEEDED ends the loop, INPROGRESS polls again at once, and any other status or
 * a failed response requests generation again. A thrown error or poll timeout reports false and
 * stops. The callback gets true only for SUCCEEDED.
 */
package com.thread.TURBO.repositories;

import applogger.AppLogger;
import applogger.LogTags;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.ScheduleStatus;

import java.util.concurrent.TimeUnit;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;
import app.study3.StudyDataProvider;
import app.study3.StudySession;

import app.callbacks.ResultCallback;

import org.talberia.backbone.utils.ObservableUtils;

import retrofit2.Response;

/**
 * Repository for schedule generation status and polling.
 */
public class ScheduleGenerationRepository extends BaseRepository {

    public ScheduleGenerationRepository(StudyDataProvider config, StudySession session) {
        super(config, session);
    }

    /**
     * For a status other than SUCCEEDED or INPROGRESS, the callback gets false below after a new
     * generation request has already started, and that request may report again later.
     */
    private void onScheduleStatus(String arm_id, String vid, ResultCallback<Boolean> callback, Response<ScheduleStatus> statusResponse) throws Exception {
        if (statusResponse.isSuccessful() && statusResponse.body() != null) {
            if (statusResponse.body().status.equals("SUCCEEDED")) {
                AppLogger.debug(LogTags.SCHEDULE, "Received updated schedules");
            } else if (statusResponse.body().status.equals("INPROGRESS")) {
                AppLogger.debug(LogTags.SCHEDULE, "Schedule generation is in progress");
                pollScheduleStatus(arm_id, vid, callback);
            } else {
                AppLogger.error(LogTags.SCHEDULE, "Error in generating schedules %s" + statusResponse.errorBody());
                requestScheduleGeneration(arm_id, vid, callback);
            }
        } else {
            requestScheduleGeneration(arm_id, vid, callback);
        }
        // Reports for every status except INPROGRESS, but only when a body exists. A failed
        // response without a body reports nothing here and leaves reporting to the repeated
        // request.
        if (callback!=null && statusResponse.body()!=null && !statusResponse.body().status.equals("INPROGRESS")){
            callback.onResult(statusResponse.body().status.equals("SUCCEEDED"));
        }
    }

    /**
     * The flag records whether the calendar-state call failed. It is written after polling has
     * started or false has been reported.
     */
    private void onScheduleRequestDone(String arm_id, String vid, ResultCallback<Boolean> callback, Response<?> response) throws Exception {
        if(response.isSuccessful()){
            pollScheduleStatus(arm_id, vid,callback);
        } else if (callback != null) {
            callback.onResult(false);
        }
        PreferenceCache.put(PrefKeys.scheduleStudyVersionApiFailed,!response.isSuccessful());
    }

    private void logScheduleError(Throwable throwable) throws Exception {
        AppLogger.errorClassThrowable(getClass(), throwable);
    }

    private void onScheduleError(ResultCallback<Boolean> callback, Throwable throwable) throws Exception {
        logScheduleError(throwable);
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * A poll whose response does not arrive within 3000 ms ends in onScheduleError, which reports
     * false and does not poll again.
     */
    public void pollScheduleStatus(String arm_id, String vid, ResultCallback<Boolean> callback) {

        DisposableHolder.addDisposable(studyConfig.fetchScheduleStatus(MainApp.storageComponents.getApiClient().getStudyId(), arm_id, vid)
                .compose(ObservableUtils.applyDefault())
                .timeout(3000L, TimeUnit.MILLISECONDS)
            .subscribe(
                    statusResponse -> onScheduleStatus(arm_id, vid, callback, statusResponse),
                    throwable -> onScheduleError(callback, throwable)
        ));
    }

    public void requestScheduleGeneration(String arm_id, String vid, ResultCallback<Boolean> callback) {

        DisposableHolder.addDisposable(studyConfig.fetchCalendarState(MainApp.storageComponents.getApiClient().getStudyId(),arm_id,vid)
            .compose(ObservableUtils.applyDefault())
            .subscribe(
                    response -> onScheduleRequestDone(arm_id, vid,callback,response),
                    throwable -> onScheduleError(callback, throwable)
        ));
    }
}
