/*
 * Downloads a study's configuration and asset archive, then stores the study's name, language and
 * country choices in preferences. downloadStudyConfiguration binds the Context and DataHost and
 * starts a chain: initialize, asset-list lookup, signed-URL fetch, then archive download, each
 * step started from the previous step's subscriber. When the download service reports completion,
 * downloadListener saves the study data, reinitializes app configuration and services, resets the
 * session timer and notifies the DataHost. State is shared through this singleton's fields,
 * PreferenceCache, and static fields on ResourcePathManager, SplashActivity and PinCodeActivity.
 */
package app.study2;

import applogger.AppLogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import f2.SydalioCallback;
import app.services.WebSocketManager;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.FileDownloadService;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.StudyAssetsFiles;
import com.thread.TURBO.ui.SplashActivity;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

/**
 * Singleton that keeps a Context and a DataHost in static-reachable state. studyId and
 * studyVersion must be set before downloadStudyConfiguration, because asset lookup and download paths read them.
 */
@SuppressLint("StaticFieldLeak")
public class StudyManager {

    /**
     * Log tag taken from SplashActivity's class name, so messages here appear under that tag.
     */
    private static final String TAG = SplashActivity.class.getName();
    private Context context;
    private String studyId;
    private String studyVersion;

    /**
     * Kept next to its persisted copy; getCompiledVersionStudyId reads the preference, not this
     * field.
     */
    private String compiledVersionStudyId;
    /**
     * Keys are lowercased once, so "STUDY_ID" is stored as "study_id".
     */
    private static final String studyIdKey = "STUDY_ID".toLowerCase();
    private static final String compiledVersionStudyIdKey = "COMPILED_VERSION_STUDY_ID".toLowerCase();
    private static final String applanganEnableKey = "SYDALIO_ENABLE".toLowerCase();

    private String appId;

    /**
     * Public and static, so it can be read or replaced directly without going through getInstance.
     */
    public static StudyManager instance;

    /**
     * Implemented by the StepLayout or Context given to downloadStudyConfiguration; getDataModel
     * must return an InvitationResponse or SessionInfo by the time the download completes.
     */
    public interface DataHost {
        public void onDataUpdated();

        public Object getDataModel();

    }
    /**
     * Persists the Sydalio switch under "sydalio_enable"; saveLanguage passes true only when a
     * study lists more than one language.
     */
    private void setSydalioEnabled(boolean setSydalioEnabled){
        PreferenceCache.getPreferences(true).edit().putBoolean(applanganEnableKey, setSydalioEnabled).apply();

    }
    private DataHost dataHost;

    private StudyManager() {

    }

    /**
     * Runs after each completed download: rebuilds the cache manager for the stored context, then
     * clears the "APP_SESSION_DURATION" schedule before updating its start time.
     */
    private void resetSessionState(){
        MainApp.appComponents.resetCacheManager(context);
        MainApp.appComponents.getScheduleManager().clear("APP_SESSION_DURATION");
        MainApp.appComponents.getScheduleManager().updateStartTime("APP_SESSION_DURATION");
    }

