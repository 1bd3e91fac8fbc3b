/*
 * Fetches task schedules, notifications and adherence from the server and stores them through the
 * study config. loadSchedules requests a first 30-day window and applies it on the main thread
 * with the callback. Only after that does it fetch the rest of the range on the IO thread without
 * a callback. requestSchedules picks the endpoint: before a study start date is set, and while the
 * day-0 trigger is off, it requests prescreened schedules with no day range; otherwise it requests
 * the given range. refreshSchedules starts from the UAT time-travel start day when one is active
 * and stored, and from the current study day otherwise.
 */
package com.thread.TURBO.repositories;

import android.content.Context;

import applogger.AppLogger;

import app.api.ApiClient;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;
import app.study3.StudyDataProvider;
import app.study3.StudySession;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.TaskScheduleAndNotifications;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.callbacks.ResultCallback;

import retrofit2.Response;

import io.reactivex.Single;

/**
 * Repository for task scheduling and adherence data.
 */
public class TaskScheduleRepository extends BaseRepository {
    /**
     * Length in days of the first window that loadSchedules applies before prefetching the rest.
     */
    private final int windowDays = 30;

    public TaskScheduleRepository(StudyDataProvider config, StudySession session) {
        super(config, session);
    }


    /**
     * Applies on the IO thread, unlike the first window in loadSchedules. Errors are only logged,
     * so a callback passed here hears nothing on failure.
     */
    private void fetchSchedules(Context context, int fromDay, int toDay, ResultCallback<Boolean> callback) {
        DisposableHolder.addDisposable(requestSchedules(fromDay, toDay)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                    participantTaskScheduleAndNotifications -> onSchedulesReceived(context, callback, participantTaskScheduleAndNotifications),
                    throwable -> logFetchError(throwable)
            ));
    }

    /**
     * The first window is applied with isOptional true, and the background remainder later with
     * false.
     */
    private void processAndRefetch(Context context, ResultCallback callback, int prefetchStart, int prefetchEnd, TaskScheduleAndNotifications participantTaskScheduleAndNotifications) throws Exception {
        applySchedules(context, participantTaskScheduleAndNotifications, callback, true);
        // Then fetch the remaining days without a callback.
        fetchSchedules(context, prefetchStart, prefetchEnd, null);
    }
    private static void logRefetchError(Throwable throwable) throws Exception {
        AppLogger.errorFormat("TaskSchedulesRepo", "StudyScheduledTaskAndNotifications Throwable: %s", throwable.getMessage());
    }

    private void onSchedulesReceived(Context context, ResultCallback callback, TaskScheduleAndNotifications participantTaskScheduleAndNotifications) throws Exception {
        applySchedules(context, participantTaskScheduleAndNotifications, callback, false);
    }
    private static void logFetchError(Throwable throwable) throws Exception {
        AppLogger.errorFormat("TaskSchedulesRepo", "StudyScheduledTaskAndNotifications Throwable: %s", throwable.getMessage());
    }

    /**
     * Records the time of a successful fetch under offlineDayLimitExceed and returns the body.
     * With RxJava 2, a null body returned from map becomes an error, so a failed response reaches
     * the error handler. parseSchedules does the same for the ranged endpoint.
     */
    private static TaskScheduleAndNotifications parseOfflineSchedules(Response<TaskScheduleAndNotifications> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            PreferenceCache.put(PrefKeys.offlineDayLimitExceed, System.currentTimeMillis());
        }
        return response.body();
    }

    private static TaskScheduleAndNotifications parseSchedules(Response<TaskScheduleAndNotifications> response) throws Exception {
        if (response.isSuccessful() && response.body() != null) {
            PreferenceCache.put(PrefKeys.offlineDayLimitExceed, System.currentTimeMillis());
        }
        return response.body();
    }

    /**
     * With a start date set, the order is: save adherence, schedule notifications, store
     * schedules, recompute adherence, clear notifications. With no start date and the day-0
     * trigger off, only schedules and adherence are stored. With no start date but day-0
     * triggered, nothing is stored, yet the callback still gets true. Any exception reports false.
     */
    private void applySchedules(Context context, TaskScheduleAndNotifications participantTaskScheduleAndNotifications, ResultCallback<Boolean> callback, boolean isOptional) {
        try {
            if(session.getSession().getStartDate() !=0){
                studyConfig.saveTaskAdherence(context, participantTaskScheduleAndNotifications.participantTaskAdherence);
                studyConfig.scheduleNotifications(context, participantTaskScheduleAndNotifications.participantCustomNotifications, participantTaskScheduleAndNotifications.participantTaskNotifications, isOptional);
                studyConfig.storeTaskSchedule(context, participantTaskScheduleAndNotifications.participantTaskSchedules);
                studyConfig.getAdherence(context);
                studyConfig.clearNotificationsFor(context);
            }else if(session.getSession().getStartDate() ==0 && !MainApp.participantTriggerDay0Activated){
                studyConfig.storeTaskSchedule(context, participantTaskScheduleAndNotifications.participantTaskSchedules);
                studyConfig.getAdherence(context);
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.errorFormat("TaskSchedulesRepo", "StudyScheduledTaskAndNotifications Exception: %s", e.getMessage());
            if (callback != null) {
                callback.onResult(false);
            }
        }

    }

    /**
     * Worked example: startDay 5 with numOfDays 90 requests days 5 to 35 first, then days 36 to 95
     * in the background once the first window has been applied.
     */
    public void loadSchedules(Context context, int startDay, int numOfDays, ResultCallback<Boolean> callback) {
        int mNumOfDays = startDay + numOfDays;
        int prefrenceDay = startDay + windowDays;
        int prfheAheadDay = prefrenceDay + 1;

        // Load the first window now; the rest follows once it has been applied.
        DisposableHolder.addDisposable(requestSchedules(startDay, prefrenceDay)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    participantTaskScheduleAndNotifications -> processAndRefetch(context, callback, prfheAheadDay, mNumOfDays, participantTaskScheduleAndNotifications),
                    throwable -> {
                        logRefetchError(throwable);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
        ));
    }

    public Single<TaskScheduleAndNotifications> requestSchedules(int startDay, int endDay) {
        String start = String.valueOf(startDay);
        String end = String.valueOf(endDay);
        // The prescreened request ignores start and end.
        if(session.getSession().getStartDate() ==0 && !MainApp.participantTriggerDay0Activated){

            return ApiClient.getApi().getPrescreenedSchedules(getAuthHeaders(), getStudyId(), getParticipantId(), getStudyVersion())
                    .map(TaskScheduleRepository::parseOfflineSchedules);
        }
        return ApiClient.getApi().getTaskSchedulesAndNotifications(
                        getAuthHeaders(), getStudyId(), getParticipantId(),
                        getStudyVersion() , start, end)
                .map(TaskScheduleRepository::parseSchedules);
    }



    public void refreshSchedules(Context context, ResultCallback<Boolean> callback) {
        if(PreferenceCache.get(PrefKeys.isUatTimeTraveling)){
            if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null){
                loadSchedules(context, PreferenceCache.get(PrefKeys.uatTimeTravelStartDay), session.getConsentValidityDays(), callback);
            }else {
                loadSchedules(context, studyConfig.getStudyDay(), session.getConsentValidityDays(), callback);
            }
        }else {
            loadSchedules(context, studyConfig.getStudyDay(), session.getConsentValidityDays(), callback);
        }

    }





}
