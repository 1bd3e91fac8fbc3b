/*
 * Holds the signed-in session and reads participant facts out of it. The SessionInfo is loaded
 * lazily from the account store on the first getSession call and reused after that, and most
 * getters go through it. The access token string is passed through Util.decoded and parsed with
 * Gson into AccessToken to read the pid, start date and status. saveSession replaces the cached
 * session, schedules a refresh job, persists the session and stores the next renewal time in
 * PreferenceCache.
 */
package com.thread.TURBO.bridge.body;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.ParticipantStatus;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.datasync.job.RefreshTokenJob;
import com.thread.TURBO.utils.Util;

import java.util.Date;

import org.joda.time.DateTime;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class Participant {
    /**
     * Cached session, set by getSession on first load or by saveSession; once non-null this class
     * never reloads it from the store.
     */
    private SessionInfo sessionInfo;
    private static final int DEFAULT_SCHEDULE_DAYS = 90;

    // The token is renewed once half of its lifetime (in seconds) has passed.
    private void saveRenewTokenSchedule(long expires) {
        // Example: expires 3600 gives 1800 * 1000 = 1,800,000 ms, so renewal falls 30 minutes from
        // now; integer division makes expires 1 yield 0, meaning now.
        long nextRenew = DateTime.now().getMillis() + (expires / 2) * 1000;
        PreferenceCache.put(PrefKeys.renewTokenSchedule, new Date(nextRenew));
    }

    public String getAccessToken() {
        SessionInfo sessionInfo = getSession();
        // A missing session and an empty token both come back as null, so callers check one value.
        return sessionInfo == null || TextUtils.isEmpty(sessionInfo.getAccessToken()) ? null : sessionInfo.getAccessToken();
    }

    public long getLoggedInDate() {
        // Requires a session: unlike the other getters there is no null check here.
        return getSession().getLoggedInTime();
    }

    public String getPid() {
        String accessToken = getAccessToken();
        // The token is decoded and parsed on every call, with no caching; a null or empty token
        // returns null without parsing.
        return !TextUtils.isEmpty(accessToken) ? new Gson().fromJson(Util.decoded(accessToken), AccessToken.class).getPId() : null;
    }

    public String getRefreshToken() {
        SessionInfo sessionInfo = getSession();
        return sessionInfo == null || TextUtils.isEmpty(sessionInfo.getRefreshToken()) ? null : sessionInfo.getRefreshToken();
    }

    public DateTime getRenewTokenSchedule() {
        // Written by saveRenewTokenSchedule; if nothing is stored, the start of today is returned,
        // which lies at or before the current time.
        Date nextRenew = PreferenceCache.getOrDefault(PrefKeys.renewTokenSchedule, null);

        return nextRenew != null ? new DateTime(nextRenew) : DateTime.now().withTimeAtStartOfDay();
    }

    public int getScheduleDuration() {
        SessionInfo sessionInfo = getSession();


        // No session, or a zero or negative duration, falls back to 90 days.
        return sessionInfo == null || sessionInfo.getDuration() <= 0 ? DEFAULT_SCHEDULE_DAYS : sessionInfo.getDuration();
    }

    public SessionInfo getSession() {
        if (sessionInfo == null) {
            // Loads only while the cache is empty, so if the store returns null the next call asks
            // again.
            sessionInfo = MainApp.appComponents.getAccountStore().getSessionInfo();
        }
        return sessionInfo;
    }

    public long getStartDate() {
        SessionInfo sessionInfo = getSession();

        // Checks for null only, so an empty token is still decoded here, unlike in getAccessToken.
        if (sessionInfo != null && sessionInfo.getAccessToken() != null) {
            AccessToken access = new Gson().fromJson(Util.decoded(sessionInfo.getAccessToken()), AccessToken.class);
            long startDateFromPreference = PreferenceCache.getPreferences(true).getLong("start_date", 0);
            // The token's start date wins; a zero there falls back to the long stored under
            // start_date, itself 0 when absent.
            return access.getStartDate() == 0 ? startDateFromPreference : access.getStartDate();
        }

        return 0;
    }

    public String getStatus() {
        SessionInfo sessionInfo = getSession();

        if (sessionInfo != null && sessionInfo.getAccessToken() != null) {
            AccessToken access = new Gson().fromJson(Util.decoded(sessionInfo.getAccessToken()), AccessToken.class);
            return access.getStatus();
        }
        // No session or token gives an empty string, not null.
        return "";
    }

    /**
     * Compares the stored previous status with newStatus, ignoring case, and does not save
     * newStatus. It returns 0 on reaching ACTIVEWMODIFICATION from nothing or from ACTIVE, 1 for
     * ACTIVEWMODIFICATION to ACTIVE, 2 for staying ACTIVEWMODIFICATION, and 3 otherwise. Example:
     * old "active", new "ACTIVEWMODIFICATION" returns 0.
     */
    public int getStatusChangeEvent(String newStatus) {
        String oldStatus = PreferenceCache.get(PrefKeys.participantStatus);

        if (TextUtils.isEmpty(oldStatus)) {
            if (ParticipantStatus.ACTIVEWMODIFICATION.name()
                    .equalsIgnoreCase(newStatus)) {
                return 0;
            } else {
                return 3;
            }
        } else if (ParticipantStatus.ACTIVEWMODIFICATION.name()
                .equalsIgnoreCase(oldStatus) && ParticipantStatus.ACTIVE.name()
                .equalsIgnoreCase(newStatus)) {
            return 1;
        } else if (ParticipantStatus.ACTIVEWMODIFICATION.name()
                .equalsIgnoreCase(oldStatus) && ParticipantStatus.ACTIVEWMODIFICATION.name()
                .equalsIgnoreCase(newStatus)) {
            return 2;
        } else if (ParticipantStatus.ACTIVE.name()
                .equalsIgnoreCase(oldStatus) && ParticipantStatus.ACTIVEWMODIFICATION.name()
                .equalsIgnoreCase(newStatus)) {
            return 0;
        } else {
            return 3;
        }
    }

    public boolean isActive() {
        // True for ACTIVE or VERIFIED; when the first comparison fails, getStatus decodes the
        // token a second time.
        return ParticipantStatus.ACTIVE.name().equalsIgnoreCase(getStatus()) || ParticipantStatus.VERIFIED
                .name()
                .equalsIgnoreCase(getStatus());
    }
    public boolean isActiveWithModifications() {
        // Reads the status saved in preferences, not the token, so it can disagree with isActive.
        return ParticipantStatus.ACTIVEWMODIFICATION.name()
                .equalsIgnoreCase(PreferenceCache.get(PrefKeys.participantStatus));
    }

    public void saveSession(SessionInfo session) {
        // A null session is ignored and nothing changes.
        if (session != null) {
            this.sessionInfo = session;

            // The refresh job delay is half the expiry in milliseconds, the same offset that
            // saveRenewTokenSchedule stores below.
            RefreshTokenJob.scheduleRefresh((session.getExpires() / 2) * 1000);
            MainApp.appComponents.getAccountStore().saveSessionInfo(session);
            saveRenewTokenSchedule(session.getExpires());
        }
    }
}