    /**
     * Registers the study name and "COMMON" as Sydalio groups for the given cultures; completion
     * is only logged. The name is read from preferences, so setStudyName must run first.
     */
    private void syncSydalioGroups(List<String> cultures){
        List<String> grp = new ArrayList<>();
        grp.add(getStudyName());
        grp.add("COMMON");

        Sydalio.update(grp, cultures, new SydalioCallback() {
            @Override
            public void onComplete(boolean b) {
                AppLogger.info("APP_LANAGA","Group sync complete for Study"+getStudyName());
            }
        });
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static StudyManager getInstance() {
        if (instance == null) {
            instance = new StudyManager();
        }
        return instance;
    }

    /**
     * Given to every FileDownloader built in downloadAssetFiles; only completion changes state,
     * while the other callbacks just log.
     */
    private FileDownloadService.DownloadCallback downloadListener = new FileDownloadService.DownloadCallback() {
        @Override
        public void onDownloadStarted() {
            AppLogger.debug(TAG, "onDownloadStarted");
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppLogger.debug(TAG, progress + " % " + "onDownloadProgress");
        }

        @Override
        public void onDownloadCompleted() {
            AppLogger.debug(TAG, "onDownloadCompleted");
            // Only an InvitationResponse takes this branch; any other model, null included, is
            // cast to SessionInfo below, so the host must supply one of these two types.
            if (dataHost.getDataModel() != null && dataHost.getDataModel() instanceof InvitationResponse) {
                InvitationResponse response = (InvitationResponse) dataHost.getDataModel();
                // The study name is saved first because saveLanguage syncs Sydalio groups named
                // after it.
                setStudyName(response.getStudyName());
                saveLanguage(response.getLanguages());
                saveCountry(response.getCountries());
                // "country" is false only when exactly one language and one country are offered:
                // one and one gives false, two languages and one country gives true.
                if ((response.getLanguages().size() == 1) && (response.getCountries().size() == 1))
                    PreferenceCache.getPreferences(true).edit().putBoolean("country", false).apply();
                else
                    PreferenceCache.getPreferences(true).edit().putBoolean("country", true).apply();
            } else {
                SessionInfo info = (SessionInfo) dataHost.getDataModel();
                setStudyName(info.getStudyName());
                saveLanguage(info.getLanguages());
                saveCountry(info.getCountries());
                if ((info.getLanguages().size() == 1) && (info.getCountries().size() == 1))
                    PreferenceCache.getPreferences(true).edit().putBoolean("country", false).apply();
                else
                    PreferenceCache.getPreferences(true).edit().putBoolean("country", true).apply();
            }

            // Publishes the in-memory id and version from setStudyIdField and setStudyVersionField
            // to ResourcePathManager, then persists the id under "study_id" and the version under
            // "studyVersion".
            ResourcePathManager.studyId = getStudyId();
            ResourcePathManager.studyVersion = getStudyVersion();

            saveStudyId(ResourcePathManager.studyId);
            PreferenceCache.getPreferences(true).edit().putString("studyVersion", ResourcePathManager.studyVersion).apply();
            PreferenceCache.getPreferences(true).edit().putBoolean("configurationDownloaded", true).apply();

            ((MainApp) context.getApplicationContext()).initializeConfiguration();

            // Runs after initializeConfiguration and before the host is notified, so onDataUpdated
            // sees reinitialized services.
            MainApp.storageComponents.getApiClient().initializeServices();
            resetSessionState();
            dataHost.onDataUpdated();
            Util.setLocalizationDateTime(context);
        }

        @Override
        public void onDownloadFailed() {
            AppLogger.debug(TAG, "onDownloadFailed");
        }
    };

    /**
     * Requests the asset list for the current study id and version; the body goes to
     * onAssetsListLoaded, errors go to logError, and the subscription is kept in DisposableHolder.
     */
    private void loadStudyAssets() {
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().getEnrollmentToken(getStudyId(), getStudyVersion())
                .compose(ObservableUtils.applyDefault())
                .subscribe(fileName -> onAssetsListLoaded(fileName), e -> logError(e)));
    }

    /**
     * The response is not read; a successful initialization alone starts the asset lookup.
     */
    private void onInitialized(DataResponse response) throws Exception {
        loadStudyAssets();
    }

    /**
     * A null body skips the download. The archive is saved under the data dir's "asset_download"
     * folder, unzipped into a folder named by study id then version, and deleted after unzipping;
     * id "s1" and version "3" unzip into "s1/3/". Completion reaches downloadListener.
     */
    private void downloadAssetFiles(StudyAssetsFiles assetFiles, ResponseBody assetsBody) throws Exception{
        if (assetsBody != null) {
            String dir = Util.getDataDir(context).getAbsolutePath();
            File filesDownloadFolder = new File(dir, "asset_download");

            String studyId = getStudyId();
            String studyVersion = getStudyVersion();

            String saveFolder = filesDownloadFolder.getAbsolutePath();
            String assetFilePath = Util.getDataDir(context, studyId +
                    "/" + studyVersion + "/").getAbsolutePath();

            FileDownloadService.DownloadRequest request = new FileDownloadService.DownloadRequest(
                    assetFiles.getSignedURL(), saveFolder);
            request.setUnzip(true);
            request.setDeleteAfterUnzip(true);
            request.setUnzipPath(assetFilePath);
            FileDownloadService.FileDownloader.create(request, downloadListener, assetsBody).start(context);
        }
    }
    /**
     * Errors from the signed-file download are logged.
     */
    private static void ignoreError(Throwable e) throws Exception {
        AppLogger.errorClassThrowable(StudyManager.class, e);
    }

