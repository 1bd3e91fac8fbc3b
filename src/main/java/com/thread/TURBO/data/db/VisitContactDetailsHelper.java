package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import java.util.List;

import app.study3.DisposableHolder;

import data.db.dao.VisitContactDao;

import xe.DeferredTask;

import xe.TaskScheduleSingle;

import ze.MainScheduler;

import jf.BackgroundSchedulers;

/**
 * Wraps VisitContactDao. Writes are subscribed on the background scheduler and return at once.
 * Errors are only printed, so callers never learn whether a write succeeded.
 */
public class VisitContactDetailsHelper implements TurboDatabase<VisitContactDetails> {

    private static final String TAG = VisitContactDetailsHelper.class.getSimpleName();

    private final VisitContactDao visitContactDao;

    public VisitContactDetailsHelper(VisitContactDao visitContactDao) {
        this.visitContactDao = visitContactDao;
    }

    @Override
    public void clear() {
        // The DAO clear is wrapped in a callable so it runs on the background scheduler when
        // subscribed. The true result is discarded.
        DisposableHolder.addDisposable(DeferredTask.fromCallable(() -> {
            visitContactDao.clear();
            return true;
        }).subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public TaskScheduleSingle<VisitContactDetails> get(int id) {
        return null;
    }

    @Override
    public TaskScheduleSingle<List<VisitContactDetails>> loadAll() {
        return null;
    }

    @Override
    public void delete(VisitContactDetails visitContactDetails) {
    }

    @Override
    public void delete(int id) {
    }

    @Override
    public void insert(VisitContactDetails visitContactDetails) {
        DisposableHolder.addDisposable(visitContactDao.insertDetails(visitContactDetails)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<VisitContactDetails> visitContactDetails) {
        DisposableHolder.addDisposable(visitContactDao.insert(visitContactDetails)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void update(VisitContactDetails visitContactDetails) {
        DisposableHolder.addDisposable(visitContactDao.updateDetails(visitContactDetails)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public void updatePhoneNumber( String appointmentId, String number) {
        // Changes only the phone number for appointmentId, fire and forget like the other writes.
        DisposableHolder.addDisposable(visitContactDao.updatePhoneNumber(appointmentId, number)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));

    }

    public void updateAddress( String appointmentId, String address) {
        // Same handling as updatePhoneNumber, for the address.
        DisposableHolder.addDisposable(visitContactDao.updateAddress(appointmentId, address)
                .subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public TaskScheduleSingle<String> getPhoneNumber(String appointmentId) {
        // Returns the DAO's TaskScheduleSingle; the caller picks the scheduler and subscribes.
        return visitContactDao.getPhoneNumber(appointmentId);
    }

    public TaskScheduleSingle<String> getAddress(String appointmentId) {
        return visitContactDao.getAddress(appointmentId);
    }

    public void deleteByAppointmentId(String appointmentId) {
        // Keyed by appointmentId, like TelehealthAppointmentHelper.deleteByAppointmentId. Each
        // helper deletes only through its own DAO.
        DisposableHolder.addDisposable(DeferredTask.fromCallable(() -> {
            visitContactDao.deleteByAppointmentId(appointmentId);
            return true;
        }).subscribeOn(BackgroundSchedulers.getScheduler())
                .observeOn(MainScheduler.getScheduler())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }
}
