/*
 * Keeps the participant's status and the per-task and per-notification disable lists in step with
 * the server, then rebuilds local schedules and notifications after a change. syncDisableItems
 * fetches the disable list, and updateDisableItems stamps entries that lack a disable start time.
 * It then either caches the list or sends it back first. On success, loadScheduleWindow requests
 * schedules for the consent window, applies adherence and notifications, and replaces stored
 * schedules on an IO thread before enqueuing the notification job and reporting to the callback.
 * Every subscription is registered with DisposableHolder, with network work on the IO scheduler
 * and results handled on the main thread. The id getters derive disabled and enabled ids from the
 * cached disable list.
 */
package com.thread.TURBO.repositories;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.Intent;

import app.account.AccountSessionManager;
import app.api.ApiClient;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;
import app.study3.StudyDataProvider;
import app.study3.StudySession;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.datasync.job.ScheduleNotificationJob;
import com.thread.TURBO.model.DisableItems;
import com.thread.TURBO.model.GetDisableItems;
import com.thread.TURBO.model.ParticipantStatus;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.task_schedule.ScheduleHelper;
import com.thread.TURBO.task_schedule.TaskSchedule;

import kvstore.KeyValueStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.callbacks.ResultCallback;

import okhttp3.ResponseBody;

import org.talberia.backbone.model.SchedulesAndTasksModel;

import retrofit2.Response;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Repository for participant status and task disable items.
 */
public class ParticipantStatusRepository extends BaseRepository {
    /**
     * Set by loadScheduleWindow before the schedule request and read later by replaceTaskSchedules
     * on the IO thread, carrying the window start across the asynchronous step.
     */
    private int currentStudyDay = 0;

    public ParticipantStatusRepository(StudyDataProvider config, StudySession session) {
        super(config, session);
    }


    /**
     * The change event is taken from the session participant before the new status is cached. A
     * status equal to ACTIVE, ignoring case, also drops the cached disable list. Any event code
     * other than 3 is written to KeyValueStore together with a changed flag; 3 writes neither. An
     * unsuccessful or empty response is only logged.
     */
    private void applyStatusResponse(Response<ParticipantStatus> participantStatusResponse) throws Exception {
        if (participantStatusResponse.isSuccessful() && participantStatusResponse.body() != null) {
            int statusChange = session.getParticipant().getStatusChangeEvent(participantStatusResponse.body().getStatus());
            PreferenceCache.put(PrefKeys.participantStatus, participantStatusResponse.body().getStatus());
            if (com.thread.TURBO.bridge.ParticipantStatus.ACTIVE.name().equalsIgnoreCase(participantStatusResponse.body().getStatus())) {
                PreferenceCache.remove(PrefKeys.disableItems);
            }
            if (3 != statusChange) {
                KeyValueStore.put("is_status_changed", true);
                KeyValueStore.put("status_change", statusChange);
            }
        } else {
            AppLogger.debugFormat("ActiveWithModifications", "GetStatusAndUpdateAppData: status %s", participantStatusResponse.isSuccessful());
        }
    }
    private static void logStatusError(Throwable throwable) throws Exception {
        AppLogger.errorFormat("ActiveWithModifications", "GetStatusAndUpdateAppData exception: %s", throwable.getMessage());
    }

    /**
     * Runs on the IO thread. It clears stored schedules from currentStudyDay onward, converts this
     * participant's task schedules from the response and saves them, so days before the window
     * keep their schedules. The returned value only satisfies Completable.fromCallable.
     */
    private Object replaceTaskSchedules(Context context, TaskScheduleAndNotifications participantTaskScheduleAndNotifications) throws Exception {
        MainApp.appComponents.getTaskScheduleHelper(context).clearSchedulesFromDay(currentStudyDay);
        List<TaskSchedule> schedules = ScheduleHelper.getTaskSchedules(context, participantTaskScheduleAndNotifications.participantTaskSchedules, getParticipantId());
        MainApp.appComponents.getTaskScheduleHelper(context).saveTaskSchedules(schedules);
        return true;
    }