    /**
     * The body is read once with string() and parsed by Gson; the signed URL is fetched through
     * getUserByToken, and the fetched body goes with the parsed file to downloadAssetFiles.
     */
    private void onAssetsListLoaded(ResponseBody assetsFiles) throws Exception {
        Gson gson = new Gson();
        try {
            // Parse failures are caught and rethrown. A null or empty signed URL skips the
            // download.
            StudyAssetsFiles file = gson.fromJson(assetsFiles.string(), StudyAssetsFiles.class);
            if(file.getSignedURL() != null && !file.getSignedURL().isEmpty()) {
                DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().getUserByToken(file.getSignedURL())
                        .compose(ObservableUtils.applyDefault())
                        .subscribe(assetsBody -> downloadAssetFiles(file, assetsBody), e -> StudyManager.ignoreError(e)));
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Logs under this instance's runtime class; used for asset-list lookup failures.
     */
    private void logError(Throwable e) throws Exception {
        AppLogger.errorClassThrowable(getClass(), e);
    }

    /**
     * Needs a non-empty list: with an empty one countryIndex stays -1 and the first get throws.
     * With stored "B" in [A, B, C] the index counts 0, 1 and stops at B; a null or unknown stored
     * id never matches, so C at index 2 is saved.
     */
    private void saveCountry(List<LanguageCountryModel.Countries> countries) {
        int countryIndex = -1;
        String country_idInPreference = PreferenceCache.getPreferences(true)
                .getString("countryId", null);
        // find the stored country; falls back to the last entry when it is not listed
        for (LanguageCountryModel.Countries country : countries) {
            countryIndex += 1;
            if (country.getCountry_id().equals(country_idInPreference))
                break;
        }
        // Each field of the chosen country is written with its own editor and apply, overwriting
        // "countryId" with the chosen entry's id.
        PreferenceCache.getPreferences(true).edit().putString("countryId", countries.get(countryIndex).getCountry_id()).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryName", countries.get(countryIndex).getName()).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode", countries.get(countryIndex).getIsoCode3()).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", countries.get(countryIndex).getIsoCode2()).apply();
        PreferenceCache.getPreferences(true).edit().putString("baseUrlServerless", countries.get(countryIndex).getBaseUrlServerless()).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryBaseURL", countries.get(countryIndex).getBaseUrl()).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isTelehealthEnable", countries.get(countryIndex).isTelehealthEnabled()).apply();
        PreferenceCache.getPreferences(true).edit().putString("groupName", countries.get(countryIndex).getGroupName()).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", countries.get(countryIndex).isPinpointEnable).apply();
        PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", countries.get(countryIndex).serverlessWebSocketUrl).apply();
        // The list is shared through SplashActivity, and the cast needs the caller's list to be an
        // ArrayList; the chosen country's WebSocket URL goes to WebSocketManager.
        SplashActivity.activeCountryBeans = (ArrayList<LanguageCountryModel.Countries>) countries;
        WebSocketManager.INSTANCE.setSocketUrl(countries.get(countryIndex).getServerlessWebSocketUrl());
    }

