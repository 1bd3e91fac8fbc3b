package com.thread.TURBO.data.db;

import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import data.db.dao.SiteTeamVisitAppointmentDao;

import app.study3.DisposableHolder;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

/**
 * DAO wrapper for site visit appointments. Writes run on the IO scheduler and are observed on the
 * main thread. Errors are only printed.
 */
public class SiteTeamVisitAppointmentHelper implements TurboDatabase<SiteTeamVisitAppointment>
{
    private final SiteTeamVisitAppointmentDao dao;


    public SiteTeamVisitAppointmentHelper(SiteTeamVisitAppointmentDao dao)
    {
        this.dao = dao;

    }

    @Override
    public void clear()
    {

    }

    @Override
    public Single<SiteTeamVisitAppointment> get(int id)
    {
        return null;
    }

    @Override
    public Single<List<SiteTeamVisitAppointment>> loadAll()
    {
        return dao.loadAll();
    }

    public Single<SiteTeamVisitAppointment> findByAppointmentId(String appointmentId)
    {
        return dao.findByAppointmentId(appointmentId);

    }

    @Override
    public void insert(SiteTeamVisitAppointment siteTeamVisitAppointment)
    {
        DisposableHolder.addDisposable(dao
                .insertAppointment(siteTeamVisitAppointment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void update(SiteTeamVisitAppointment siteTeamVisitAppointment)
    {
        DisposableHolder.addDisposable(dao
                .updateAppointment(siteTeamVisitAppointment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }


    @Override
    public void delete(SiteTeamVisitAppointment siteTeamVisitAppointment)
    {
        // Wrapped in a callable returning true so the plain DAO delete can be scheduled like the
        // reactive writes.
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.deleteAppointment(siteTeamVisitAppointment);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void delete(int id)
    {
        DisposableHolder.addDisposable(Completable.fromCallable(() -> {
            dao.delete(id);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Maps a numeric status code to the text stored on the appointment row. Only 5, 10 and 11 are
     * accepted. Any other code throws IllegalStateException before anything is written.
     */
    public void update(int statusCode, String appointmentId)
    {
        String status = null; // Initialize the status variable
        switch (statusCode) {
            case 5 : // in_progress
                status = "InProgress";
                break;
            case 10 : // cancelled
                status = "Cancelled";
                break;
            case 11 : // missed
                status = "Missed";
                break;
            default :
                throw new IllegalStateException("Unexpected value: " + statusCode);
        }

        // status is never null here, because the default branch throws.
        DisposableHolder.addDisposable(dao
                .updateStatus(status,appointmentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    @Override
    public void insert(List<SiteTeamVisitAppointment> siteTeamVisitAppointment)
    {
        // The whole list goes to the DAO in one background call.
        DisposableHolder.addDisposable(dao.insert(siteTeamVisitAppointment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }
}
