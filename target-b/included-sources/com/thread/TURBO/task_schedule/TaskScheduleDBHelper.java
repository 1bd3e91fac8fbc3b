package com.thread.TURBO.task_schedule;

import applogger.AppLogger;
import applogger.LogTags;

import java.util.ArrayList;
import java.util.List;

import app.events.MessageEvent;
import app.study3.DisposableHolder;

import org.greenrobot.eventbus.EventBus;

import data.db.dao.TaskScheduleDao;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Thin wrapper over TaskScheduleDao. Write methods return nothing to the caller, while read
 * methods hand back the DAO's result types unchanged.
 */
public class TaskScheduleDBHelper {

    private static final String TAG = "TaskScheduleDBHelper";
    private final TaskScheduleDao dao;

    public TaskScheduleDBHelper(TaskScheduleDao dao) {
        this.dao = dao;
    }

    /**
     * The caller gets no result and no error. A failed insert is only printed through
     * printStackTrace.
     */
    public void saveTaskSchedule(TaskSchedule taskSchedule) {
        DisposableHolder.addDisposable(dao.insertSchedule(taskSchedule)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    public void updateTaskSchedule(TaskSchedule taskSchedule) {
        DisposableHolder.addDisposable(dao.updateSchedule(taskSchedule)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    public Flowable<List<TaskSchedule>> getScheduledTasks(int day) {
        return dao.observeActiveSchedules(day);
    }

    public Flowable<List<TaskSchedule>> getCompletedTasksByDay(int day) {
        return dao.observeSchedulesForDay(day);
    }

    public Flowable<List<TaskSchedule>> getScheduledTasksByDay(int day) {
        return dao.observeSchedulesForDayOrToday(day);
    }

    public Flowable<List<TaskSchedule>> getScheduledTasksBeforeZero() {
        return dao.observeUnscheduledSchedules();
    }


    public Single<List<String>> getTaskInstanceUUIDsForStudyDay(int currentStudyDay) {
        return dao.getInstanceUuidsForDay(currentStudyDay);
    }
    public Single<List<TaskSchedule>> getScheduledTasksById(String taskId) {
        return dao.observeByTaskId(taskId);
    }

    /**
     * isMax picks between the DAO's highest and lowest scheduled day queries.
     */
    public Single<Integer> getMaxMinScheduledDay(boolean isMax) {
        if (isMax) {
            return dao.getMaxScheduleDay();
        } else {
            return dao.getMinScheduleDay();
        }

    }

    public TaskSchedule getScheduledTasksByIdSingle(String taskId) {
        return dao.getLatestByTaskId(taskId);
    }

    /**
     * Returns the scheduleCount stored on the record found from restartDay, not a count of rows.
     */
    public int getTotalScheduledTasksById(String taskId, int restartDay) {
        return dao.getLatestByTaskIdBeforeDay(taskId, restartDay).getScheduleCount();
    }

    public Single<TaskSchedule> getTaskScheduleByTaskId(String taskId) {
        return dao.getByTaskId(taskId);
    }

    public Single<TaskSchedule> getTodayTaskScheduleByType(String type, int studyDay) {
        return dao.getByTaskTypeForDay(type, studyDay);
    }

    public Single<TaskSchedule> getTaskScheduleByUUID(String uuid) {
        return dao.getByInstanceUuid(uuid);
    }

    public Single<TaskSchedule> getTelehealthScheduleObject() {
        return dao.getTelehealthSchedule();
    }

    public TaskSchedule getTruClinicScheduleObject() {
        return dao.getTruclinicSchedule();
    }

    public void updateCompletedRecords(List<TaskSchedule> completedTasks) {
        DisposableHolder.addDisposable(dao.updateSchedules(completedTasks)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    public void updateCompletedRecordsPreZero(List<TaskSchedule> completedTasks) {
        DisposableHolder.addDisposable(dao.updateSchedulesBatch(completedTasks)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Collects instance UUIDs in list order. Unlike the other writes, this runs on the calling
     * thread.
     */
    public void updateSyncedRecords(List<TaskSchedule> uploadedRecords, long syncDate) {
        List<String> uploadedTaskIds = new ArrayList<>();
        for (TaskSchedule taskSchedule : uploadedRecords) {
            uploadedTaskIds.add(taskSchedule.getTaskInstanceUUID());
        }
        dao.updateSyncDate(syncDate, uploadedTaskIds).blockingAwait();
    }

    public Single<Boolean> isTaskCompleted(String taskId, int studyDay) {
        return dao.isTaskCompletedForDay(taskId, studyDay);
    }

    /**
     * Only this bulk save posts the "task_saved" event. Failures are logged instead of printed.
     */
    public void saveAllRecords(List<TaskSchedule> taskSchedules) {
        DisposableHolder.addDisposable(dao.insert(taskSchedules)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    EventBus.getDefault().post(new MessageEvent("task_saved"));
                }, e -> AppLogger.errorFormat(LogTags.DEFAULT,"Exception: %s",e)));

    }

    public Single<List<TaskSchedule>> doGetPendingSyncRecords() {
        return dao.getUnsyncedCompleted();
    }

    public List<TaskSchedule> doGetAllPendingSyncRecords() {
        return dao.getUnsyncedCompletedList();
    }


    public Single<Integer> getDailyCountyByUUID(String uuid) {
        return dao.getDailyCompletionCount(uuid);
    }

    /**
     * Deletes all schedules without a result. Failures are only printed.
     */
    public void clear() {
        DisposableHolder.addDisposable(io.reactivex.Completable.fromCallable(this::clear_)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));

    }

    /**
     * Returns Boolean.TRUE so it can be passed as a value-returning method reference in clear().
     */
    private Object clear_() throws Exception {
        dao.clear();
        return Boolean.TRUE;
    }

    /**
     * Runs the delete on the calling thread.
     */
    public void clearSchedulesFromDay(int studyDay) {
        dao.deleteFromDay(studyDay);
    }

    public Single<List<TaskSchedule>> getTaskSchedulesGroupByTaskId() {
        return dao.getOnePerTask();
    }

    /**
     * Runs on the calling thread and returns the DAO's ids. Unlike saveAllRecords, it posts no
     * event.
     */
    public List<Long> saveTaskSchedules(List<TaskSchedule> taskSchedules) {
        return dao.insertAndReturnIds(taskSchedules);
    }

}
