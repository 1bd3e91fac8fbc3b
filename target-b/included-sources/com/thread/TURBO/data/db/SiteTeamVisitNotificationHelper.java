package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import data.db.dao.SiteTeamVisitNotificationDao;

import app.study3.DisposableHolder;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

/**
 * DAO wrapper for visit notifications, looked up by event id or by appointment id. Writes are
 * queued on the IO scheduler, and errors are only printed.
 */
public class SiteTeamVisitNotificationHelper implements TurboDatabase<SiteTeamVisitNotification> {

    private final SiteTeamVisitNotificationDao dao;


    public SiteTeamVisitNotificationHelper(SiteTeamVisitNotificationDao dao) {
        this.dao = dao;
    }

    @Override
    public void clear() {

    }

    @Override
    public Single<SiteTeamVisitNotification> get(int id) {
        return null;
    }

     /**
      * The String overload looks up a single notification by event id.
      */
     public Single<SiteTeamVisitNotification>  get(String eventId) {
        return dao.findById(eventId);
    }

    public Single<List<SiteTeamVisitNotification>> getSiteScheduledEventTwoNotification(String appointmentId) {
        return dao.getByTaskInstanceId(appointmentId);
    }

    public Single<List<SiteTeamVisitNotification>> getSiteScheduledNotificationsByAppointmentId(String appointmentId) {
        return dao.getByTypeId(appointmentId);
    }

    @Override
    public Single<List<SiteTeamVisitNotification>> loadAll() {
        return dao.loadAll();
    }


    @Override
    public void insert(SiteTeamVisitNotification normalNotification)
    {
        // Returns before the row is written, so a read issued right after may not see it yet.
        DisposableHolder.addDisposable(dao.insertOne(normalNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(SiteTeamVisitNotification normalNotification) {
        DisposableHolder.addDisposable(dao.update(normalNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }



    @Override
    public void delete(SiteTeamVisitNotification normalNotification) {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.delete(normalNotification).blockingAwait();
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }


    /**
     * Deletes every notification whose id is in the list, in one background DAO call.
     */
    public void deleteByIdList(List<String> notificationIds)
    {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.deleteByIds(notificationIds);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * The String here is passed to the DAO's deleteById, which matches the notification id. This
     * removes the notification with that id.
     */
    public void delete(String appointmentId)
    {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.deleteById(appointmentId);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id)
    {

    }

    @Override
    public void insert(List<SiteTeamVisitNotification> normalNotification) {
        DisposableHolder.addDisposable(dao.insert(normalNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Updates all rows in one background DAO call. Failures are only printed.
     */
    public void update(List<SiteTeamVisitNotification> normalNotification) {
        DisposableHolder.addDisposable(dao.updateAll(normalNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }
}
