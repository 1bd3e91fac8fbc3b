package app.api;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.SiteInfo;

import history.SiteHistory;

import app.study3.DisposableHolder;
import app.study3.StudyDataProvider;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class SiteInfoService extends StudyParamsBase {

    public SiteHistory siteHistory = new SiteHistory();

    public SiteInfoService(StudyDataProvider participant) {
        super(participant);
    }

    /**
     * Only caches the site info in preferences. It does not fetch appointments.
     */
    public void fetchSiteInfo() {
        DisposableHolder.addDisposable(ApiClient.getApi()
                .getParticipantSites(getParticipantParams(), getParticipantId(), getStudyId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(zResponse -> onSiteInfoLoaded(zResponse),
                        throwable -> logSiteInfoError(throwable)));
    }

    private void onSiteInfoLoaded(retrofit2.Response<SiteInfo> zResponse) throws Exception {
        if (zResponse.isSuccessful() && zResponse.body() != null) {
            PreferenceCache.put(PrefKeys.siteInfo, zResponse.body());
            AppLogger.info(LogTags.TAG, "Participant requested site history");
        } else {
            AppLogger.errorFormat(LogTags.TAG, "Status code : %s, %s", zResponse.code(), zResponse.message());
        }
    }

    private static void logSiteInfoError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Get site info exception");
    }

    /**
     * Same endpoint as fetchSiteInfo. A successful response also triggers an appointment fetch,
     * which AppointmentCallback stores.
     */
    public void fetchSiteHistory(Context context) {
        DisposableHolder.addDisposable(ApiClient.getApi()
                .getParticipantSites(getParticipantParams(), getParticipantId(), getStudyId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(zResponse -> onSiteHistoryLoaded(context, zResponse),
                        throwable -> logSiteHistoryError(throwable)));
    }

    private void onSiteHistoryLoaded(Context context, retrofit2.Response<SiteInfo> zResponse) throws Exception {
        if (zResponse.isSuccessful() && zResponse.body() != null) {
            PreferenceCache.put(PrefKeys.siteInfo, zResponse.body());
            // Appointments are fetched only after a successful site info response. A failure
            // leaves both the cache and the appointments unchanged.
            MainApp.repositoryProvider.getTaskRepo().getAppointmentList(new AppointmentCallback(this, context));
            AppLogger.info(LogTags.TAG, "Participant requested site history");
        } else {
            AppLogger.errorFormat(LogTags.TAG, "Status code : %s, %s", zResponse.code(), zResponse.message());
        }
    }

    private static void logSiteHistoryError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Get site info exception");
    }

    /**
     * Fetches the participant record. Status handling is left to the provider's
     * handleErrorResponse.
     */
    public void refreshSiteData(Context context) {
        DisposableHolder.addDisposable(ApiClient.getApi()
                .getParticipant(getParticipantParams(), getParticipantId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(zResponse -> onSiteRefreshed(context, zResponse),
                        throwable -> logSiteRefreshError(throwable)));
    }

    private void onSiteRefreshed(Context context, retrofit2.Response zResponse) throws Exception {
        // Called for every response, successful or not. The status line is logged afterwards
        // either way.
        participant.handleErrorResponse(context, zResponse);
        AppLogger.infoFormat(LogTags.TAG, "Status code : %s, %s", zResponse.code(), zResponse.message());
    }

    /**
     * Only the message is logged, without the stack trace.
     */
    private static void logSiteRefreshError(Throwable throwable) throws Exception {
        AppLogger.error(LogTags.TAG, throwable.getMessage());
    }
}
