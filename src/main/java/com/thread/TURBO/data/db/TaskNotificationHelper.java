package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.TaskNotification;

import java.util.List;

import app.study3.DisposableHolder;

import data.db.dao.TaskNotificationDao;

import xe.DeferredTask;

import xe.TaskScheduleSingle;

import ze.MainScheduler;

import jf.BackgroundSchedulers;

/**
 * Wraps TaskNotificationDao for the TurboDatabase contract. Single-row writes run on the
 * background scheduler and return at once. Reads hand back the DAO's TaskScheduleSingle for the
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
    public TaskScheduleSingle<TaskNotification> get(int allUpcomingEvents) {
        return taskNotificationDao.get(allUpcomingEvents);
    }

    @Override
    public TaskScheduleSingle<List<TaskNotification>> loadAll() {
        return taskNotificationDao.loadAll();
    }

    @Override
    public void delete(TaskNotification taskNotification) {
        // The DAO delete is wrapped in a callable so it runs on the background scheduler when
        // subscribed. The true it returns is dropped by the empty success handler.
        DisposableHolder.addDisposable(DeferredTask.fromCallable(() -> {
                    taskNotificationDao.deleteNotification(taskNotification);
                    return true;
                }).subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(TaskNotification taskNotification) {
        // Fire and forget: this returns before the insert completes, and a failure only prints a
        // stack trace. The subscription is handed to DisposableHolder.
        DisposableHolder.addDisposable(taskNotificationDao.insertNotification(taskNotification)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));

    }

    @Override
    public void update(TaskNotification taskNotification) {
        DisposableHolder.addDisposable(taskNotificationDao.updateNotification(taskNotification)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id) {
        DisposableHolder.addDisposable(DeferredTask.fromCallable(() -> {
                    taskNotificationDao.delete(id);
                    return true;
                }).subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<TaskNotification> taskNotifications) {
        // No scheduler is applied here, so the list insert runs on the calling thread.
        taskNotificationDao.insert(taskNotifications);
    }

    public void update(List<TaskNotification> taskNotifications) {
        DisposableHolder.addDisposable(taskNotificationDao.updateAll(taskNotifications)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public TaskScheduleSingle<List<TaskNotification>> loadAllTillDay(int day) {
        return taskNotificationDao.loadAllTillDay(day);
    }

    public TaskScheduleSingle<List<TaskNotification>> loadAllByDay(int day) {
        return taskNotificationDao.loadAllByDay(day);
    }


    public TaskScheduleSingle<List<TaskNotification>> getScheduledNotifications() {
        return taskNotificationDao.getScheduledNotifications();
    }


    public TaskScheduleSingle<List<TaskNotification>> getSingleScheduledCallNotifications(String appointmentId, String title) {
        return taskNotificationDao.getSingleScheduledCallNotifications(appointmentId, title);
    }


    /**
     * Title-only form of the lookup above, without the appointmentId filter.
     */
    public TaskScheduleSingle<List<TaskNotification>> getSingleScheduledCallNotifications(String title) {
        return taskNotificationDao.getSingleScheduledCallNotifications(title);
    }


    public TaskScheduleSingle<List<TaskNotification>> getTelehealthScheduledEventTwoNotification(String appointmentId) {
        return taskNotificationDao.getTelehealthScheduledEventTwoNotification(appointmentId);
    }


    /**
     * Returns a plain List, so the query runs on the calling thread.
     */
    public List<TaskNotification> loadAllByTaskId(String id) {
        return taskNotificationDao.loadAllByTaskId(id);
    }
}