    /**
     * Same lookup as saveCountry: the list must be non-empty, and an unmatched stored "languageId"
     * selects the last entry.
     */
    private void saveLanguage(List<LanguageCountryModel.LanguagesBean> languages) {
        int languageIndex = -1;
        String language_idInPreference = PreferenceCache.getPreferences(true)
                .getString("languageId", null);
        // find the stored language; falls back to the last entry when it is not listed
        for (LanguageCountryModel.LanguagesBean language : languages) {
            languageIndex += 1;
            if (language.getLanguageId().equals(language_idInPreference))
                break;
        }
        // More than one language enables Sydalio. A single language forces locale "en" whatever
        // its culture is.
        if (languages.size() > 1) {
            setSydalioEnabled(true);
            PreferenceCache.getPreferences(true).edit().putBoolean("language", true).apply();
        }else{
            setSydalioEnabled(false);
            PreferenceCache.getPreferences(true).edit().putBoolean("language", false).apply();
            Sydalio.setLanguage("en");
        }

        // One editor writes all language keys in a single apply; "languageCulture" and
        // "languageCultureFull" both receive the culture value.
        SharedPreferences.Editor editor = PreferenceCache.getPreferences(true).edit();
        editor.putString("languageId", languages.get(languageIndex).languageId);
        editor.putString("languageName", languages.get(languageIndex).name);
        editor.putString("languageDisplayName", languages.get(languageIndex).languageName);
        editor.putString("languageCulture", languages.get(languageIndex).languageCulture);
        editor.putString("languageCultureFull", languages.get(languageIndex).languageCulture);
        editor.apply();
        // Publishes the chosen culture statically for PinCodeActivity.
        PinCodeActivity.module_language = languages.get(languageIndex).getLanguageCulture();

        // Only a multi-language study switches Sydalio to the selected culture and syncs groups
        // for every listed culture.
        if (languages.size() > 1) {

            // Collects every listed culture in list order; two languages give two cultures for the
            // group sync.
            List<String> cultures = new ArrayList<>();
            for (int i = 0; i < languages.size(); i++) {
                cultures.add(languages.get(i).languageCulture);
            }

            Sydalio.setLanguage(languages.get(languageIndex).languageCulture);
            // The result of this update is ignored; the group sync that follows logs its own
            // completion.
            Sydalio.update(new SydalioCallback() {
                @Override
                public void onComplete(boolean b) {

                }
            });

            syncSydalioGroups(cultures);
        }
        // The cast needs an ArrayList, since SplashActivity holds the list as one.
        SplashActivity.languageBeans = (ArrayList<LanguageCountryModel.LanguagesBean>) languages;
    }

    /**
     * Keeps the id in the field and persists it under "compiled_version_study_id".
     */
    public void setCompiledVersionStudyId(String id) {
        this.compiledVersionStudyId = id;
        PreferenceCache.getPreferences(true).
                edit()
                .putString(compiledVersionStudyIdKey, this.compiledVersionStudyId)
                .apply();
    }
    /**
     * Persisted only: getSavedStudyId reads this value, while getStudyId still returns the
     * in-memory field.
     */
    public void saveStudyId(String id) {
        PreferenceCache.getPreferences(true).
                edit().putString(studyIdKey, id).apply();
    }

    /**
     * Read back by getStudyName and used as a Sydalio group name.
     */
    public void setStudyName(String name) {
        PreferenceCache.getPreferences(true).
                edit().putString("studyName", name).apply();
    }

    /**
     * Sets only the in-memory id; onDownloadCompleted later copies it to ResourcePathManager and
     * preferences.
     */
    public void setStudyIdField(String id) {
        this.studyId = id;
    }

    /**
     * Also stores the id in PreferenceCache under PrefKeys.instanceAppUserRole.
     */
    public void setAppId(String id) {
        this.appId = id;
        PreferenceCache.put(PrefKeys.instanceAppUserRole, id);
    }

    public void setStudyVersionField(String version) {
        this.studyVersion = version;
    }

    /**
     * A non-null StepLayout takes priority over the Context as DataHost; whichever is chosen must
     * implement DataHost or the cast throws ClassCastException. Initialization errors are only
     * printed, and the chain stops there.
     */
    @SuppressLint("CheckResult")
    public void downloadStudyConfiguration(Context context, StepLayout stepLayout) {
        this.context = context;
        if (stepLayout != null)
            this.dataHost = (DataHost) stepLayout;
        else
            this.dataHost = (DataHost) context;
        StudyManager manager = this;
        MainApp.storageComponents.getApiClient().initialize(context)
                .compose(ObservableUtils.applyDefault())
                .subscribe(dataResponse -> manager.onInitialized(dataResponse), Throwable::printStackTrace);
    }

    /**
     * Reads preferences rather than the field, returning an empty string when no id was stored.
     */
    public String getCompiledVersionStudyId() {
        return PreferenceCache.getPreferences(true).getString(compiledVersionStudyIdKey, "");
    }

    public String getSavedStudyId() {
        return PreferenceCache.getPreferences(true).getString(studyIdKey, "");
    }

    public String getStudyName() {
        return PreferenceCache.getPreferences(true).getString("studyName", "");
    }

    /**
     * Returns the field from setStudyIdField, which can differ from getSavedStudyId until a
     * download completes.
     */
    public String getStudyId() {
        return this.studyId;
    }

    public String getStudyVersion() {
        return this.studyVersion;
    }
}
