package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.TaskNotification;

import java.util.List;

import app.study3.DisposableHolder;

import data.db.dao.TaskNotificationDao;

import io.reactivex.Completable;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * Wraps TaskNotificationDao for the TurboDatabase contract. Single-row writes run on the
 * background scheduler and return at once. Reads hand back the DAO's Single for the
 * caller to subscribe to.
 */
public class TaskNotificationHelper implements TurboDatabase<TaskNotification> {

    //====================================================================
    // Constructors
    //====================================================================

    public TaskNotificationHelper(TaskNotificationDao taskNotificationDao) {
        this.taskNotificationDao = taskNotificationDao;
    }

    //====================================================================
    // Private Variables
    //====================================================================

    private static final String TAG = TaskNotificationHelper.class.getSimpleName();

    private final TaskNotificationDao taskNotificationDao;

    //====================================================================
    // Public Methods
    //====================================================================

    @Override
    public void clear() {
        // Called directly, so the clear runs on the caller's thread, unlike the deferred writes
        // below.
        taskNotificationDao.clear();
    }

    @Override
    public Single<TaskNotification> get(int allUpcomingEvents) {
        return taskNotificationDao.get(allUpcomingEvents);
    }

    @Override
    public Single<List<TaskNotification>> loadAll() {
        return taskNotificationDao.loadAll();
    }

    @Override
    public void delete(TaskNotification taskNotification) {
        // The DAO delete is wrapped in a callable so it runs on the background scheduler when
        // subscribed. The true it returns is dropped by the empty success handler.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
                    taskNotificationDao.deleteNotification(taskNotification);
                    return true;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(TaskNotification taskNotification) {
        // Fire and forget: this returns before the insert completes, and a failure only prints a
        // stack trace. The subscription is handed to DisposableHolder.
        DisposableHolder.addDisposable(taskNotificationDao.insertNotification(taskNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));

    }

    @Override
    public void update(TaskNotification taskNotification) {
        DisposableHolder.addDisposable(taskNotificationDao.updateNotification(taskNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id) {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
                    taskNotificationDao.delete(id);
                    return true;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<TaskNotification> taskNotifications) {
        // No scheduler is applied here, so the list insert runs on the calling thread.
        taskNotificationDao.insert(taskNotifications);
    }

    public void update(List<TaskNotification> taskNotifications) {
        DisposableHolder.addDisposable(taskNotificationDao.updateAll(taskNotifications)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public Single<List<TaskNotification>> loadAllTillDay(int day) {
        return taskNotificationDao.findUnscheduledBefore(day);
    }

    public Single<List<TaskNotification>> loadAllByDay(int day) {
        return taskNotificationDao.findByScheduleDay(day);
    }


    public Single<List<TaskNotification>> getScheduledNotifications() {
        return taskNotificationDao.findScheduled();
    }


    public Single<List<TaskNotification>> getSingleScheduledCallNotifications(String appointmentId, String title) {
        return taskNotificationDao.findByTaskIdAndDuration(appointmentId, title);
    }


    /**
     * Title-only form of the lookup above, without the appointmentId filter.
     */
    public Single<List<TaskNotification>> getSingleScheduledCallNotifications(String title) {
        return taskNotificationDao.findByTaskId(title);
    }


    public Single<List<TaskNotification>> getTelehealthScheduledEventTwoNotification(String appointmentId) {
        return taskNotificationDao.findEventsByTaskInstance(appointmentId);
    }


    /**
     * Returns a plain List, so the query runs on the calling thread.
     */
    public List<TaskNotification> loadAllByTaskId(String id) {
        return taskNotificationDao.findByTaskIdSync(id);
    }
}