    /**
     * Last step of a schedule reload: recalculates adherence, enqueues a one-time notification job
     * and reports success.
     */
    private void finishSync(Context context, ResultCallback<Boolean> resultCallback) throws Exception {
        studyConfig.getAdherence(context);
        ScheduleNotificationJob.enqueueOneTime(context);
        notifyResult(resultCallback, true);
    }

    /**
     * Runs on the main thread. It broadcasts a cancel-all alert, clears the cache, saves adherence
     * and schedules notifications before the schedule swap starts on IO. A statusCode of 1 also
     * drops the cached disable list; both calls of loadScheduleWindow in this class pass 0, so a
     * list cached by the disable-items flow survives.
     */
    private void applyParticipantData(Context context, int statusCode, ResultCallback<Boolean> resultCallback, TaskScheduleAndNotifications participantTaskScheduleAndNotifications) throws Exception {
        if (participantTaskScheduleAndNotifications != null) {
            context.sendBroadcast(new Intent("com.thread.notification.ALERT_CANCEL_ALL"));

            MainApp.appComponents.getCacheManager(context).clear();
            studyConfig.saveTaskAdherence(context, participantTaskScheduleAndNotifications.participantTaskAdherence);
            if (statusCode == 1) {
                PreferenceCache.remove(PrefKeys.disableItems);
            }
            studyConfig.scheduleNotifications(context, participantTaskScheduleAndNotifications.participantCustomNotifications, participantTaskScheduleAndNotifications.participantTaskNotifications, true);
            // The callback is reported only after the schedule swap finishes, with false if
            // clearing or saving throws.
            DisposableHolder.addDisposable(Completable.fromCallable(() -> replaceTaskSchedules(context, participantTaskScheduleAndNotifications))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> finishSync(context, resultCallback),
                        throwable -> { throwable.printStackTrace(); notifyResult(resultCallback, false); }
                ));
        }

    }
    /**
     * Error path of the schedule request in loadScheduleWindow: logs the failure and reports
     * false.
     */
    private void onActivationError(ResultCallback<Boolean> resultCallback, Throwable throwable) throws Exception {
        AppLogger.errorFormat("ActiveWithModifications", "OnStatusFromModificationsToActive Throwable: %s", throwable.getMessage());
        notifyResult(resultCallback, false);
    }
    /**
     * The stamped list is cached only after the server accepts it, and then the schedule window
     * reloads and reports to the callback. A non-2xx response reports false and leaves the cache
     * as it was.
     */
    private void onDisableItemsPut(DisableItems disableItems, Context context, ResultCallback<Boolean> resultCallback, Response<ResponseBody> updateDisableItems) throws Exception {
        if (updateDisableItems.isSuccessful()) {
            PreferenceCache.put(PrefKeys.disableItems, disableItems);
            loadScheduleWindow(context, 0, resultCallback);
            AppLogger.debug(AccountSessionManager.class.getName(), "Put participant updated");
        } else {
            notifyResult(resultCallback, false);
        }
    }
    private void onDisableItemsPutError(ResultCallback<Boolean> resultCallback, Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.PARTICIPANT_API, throwable, "Put Participant status exception");
        notifyResult(resultCallback, false);
    }
    /**
     * Every path reports through here, so a null callback is tolerated throughout the class.
     */
    private void notifyResult(ResultCallback<Boolean> resultCallback, boolean success) {
        if(resultCallback != null){
            resultCallback.onResult(success);
        }
    }

    private Single<Response<ParticipantStatus>> fetchParticipantStatus() {
        return ApiClient.getApi().getParticipantStatus(getAuthHeaders(), getParticipantId());
    }

    /**
     * A successful body passes its disable list and sync-required flag on to updateDisableItems;
     * anything else reports false.
     */
    private void onDisableItemsFetched(Context context, ResultCallback<Boolean> resultCallback, Response<GetDisableItems> participantDisableItemsResponse) throws Exception {
        if (participantDisableItemsResponse.isSuccessful() && participantDisableItemsResponse.body() != null) {
            updateDisableItems(context, participantDisableItemsResponse.body().getDisableItems(), participantDisableItemsResponse.body().getSyncRequired(), resultCallback);
        } else {
            notifyResult(resultCallback, false);
        }
    }
    private void onDisableItemsFetchError(ResultCallback<Boolean> resultCallback, Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.PARTICIPANT_API, throwable, "Get Participant status exception");
        notifyResult(resultCallback, false);
    }


    /**
     * The window start is the stored UAT time-travel start day when time travel is on and a day is
     * stored; otherwise it is the current study day. The end is the start plus the consent
     * validity days. For example, day 12 with 90 validity days requests days 12 to 102. Schedules
     * come from the participant repository's requestSchedules and are applied by
     * applyParticipantData.
     */
    public void loadScheduleWindow(Context context, int statusCode, ResultCallback<Boolean> resultCallback) {
        if(PreferenceCache.get(PrefKeys.isUatTimeTraveling)){
            if(PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null){
                this.currentStudyDay = PreferenceCache.get(PrefKeys.uatTimeTravelStartDay);
            }else {
                this.currentStudyDay = studyConfig.getStudyDay();
            }
        }else {
            this.currentStudyDay = studyConfig.getStudyDay();
        }
        int endDay = currentStudyDay + session.getConsentValidityDays();

        DisposableHolder.addDisposable(MainApp.repositoryProvider.getParticipantRepo().requestSchedules(currentStudyDay, endDay)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    participantTaskScheduleAndNotifications -> applyParticipantData(context, statusCode, resultCallback, participantTaskScheduleAndNotifications),
                    throwable -> onActivationError(resultCallback, throwable)
        ));
    }


    /**
     * Each task and custom notification without a disable start epoch is stamped with the current
     * time, days since start and time-zone offset, which changes the passed object in place. Both
     * loops need non-null lists.
     */
    public void updateDisableItems(Context context, DisableItems disableItems, boolean update, ResultCallback<Boolean> resultCallback) {
        boolean isUpdated = false;
        for(DisableItems.Task task : disableItems.getTasks()){
            if (task.participantDisableStartDateTimeEpoc == null) {
                task.participantDisableStartDateTimeEpoc = Calendar.getInstance().getTimeInMillis();
                task.participantDisableStartDay = MainApp.appComponents.getResourceManager().getDaysSinceStart();
                task.participantDisableStartDateOffset = MainApp.appComponents.getResourceManager().getTimeZoneOffset();
                isUpdated = true;
            }
        }
        for (DisableItems.CustomNotification customNotification : disableItems.getCustomNotifications()) {
            if (customNotification.participantDisableStartDateTimeEpoc == null) {
                customNotification.participantDisableStartDateTimeEpoc = Calendar.getInstance().getTimeInMillis();
                customNotification.participantDisableStartDay = MainApp.appComponents.getResourceManager().getDaysSinceStart();
                customNotification.participantDisableStartDateOffset = MainApp.appComponents.getResourceManager().getTimeZoneOffset();
                isUpdated = true;
            }
        }

        // Two cases. If the server flagged a sync and nothing needed stamping, the list is cached
        // and schedules reload straight away. If there is no sync flag, or any entry was stamped,
        // the list is sent to the server first so the new stamps reach it.
        if(update && !isUpdated){
            PreferenceCache.put(PrefKeys.disableItems,disableItems);
            loadScheduleWindow(context, 0, resultCallback);
        }else {
            DisposableHolder.addDisposable(putDisableItems(disableItems)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            updateDisableItems -> onDisableItemsPut(disableItems, context, resultCallback, updateDisableItems),
                            throwable -> onDisableItemsPutError(resultCallback, throwable)
                    ));
        }
    }


    /**
     * The participant id fills two argument positions of the API call.
     */
    public Single<Response<ResponseBody>> putDisableItems(DisableItems disableItems) {
        return ApiClient.getApi().updateTaskNotificationDisable(getAuthHeaders(), getParticipantId(), getParticipantId(), getStudyId(), getStudyVersion(), disableItems);
    }

    public  Single<Response<GetDisableItems>> fetchDisableItems(){
        return ApiClient.getApi().getTaskNotificationDisable(getAuthHeaders(),getParticipantId(),getParticipantId(),getStudyId(),getStudyVersion());
    }

    /**
     * Entry point of the disable-items flow: fetch, then onDisableItemsFetched, then
     * updateDisableItems, then either cache and reload or send, cache and reload.
     */
    public void syncDisableItems(Context context, ResultCallback<Boolean> resultCallback) {
        DisposableHolder.addDisposable(fetchDisableItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        participantDisableItemsResponse -> onDisableItemsFetched(context, resultCallback, participantDisableItemsResponse),
                        throwable -> onDisableItemsFetchError(resultCallback, throwable)
        ));
    }


    /**
     * Returns an empty list when nothing is cached or the cached list is empty. Ids are copied in
     * stored order, and duplicates are kept.
     */
    public List<String> getDisabledCustomNotificationIds() {
        List<String> disabledNotifications = new ArrayList<>();
        DisableItems disableItems = PreferenceCache.get(PrefKeys.disableItems);
        if (disableItems != null && disableItems.getCustomNotifications() != null && disableItems.getCustomNotifications().size() != 0){
            for (DisableItems.CustomNotification customNotification : disableItems.getCustomNotifications()) {
                disabledNotifications.add(customNotification.resourceId);
            }
        }
        return disabledNotifications;
    }

    public List<String> getDisabledTaskIds() {
        List<String> disableTaskIds = new ArrayList<>();
        DisableItems disableItems = PreferenceCache.get(PrefKeys.disableItems);
        if (disableItems != null && disableItems.getTasks() != null && !disableItems.getTasks().isEmpty()){
            for (DisableItems.Task task : disableItems.getTasks()) {
                disableTaskIds.add(task.resourceId);
            }
        }
        return disableTaskIds;
    }
    /**
     * Returns each schedule's task id from the session unless that id is disabled. With no cached
     * disabled tasks, every id is returned. An id repeats once per schedule, so schedules for A,
     * B, A with B disabled give A, A.
     */
    public List<String> getEnabledScheduleTaskIds() {
        List<String> enableScheduleTaskIds = new ArrayList<>();
        DisableItems disableItems = PreferenceCache.get(PrefKeys.disableItems);
        if (disableItems != null && disableItems.getTasks() != null && !disableItems.getTasks().isEmpty()){
            List<String> disabledScheduleTaskIds = getDisabledTaskIds();

            for (SchedulesAndTasksModel.TaskScheduleModel taskScheduleModel : session.getTaskScheduleList()) {
                if (!disabledScheduleTaskIds.contains(taskScheduleModel.taskID)) {
                    enableScheduleTaskIds.add(taskScheduleModel.taskID);
                }
            }

        }else{
            for (SchedulesAndTasksModel.TaskScheduleModel taskScheduleModel : session.getTaskScheduleList()) {
                enableScheduleTaskIds.add(taskScheduleModel.taskID);
            }
        }
        return enableScheduleTaskIds;
    }

    /**
     * Has no callback, so its results are visible only through the caches that applyStatusResponse
     * writes; errors are only logged.
     */
    public void refreshParticipantStatus() {
        DisposableHolder.addDisposable(fetchParticipantStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        participantStatusResponse -> applyStatusResponse(participantStatusResponse),
                        throwable -> logStatusError(throwable)
        ));
    }

}
