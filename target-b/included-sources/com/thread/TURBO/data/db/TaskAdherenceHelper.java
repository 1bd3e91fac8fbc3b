package com.thread.TURBO.data.db;

import applogger.AppLogger;
import applogger.LogTags;

import com.thread.TURBO.data.db.entity.TaskAdherence;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import data.db.dao.TaskAdherenceDao;

import app.study3.DisposableHolder;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

/**
 * DAO wrapper for adherence records. Inserts log failures through AppLogger, while the other
 * writes only print the stack trace.
 */
public class TaskAdherenceHelper implements TurboDatabase<TaskAdherence> {


    private static final String TAG = "TaskAdherenceHelper";

    private final TaskAdherenceDao dao;


    public TaskAdherenceHelper(
        TaskAdherenceDao dao) {
        this.dao = dao;

    }

    //clear all the data  
    @Override
    public void clear() {
        // Clear runs in the background, so rows may still be readable right after it returns.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.clear();
            return true;
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }

    /**
     * Returns the records directly, so the query runs on the calling thread.
     */
    public List<TaskAdherence> loadAllRecords() {
        return dao.getAll();
    }

    public Single<TaskAdherence> findById(String id)
    {
        return dao.findByTaskId(id);
    }

    /**
     * Both counts are plain ints read on the calling thread.
     */
    public int getTotalCompletedTasks() {
        return dao.sumCompletedCount();
    }

    public int getTotalScheduledTasks() {
        return dao.sumScheduledCount();
    }


    @Override
    public Single<TaskAdherence> get(int id) {
        return null;
    }

    @Override
    public Single<List<TaskAdherence>> loadAll() {
        return dao.loadAll();
    }

    @Override
    public void insert(TaskAdherence taskAdherence) {
        // Returns at once. The insert completes later on the IO scheduler.
        DisposableHolder.addDisposable(dao.insertOne(taskAdherence)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e -> AppLogger.errorFormat(
                    LogTags.EXCEPTION, "Exception: %s", e)));

    }

    @Override
    public void update(TaskAdherence taskAdherence) {
        DisposableHolder.addDisposable(dao.update(taskAdherence)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }


    @Override
    public void delete(TaskAdherence taskAdherence) {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.delete(taskAdherence);
            return true;
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
            }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<TaskAdherence> taskAdherence) {
        // A failure here is logged with the EXCEPTION tag, not printed.
        DisposableHolder.addDisposable(dao.insert(taskAdherence)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, e -> AppLogger.errorFormat(
                    LogTags.EXCEPTION, "Exception: %s", e)));
    }

    public void update(List<TaskAdherence> taskAdherence) {
        DisposableHolder.addDisposable(dao.updateAll(taskAdherence)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id) {

    }
}
