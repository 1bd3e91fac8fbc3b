package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import java.util.List;

import app.study3.DisposableHolder;

import data.db.dao.VisitContactDao;

import io.reactivex.Completable;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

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
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            visitContactDao.clear();
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public Single<VisitContactDetails> get(int id) {
        return null;
    }

    @Override
    public Single<List<VisitContactDetails>> loadAll() {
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
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<VisitContactDetails> visitContactDetails) {
        DisposableHolder.addDisposable(visitContactDao.insert(visitContactDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void update(VisitContactDetails visitContactDetails) {
        DisposableHolder.addDisposable(visitContactDao.update(visitContactDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public void updatePhoneNumber( String appointmentId, String number) {
        // Changes only the phone number for appointmentId, fire and forget like the other writes.
        DisposableHolder.addDisposable(visitContactDao.updatePhoneNumber(appointmentId, number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));

    }

    public void updateAddress( String appointmentId, String address) {
        // Same handling as updatePhoneNumber, for the address.
        DisposableHolder.addDisposable(visitContactDao.updateAddress(appointmentId, address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public Single<String> getPhoneNumber(String appointmentId) {
        // Returns the DAO's Single; the caller picks the scheduler and subscribes.
        return visitContactDao.getPhoneNumber(appointmentId);
    }

    public Single<String> getAddress(String appointmentId) {
        return visitContactDao.getAddress(appointmentId);
    }

    public void deleteByAppointmentId(String appointmentId) {
        // Keyed by appointmentId, like TelehealthAppointmentHelper.deleteByAppointmentId. Each
        // helper deletes only through its own DAO.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            visitContactDao.deleteByAppointmentId(appointmentId);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }
}
