package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.NormalNotification;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import data.db.dao.NormalNotificationDao;

import app.study3.DisposableHolder;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

/**
 * Wraps NormalNotificationDao. Single-row writes are queued on the IO scheduler and return at
 * once. Failures are only printed, so callers cannot tell whether a write succeeded.
 */
public class NormalNotificationHelper implements TurboDatabase<NormalNotification> {

    private static final String TAG = "NormalNotificationHelper";

    private final NormalNotificationDao dao;


    public NormalNotificationHelper(NormalNotificationDao dao) {
        this.dao = dao;

    }

    //clear all the data  
    @Override
    public void clear() {
        // Runs on the calling thread, unlike the queued writes below.
        dao.clear();
    }

    @Override
    public Single<NormalNotification> get(int id) {
        return dao.get(id);
    }

    @Override
    public Single<List<NormalNotification>> loadAll() {
        return dao.loadAll();
    }

    public Single<List<NormalNotification>> loadAllByDay(int day) {
        return dao.observeByScheduleDay(day);
    }

    /**
     * Returns the list directly, so the query runs on the calling thread.
     */
    public List<NormalNotification> loadAllByNotificationId(String notificationId) {
        return dao.findByNotificationId(notificationId);
    }

    public Single<List<NormalNotification>> loadAllTillDay(int day) {
        return dao.observeUnscheduledBefore(day);
    }

    public Single<List<NormalNotification>> getScheduledNotifications() {
        return dao.observeScheduled();
    }

    @Override
    public void insert(NormalNotification normalNotification) {
        // The subscription is held in DisposableHolder so it can be disposed with the others.
        // Completion is ignored.
        DisposableHolder.addDisposable(dao.insertNotification(normalNotification)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }

    @Override
    public void update(NormalNotification normalNotification) {
        DisposableHolder.addDisposable(dao.updateNotification(normalNotification)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }


    @Override
    public void delete(NormalNotification normalNotification) {
        // The DAO delete is wrapped in a callable that returns true, so it can run on the IO
        // scheduler like the other writes.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.removeNotification(normalNotification);
            return true;
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id) {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.delete(id);
            return true;
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<NormalNotification> normalNotification) {
        // Unlike the single-row insert, this calls the DAO directly on the calling thread.
        dao.insert(normalNotification);
    }

    public void update(List<NormalNotification> normalNotification) {
        DisposableHolder.addDisposable(dao.updateAll(normalNotification)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }
}
