/*
 * Persists upload requests behind the TurboDatabase contract and adds two extra entry points: a
 * blocking list read and an insert whose generated id the caller can observe. Background writes
 * hand their Disposable to DisposableHolder and only print failures. Calls made directly on the
 * DAO let its exceptions reach the caller.
 */
package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.UploadRequest;

import java.util.List;

import app.study3.DisposableHolder;

import data.db.dao.UploadRequestDao;

import io.reactivex.Completable;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * Wraps UploadRequestDao. Only clear, delete(int) and insert(UploadRequest) are moved to the
 * background scheduler. The
 * other calls reach the DAO on the caller's thread.
 */
public class TaskResultsUploadHelper implements TurboDatabase<UploadRequest> {

    //====================================================================
    // Constructors
    //====================================================================

    public TaskResultsUploadHelper(UploadRequestDao uploadRequestDao) {
        this.uploadRequestDao = uploadRequestDao;
    }

    //====================================================================
    // Private Variables
    //====================================================================

    private final UploadRequestDao uploadRequestDao;

    //====================================================================
    // Public Methods
    //====================================================================

    @Override
    public void clear() {
        // The DAO clear is wrapped in fromCallable so it executes on the io thread when
        // subscribed; true exists only to satisfy Callable and is dropped.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            uploadRequestDao.clear();
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public Single<UploadRequest> get(int id) {
        return uploadRequestDao.get(id);
    }

    @Override
    public Single<List<UploadRequest>> loadAll() {
        return uploadRequestDao.loadAll();
    }

    /**
     * Blocking counterpart of loadAll: getAll returns the list on the calling thread instead of a
     * Single.
     */
    public List<UploadRequest> loadAllRequests() {
        return uploadRequestDao.getAll();
    }

    @Override
    public void delete(UploadRequest uploadRequest) {
        // Executes on the caller's thread, unlike delete(int), which is moved to the io scheduler.
        uploadRequestDao.deleteRequest(uploadRequest);
    }

    @Override
    public void insert(UploadRequest uploadRequest) {
        // insertAndReturnId emits the new row id, which the empty consumer discards; insertItem
        // returns the same Single when the caller needs that id.
        DisposableHolder.addDisposable(uploadRequestDao.insertAndReturnId(uploadRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {}, Throwable::printStackTrace));
    }

    @Override
    public void update(UploadRequest uploadRequest) {
        // No scheduling here, so the update runs on the calling thread and a DAO exception
        // propagates to the caller.
        uploadRequestDao.updateRequest(uploadRequest);
    }

    @Override
    public void delete(int id) {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            uploadRequestDao.delete(id);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<UploadRequest> uploadRequests) {
        // Batch insert runs on the calling thread, while the single-row insert is scheduled on io.
        uploadRequestDao.insert(uploadRequests);
    }

    public Single<Long> insertItem(UploadRequest uploadRequest) {
        // Gives the caller the Single<Long> from insertRequest to schedule and
        // subscribe to. Nothing is subscribed here.
        return uploadRequestDao.insertAndReturnId(uploadRequest);
    }
}
