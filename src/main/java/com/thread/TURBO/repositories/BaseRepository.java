/*
 * Holds the study config, session, JSON serializer and API service that every repository subclass
 * shares, and builds the header maps and study identifiers those subclasses attach to network
 * calls. The constructor reads the serializer from the config, so the config must be non-null when
 * a subclass is built.
 */
package com.thread.TURBO.repositories;

import android.text.TextUtils;

import app.api.ApiClient;
import app.api.ParticipantApi;
import app.study3.StudyDataProvider;
import app.study3.StudySession;

import com.google.gson.Gson;

import java.util.Map;
import java.util.WeakHashMap;

public class BaseRepository {
    protected StudySession session;
    protected StudyDataProvider studyConfig;
    public Gson gson;
    protected ParticipantApi apiService;

    public BaseRepository(StudyDataProvider config, StudySession session) {
        this.studyConfig = config;
        this.session = session;
        this.gson = studyConfig.gson;
        apiService = ApiClient.getApi();
    }

    /**
     * The access token is added only when it is non-empty. With no token the map matches
     * getDefaultHeaders, carrying just the device and client id keys. Each call builds a new map.
     */
    public Map<String, String> getAuthHeaders() {
        Map<String, String> header = new WeakHashMap<>();
        String authorization_key = session.getAccessToken();
        if (!TextUtils.isEmpty(authorization_key)) {
            header.put("Authorization", authorization_key);
        }
        header.put("latest_used_device", "Android");
        header.put("clientId", studyConfig.getClientId());
        return header;
    }
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> header = new WeakHashMap<>();
        header.put("latest_used_device", "Android");
        header.put("clientId", studyConfig.getClientId());
        return header;
    }

    /**
     * These getters read from the session or config on every call rather than keeping values from
     * construction.
     */
    public String getParticipantId() {
        return session.getParticipantPid();
    }


    public String getSiteId() {
        return studyConfig.getSiteId();
    }

    public String getStudyId() {
        return studyConfig.getStudyId();
    }

    public String getStudyVersion() {
        return studyConfig.getStudyVersion();
    }



}
