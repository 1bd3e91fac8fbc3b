/*
 * Stores telehealth appointments and adds lookups, a status change and a delete, each keyed by an
 * appointment id string, alongside the int-keyed TurboDatabase methods. Each write hands its
 * Disposable to DisposableHolder, completes silently, and only prints a failure. Lookups return a
 * Single that the caller must subscribe to.
 */
package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.TelehealthAppointment;

import java.util.List;

import app.study3.DisposableHolder;

import data.db.dao.TelehealthAppointmentDao;

import io.reactivex.Completable;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * Wraps TelehealthAppointmentDao. Writes are subscribed on the background scheduler, with results
 * observed on the main scheduler. Reads return the DAO's Single unsubscribed.
 */
public class TelehealthAppointmentHelper implements TurboDatabase<TelehealthAppointment> {

    private static final String TAG = TelehealthAppointmentHelper.class.getSimpleName();

    private final TelehealthAppointmentDao telehealthAppointmentDao;

    public TelehealthAppointmentHelper(TelehealthAppointmentDao telehealthAppointmentDao) {
        this.telehealthAppointmentDao = telehealthAppointmentDao;
    }

    @Override
    public void clear() {
        // clear returns nothing reactive, so fromCallable defers it to the io thread at
        // subscription; the true result is discarded.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            telehealthAppointmentDao.clear();
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public Single<TelehealthAppointment> get(int id) {
        return null;
    }

    @Override
    public Single<List<TelehealthAppointment>> loadAll() {
        return telehealthAppointmentDao.loadAll();
    }

    @Override
    public void delete(TelehealthAppointment telehealthAppointment) {
    }

    @Override
    public void delete(int id) {
    }

    @Override
    public void insert(TelehealthAppointment telehealthAppointment) {
        // insertAppointment already yields a Completable, so it is scheduled directly without a
        // fromCallable wrapper.
        DisposableHolder.addDisposable(telehealthAppointmentDao.insertAppointment(telehealthAppointment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<TelehealthAppointment> telehealthAppointments) {
        // Unlike TaskNotificationHelper, the batch insert here is also moved to the io scheduler
        // rather than run on the caller's thread.
        DisposableHolder.addDisposable(telehealthAppointmentDao.insert(telehealthAppointments)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void update(TelehealthAppointment telehealthAppointment) {
        DisposableHolder.addDisposable(telehealthAppointmentDao.delete(telehealthAppointment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    /**
     * Emits only the task instance UUID string for the appointment, not the whole row.
     */
    public Single<String> getUUIDByAppointmentId(String appointmentId) {
        return telehealthAppointmentDao.getTaskInstanceUuid(appointmentId);
    }

    public Single<TelehealthAppointment> findByAppointmentId(String appointmentId) {
        return telehealthAppointmentDao.findByAppointmentId(appointmentId);
    }

    /**
     * Maps a numeric status code to the text stored by updateStatus. For example, update(5, id)
     * writes "InProgress", 10 writes "Cancelled" and 11 writes "Missed".
     */
    public void update(int status, String appointmentId) {
        String eventStatus;
        switch (status) {
            case 5:
                eventStatus = "InProgress";
                break;

            case 11:
                eventStatus = "Missed";
                break;

            case 10:
                eventStatus = "Cancelled";
                break;

            default:
                // Any other code throws here, before anything is scheduled, so the stored status
                // stays unchanged and the exception reaches the caller.
                throw new IllegalStateException("Unexpected value: " + status);
        }
        // The mapped text, not the int code, is what gets passed to updateStatus along with the
        // appointment id.
        DisposableHolder.addDisposable(telehealthAppointmentDao.updateStatus(eventStatus, appointmentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public void deleteByAppointmentId(String appointmentId) {
        // The DAO delete returns no Completable, so fromCallable lets it run on the io thread;
        // true is only there to satisfy Callable.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            telehealthAppointmentDao.deleteByAppointmentId(appointmentId);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    /**
     * Uses the same appointment-id key as findByAppointmentId but goes through the DAO's
     * getByAppointmentId query; both emit a full TelehealthAppointment.
     */
    public Single<TelehealthAppointment> getAppointmentDateByAppointmentId(String appointmentId) {
        return telehealthAppointmentDao.getByAppointmentId(appointmentId);
    }
}
