package providers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.SiteInfo;

import java.util.UUID;

import org.talberia.backbone.ResourcePathManager;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.StudyDataProvider;
import app.study3.StudySession;

/**
 * The app's StudyDataProvider: study ids, device id, site and the build's sign-in settings, read
 * from the preferences, the participant session and ResourcePathManager.
 */
public class StudyDataProviderImpl extends StudyDataProvider {

    /**
     * The client id sent with every request; the same value AppLogger tags its logs with.
     */
    private static final String CLIENT_ID = "<CLIENT_ID>";

    /**
     * Preference key StudyManager writes when the downloaded study has more than one language.
     */
    private static final String SYDALIO_ENABLE_KEY = "SYDALIO_ENABLE".toLowerCase();

    @Override
    public String getStudyId() {
        return ResourcePathManager.studyId;
    }

    @Override
    public String getStudyVersion() {
        return ResourcePathManager.studyVersion;
    }

    @Override
    public String getStudyName() {
        return PreferenceCache.getPreferences(true).getString("studyName", "");
    }

    @Override
    public String getClientId() {
        return CLIENT_ID;
    }

    /**
     * Created on first use and kept in the app-config preferences, so it survives logout.
     */
    @Override
    public String getDeviceId() {
        String deviceId = PreferenceCache.get(PrefKeys.deviceId);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            PreferenceCache.put(PrefKeys.deviceId, deviceId);
        }
        return deviceId;
    }

    /**
     * The session's site once components exist; before that the latest cached site, else "".
     */
    @Override
    public String getSiteId() {
        StudySession session = getSession();
        if (session != null) {
            return session.getSiteId();
        }
        SiteInfo siteInfo = PreferenceCache.get(PrefKeys.siteInfo);
        if (siteInfo != null && siteInfo.getLatestSiteInfo() != null) {
            return siteInfo.getLatestSiteInfo().getSiteId();
        }
        return "";
    }

    @Override
    public String getSiteName() {
        StudySession session = getSession();
        return session != null ? session.getSiteName() : "";
    }

    @Override
    public boolean isSydalioEnable() {
        return PreferenceCache.getPreferences(true).getBoolean(SYDALIO_ENABLE_KEY, false);
    }

    /**
     * The build's sign-in mode, the manifest's CognitoAuth meta-data: true signs participants in
     * through the study's Cognito user pools, false through the study backend's own endpoints.
     */
    @Override
    public boolean isCognitoAuthEnable() {
        return manifestFlag("CognitoAuth");
    }

    /** A switch of the build, in the manifest's meta-data (off where it is missing). */
    private static boolean manifestFlag(String name) {
        Context context = MainApp.appContext;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isLegacyAuthEnable() {
        return true;
    }

    /**
     * The multi-study instance app, as the manifest's InstanceApp meta-data sets it (this build: the single-study app).
     */
    @Override
    public boolean isInstanceAppEnable() {
        return manifestFlag("InstanceApp");
    }

    @Override
    public String getAWSIDToken() {
        return PreferenceCache.getPreferences(true).getString("aws_id_token", null);
    }

    @Override
    public String getAWSIDTokenIRB() {
        return PreferenceCache.getPreferences(true).getString("aws_id_token_ibr", null);
    }

    @Override
    public String getAppName() {
        Context context = MainApp.appContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static StudySession getSession() {
        return MainApp.appComponents != null ? MainApp.appComponents.getResourceManager() : null;
    }
}
