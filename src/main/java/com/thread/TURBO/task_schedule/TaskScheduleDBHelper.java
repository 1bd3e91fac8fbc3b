package com.thread.TURBO.task_schedule;

import applogger.AppLogger;
import applogger.LogTags;

import java.util.ArrayList;
import java.util.List;

import app.events.MessageEvent;
import app.study3.DisposableHolder;

import pg.c_2;

import data.db.dao.TaskScheduleDao;

import xe.e_2;
import xe.s_2;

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
                .f(jf.a_2.c())
                .c(ze.a_2.a())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    public void updateTaskSchedule(TaskSchedule taskSchedule) {
        DisposableHolder.addDisposable(dao.updateSchedule(taskSchedule)
                .f(jf.a_2.c())
                .c(ze.a_2.a())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    public e_2<List<TaskSchedule>> getScheduledTasks(int day) {
        return dao.getScheduledTasks(day);
    }

    public e_2<List<TaskSchedule>> getCompletedTasksByDay(int day) {
        return dao.getCompletedTasksByDay(day);
    }

    public e_2<List<TaskSchedule>> getScheduledTasksByDay(int day) {
        return dao.getScheduledTasksByDay(day);
    }

    public e_2<List<TaskSchedule>> getScheduledTasksBeforeZero() {
        return dao.getScheduledTasksBeforeZero();
    }


    public s_2<List<String>> getTaskInstanceUUIDsForStudyDay(int currentStudyDay) {
        return dao.getTaskInstanceUUIDsForStudyDay(currentStudyDay);
    }
    public s_2<List<TaskSchedule>> getScheduledTasksById(String taskId) {
        return dao.getScheduledTasksById(taskId);
    }

    /**
     * isMax picks between the DAO's highest and lowest scheduled day queries.
     */
    public s_2<Integer> getMaxMinScheduledDay(boolean isMax) {
        if (isMax) {
            return dao.getMaxScheduledDay();
        } else {
            return dao.getMinScheduledDay();
        }

    }

    public TaskSchedule getScheduledTasksByIdSingle(String taskId) {
        return dao.findScheduledTaskById(taskId);
    }

    /**
     * Returns the scheduleCount stored on the record found from restartDay, not a count of rows.
     */
    public int getTotalScheduledTasksById(String taskId, int restartDay) {
        return dao.getTaskScheduleByIdFromDay(taskId, restartDay).getScheduleCount();
    }

    public s_2<TaskSchedule> getTaskScheduleByTaskId(String taskId) {
        return dao.getTaskScheduleByTaskId(taskId);
    }

    public s_2<TaskSchedule> getTodayTaskScheduleByType(String type, int studyDay) {
        return dao.getTodayTaskScheduleByType(type, studyDay);
    }

    public s_2<TaskSchedule> getTaskScheduleByUUID(String uuid) {
        return dao.getTaskScheduleByUUID(uuid);
    }

    public s_2<TaskSchedule> getTelehealthScheduleObject() {
        return dao.getTelehealthSchedule();
    }

    public TaskSchedule getTruClinicScheduleObject() {
        return dao.getTruClinicSchedule();
    }

    public void updateCompletedRecords(List<TaskSchedule> completedTasks) {
        DisposableHolder.addDisposable(dao.updateCompletedRecords(completedTasks)
                .f(jf.a_2.c())
                .c(ze.a_2.a())
                .d(() -> {
                }, Throwable::printStackTrace));
    }

    public void updateCompletedRecordsPreZero(List<TaskSchedule> completedTasks) {
        DisposableHolder.addDisposable(dao.updateCompletedRecordsPreZero(completedTasks)
                .f(jf.a_2.c())
                .c(ze.a_2.a())
                .d(() -> {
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
        dao.updateSyncDate(syncDate, uploadedTaskIds);
    }

    public s_2<Boolean> isTaskCompleted(String taskId, int studyDay) {
        return dao.isTaskCompleted(taskId, studyDay);
    }

    /**
     * Only this bulk save posts the "task_saved" event. Failures are logged instead of printed.
     */
    public void saveAllRecords(List<TaskSchedule> taskSchedules) {
        DisposableHolder.addDisposable(dao.insert(taskSchedules)
                .f(jf.a_2.c())
                .c(ze.a_2.a())
                .d(() -> {
                    c_2.c().l(new MessageEvent("task_saved"));
                }, e -> AppLogger.errorFormat(LogTags.DEFAULT,"Exception: %s",e)));

    }

    public s_2<List<TaskSchedule>> doGetPendingSyncRecords() {
        return dao.getPendingSyncRecords();
    }

    public List<TaskSchedule> doGetAllPendingSyncRecords() {
        return dao.getAllPendingSyncRecords();
    }


    public s_2<Integer> getDailyCountyByUUID(String uuid) {
        return dao.getDailyCountByUUID(uuid);
    }

    /**
     * Deletes all schedules without a result. Failures are only printed.
     */
    public void clear() {
        DisposableHolder.addDisposable(xe.a_2.b(this::clear_)
                .f(jf.a_2.c())
                .c(ze.a_2.a())
                .d(() -> {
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
        dao.deleteSchedulesFromDay(studyDay);
    }

    public s_2<List<TaskSchedule>> getTaskSchedulesGroupByTaskId() {
        return dao.getTaskSchedulesGroupByTaskId();
    }

    /**
     * Runs on the calling thread and returns the DAO's ids. Unlike saveAllRecords, it posts no
     * event.
     */
    public List<Long> saveTaskSchedules(List<TaskSchedule> taskSchedules) {
        return dao.insertAll(taskSchedules);
    }

}
