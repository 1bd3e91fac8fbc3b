/*
 * Signs a participant in with country code, phone number and PIN, then prepares the study before
 * the app moves on. handleAccountCreation sends the credentials together with the language and
 * country ids stored in preferences. On success, an instance app hands the session to
 * StudyManager, which comes back through onDataUpdated. Otherwise the flow goes straight to
 * onSignInSuccess. There, if the study version differs, downloadStudyAssets fetches and unzips the
 * new assets, and downloadListener then calls proceedToMain. Failed responses go to
 * onSignInResponse, whose 409 and 419 dialogs retry through signInWithStoredCredentials. That
 * retry reuses the credentials kept in this object's fields, so handleAccountCreation must have
 * run first.
 */
package com.thread.TURBO.login

import applogger.AppLogger
import applogger.LogTags
import app.session.PrefKeys
import app.session.PreferenceCache
import app.session.ResourceUtils
import app.study2.StudyManager
import app.study3.DisposableHolder
import com.sydalio.android.Sydalio
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.R
import com.thread.TURBO.bridge.FileDownloadService
import com.thread.TURBO.bridge.ParticipantStatus
import com.thread.TURBO.bridge.SessionInfo
import com.thread.TURBO.bridge.body.AccessToken
import com.thread.TURBO.model.LanguageCountryModel
import com.thread.TURBO.model.StudyAssetsFiles
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity
import com.thread.TURBO.ui.LanguageConfirmationActivity
import com.thread.TURBO.ui.LanguageSelectionActivity
import com.thread.TURBO.ui.SplashActivity
import com.thread.TURBO.utils.Util
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Html
import android.text.TextUtils
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import org.talberia.backbone.DataResponse
import org.talberia.backbone.ResourcePathManager
import org.talberia.backbone.ui.PinCodeActivity
import org.talberia.backbone.utils.ObservableUtils
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Serves as AccountCreationView for the sign-in screen and as StudyManager.DataHost, exposing the
 * session through getDataModel and resuming the flow in onDataUpdated.
 */
class VerificationCodeSignInPresenterImpl(mContext: Context) :
    AccountCreationView, StudyManager.DataHost {

    /**
     * Used for locale changes, dialogs, starting activities and locating the files and data
     * directories.
     */
    private val context: Context = mContext
    /**
     * Set through setView. Almost every callback dereferences it with !!, so setView must be
     * called before any sign-in starts.
     */
    private var view: LoginPresenter? = null
    /**
     * Written by setDataModel and onSignInSuccess. Read later by the download listener,
     * proceedToMain and onDataUpdated.
     */
    private var sessionInfo: SessionInfo? = null
    /**
     * countryCode and phoneNumber are filled by handleAccountCreation and again by
     * onSignInSuccess. They are read with !! in onDownloadCompleted, onDataUpdated and the retry.
     */
    private var countryCode: String? = null
    private var phoneNumber: String? = null
    /**
     * Only handleAccountCreation sets the PIN, so a retry before any sign-in attempt sends null.
     */
    private var pinCode: String? = null
    /**
     * Recorded by onSignInSuccess only when a study download is needed. It names the version
     * directory removed after the download.
     */
    private var previousStudyVersion: String? = null

    /**
     * Each key gets its own edit and apply. The culture is written under both languageCulture and
     * languageCultureFull. The static module language is switched too.
     */
    private fun saveLanguagePreferences(bean: LanguageCountryModel.LanguagesBean) {
        PinCodeActivity.module_language = bean.languageCulture
        PreferenceCache.getPreferences(true).edit().putString("languageId", bean.languageId).apply()
        PreferenceCache.getPreferences(true).edit().putString("languageName", bean.name).apply()
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", bean.languageName).apply()
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", bean.languageCulture).apply()
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", bean.languageCulture).apply()
    }

    /**
     * Stores the screen that receives loading, message and navigation calls.
     */
    override fun setView(view: LoginPresenter?) {
        this.view = view
    }

    // SET APPLICATION LANGUAGE //

    fun setAppLocale(localeCode: String?) {
        // The culture string is parsed as a language tag, so a region part becomes the country. The layout
        // direction follows that locale, so right-to-left languages also flip the layout.
        val locale = Locale.forLanguageTag(localeCode)
        // Changes the JVM-wide default locale, so later formatting elsewhere in the process also
        // uses it.
        Locale.setDefault(locale)

        val resources: Resources = context.resources
        // The current configuration is copied, changed and then applied, rather than edited in
        // place.
        val configuration: Configuration = Configuration(resources.configuration)
        configuration.locale = locale
        configuration.setLayoutDirection(locale)
        // Only context.resources is updated; other contexts keep their configuration until they
        // reload.
        resources.updateConfiguration(configuration, resources.displayMetrics)

    }

    //LISTENS TO THE DOWNLOADING FILES //
    private val downloadListener: FileDownloadService.DownloadCallback = object : FileDownloadService.DownloadCallback {
        // The download callbacks log at error level, so progress and start show up in error logs.
        override fun onDownloadStarted() {
            AppLogger.error("SignInPresenterImp", "onDownloadStarted")
        }

        override fun onDownloadProgress(progress: Int) {
            AppLogger.error("SignInPresenterImp", "$progress % onDownloadProgress")
        }

        // Runs after the assets are downloaded and unzipped. It clears old data, records the new
        // version, reinitialises components and then continues the sign-in.
        override fun onDownloadCompleted() {

            // if the previous study version differs, delete existing data and older files
            AppLogger.error("SignInPresenterImp", "onDownloadCompleted")
            // The data directory is wiped before the old version folder is looked at, so any
            // earlier asset_download contents go too.
            Util.deleteDataDir(context)
            // The old version folder is removed only when a previous version was recorded and it
            // is not that fixed id. A null value skips the removal.
            if (getStudyOldVersion() != null && getStudyOldVersion() != "b1b0b248-aa3b-4064-8f5f-0106d932be1b") {
                // For example, with studyId s1 and old version v1, the folder removed is
                // filesDir/s1/v1.
                val dir = File(context.filesDir.absolutePath + "/" + MainApp.storageComponents.getApiClient().studyId + "/" + getStudyOldVersion())
                Util.deleteExitsFileDir(dir)
            }
            // Reads the version committed in downloadStudyAssets before the download began. It
            // falls back to an empty string if that key is missing.
            ResourcePathManager.studyVersion = PreferenceCache.getPreferences(true).getString("studyVersion", "")
            PreferenceCache.getPreferences(true).edit().putBoolean("configurationDownloaded", true)
                .apply()
            (context.applicationContext as MainApp).initComponents()

            // Both !! calls throw if onSignInSuccess or handleAccountCreation never stored the
            // number.
            proceedToMain(sessionInfo, countryCode!!, phoneNumber!!)
        }

        // Only the progress dialog is hidden; the sign-in flow does not continue from here.
        override fun onDownloadFailed() {
            Util.hideProgressDialog()
            AppLogger.error("SignInPresenterImp", "onDownloadFailed")
        }
    }// END :LISTENS TO THE DOWNLOADING FILES //

    /**
     * Passed to FileDownloader in downloadStudyAssets.
     */
    fun getDownloadListener(): FileDownloadService.DownloadCallback {
        return downloadListener
    }

    // Fetches the languages and countries, then offers to switch to the language from the response
    private fun getLanguagesAndCountryConfiguration(response: DataResponse) {
        // The shared lists are replaced with empty ones before the request. From then on they are
        // non-null, so a later 419 searches them instead of fetching again.
        SplashActivity.languages = ArrayList()
        SplashActivity.countries = ArrayList()
        MainApp.storageComponents.getApiClient()
            .fetchConfigBody(
                MainApp.storageComponents.getApiClient().studyId,
                MainApp.storageComponents.getApiClient().studyVersion
            )
            .compose(ObservableUtils.applyDefault())
            .subscribe({ dataResponse: ResponseBody ->
                try {
                    // Reading the body may throw IOException, which the catch below prints.
                    // Parsing happens on whatever thread applyDefault delivers to.
                    val model = Gson().fromJson(dataResponse.string(), LanguageCountryModel::class.java)
                    if (model != null && model.countries.size > 0) {
                        for (countries in model.countries) {
                            SplashActivity.countries.add(countries)
                        }
                    }
                    if (model != null && model.languages.size > 0) {
                        // With exactly one language available, that language becomes the active
                        // one in preferences straight away.
                        if (model.languages.size == 1) {
                            PreferenceCache.getPreferences(true).edit()
                                .putString("languageId", model.languages[0].languageId).apply()
                            PreferenceCache.getPreferences(true).edit()
                                .putString("languageCulture", model.languages[0].languageCulture).apply()
                        }
                        for (bean in model.languages) {
                            SplashActivity.languages.add(bean)
                        }
                        // The search runs over the whole shared list, so if ids repeat, the last
                        // match wins.
                        var matchingBean: LanguageCountryModel.LanguagesBean? = null
                        for (bean in SplashActivity.languages) {
                            if (bean.languageId == response.language) {
                                matchingBean = bean
                            }
                        }
                        // When no language carries the id from the failed response, no dialog is
                        // shown and the sign-in stays where it is.
                        if (matchingBean != null) {
                            // Once the language is confirmed, the text comes from Sydalio with
                            // the server key as fallback. Before that, it is looked up in
                            // LanguageSelectionActivity.languageMap.
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                showLanguageChangeDialog(
                                    Sydalio.getString(response.message, response.message), matchingBean
                                )
                            } else {
                                showLanguageChangeDialog(
                                    LanguageSelectionActivity.languageMap.get(response.message), matchingBean
                                )
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }, { throwable: Throwable ->
                AppLogger.errorClassThrowable(javaClass, throwable)
            })
    }

    /**
     * Linear search with the same last-match rule. It returns null when the list is null or
     * nothing matches.
     */
    private fun getLanguageById(languageId: String): LanguageCountryModel.LanguagesBean? {
        val languages = SplashActivity.languages
        var result: LanguageCountryModel.LanguagesBean? = null
        if (languages != null) {
            for (bean in languages) {
                if (bean.languageId == languageId) {
                    result = bean
                }
            }
        }
        return result
    }

    /**
     * The access token is passed through Util.decoded and parsed as AccessToken JSON. A null
     * session or an empty token yields null rather than a status.
     */
    private fun getParticipantStatus(sessionInfo: SessionInfo?): String? {
        if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.accessToken)) {
            return Gson().fromJson(Util.decoded(sessionInfo.accessToken), AccessToken::class.java).status
        }
        return null
    }

    /**
     * Compares against the enum name, ignoring case. A null status therefore counts as not
     * withdrawn.
     */
    private fun isWithdrawn(sessionInfo: SessionInfo): Boolean {
        return ParticipantStatus.WITHDRAWSTUDY.name.equals(getParticipantStatus(sessionInfo), ignoreCase = true)
    }

    /**
     * Opens country and language selection with isRefresh set to false.
     */
    private fun openCountrySelection() {
        val intent = Intent(context, CountryAndLanguageSelectionActivity::class.java)
        intent.putExtra("isRefresh", false)
        context.startActivity(intent)
    }

    // handles a failed sign in response by its status code
    private fun onSignInResponse(response: Response<SessionInfo>) {
        try {
            view!!.hideLoading()
            // The error body is read and parsed before any branch. A missing body throws at !! and
            // lands in the NullPointerException handler.
            val dataResponse = Gson().fromJson(response.errorBody()!!.string(), DataResponse::class.java)
            // 409 offers a retry as a legacy user. The message text comes from Sydalio once the
            // language is confirmed, otherwise from languageMap.
            if (response.code() == 409) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    showLegacyLoginDialog(Sydalio.getString(dataResponse.message, dataResponse.message))
                } else {
                    showLegacyLoginDialog(LanguageSelectionActivity.languageMap.get(dataResponse.message))
                }
            } else if (response.code() == 419) {
                if (SplashActivity.languages != null) {
                    val bean = getLanguageById(dataResponse.language)
                    if (bean != null) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            showLanguageChangeDialog(Sydalio.getString(dataResponse.message, dataResponse.message), bean)
                        } else {
                            showLanguageChangeDialog(
                                LanguageSelectionActivity.languageMap.get(dataResponse.message), bean
                            )
                        }
                    }
                } else {
                    getLanguagesAndCountryConfiguration(dataResponse)
                }
            } else if (response.code() == 429) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    showCountryChangeDialog(Sydalio.getString(dataResponse.message, dataResponse.message))
                } else {
                    showCountryChangeDialog(LanguageSelectionActivity.languageMap.get(dataResponse.message))
                }
            } else if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                if (dataResponse.message == "PARTICIPANT_CONFIGURED_COUNTRY_ERROR") {
                    showCountryChangeDialog(Sydalio.getString(dataResponse.message, dataResponse.message))
                } else {
                    view!!.showMessage(Sydalio.getString(dataResponse.message, dataResponse.message))
                }
            } else if (dataResponse.message == "PARTICIPANT_CONFIGURED_COUNTRY_ERROR") {
                showCountryChangeDialog(LanguageSelectionActivity.languageMap.get(dataResponse.message))
            } else if (!LanguageConfirmationActivity.isLanguageConfirmed()) {
                // The text is looked up by the server key and may be null when the key is not in
                // languageMap.
                view!!.showMessage(LanguageSelectionActivity.languageMap.get(dataResponse.message))
            } else {
                view!!.showMessage(dataResponse.message)
            }
            // Logged for every handled status, after the dialog or message has been triggered.
            AppLogger.infoFormat(LogTags.SIGN_IN, "Participant signIn failed. %s", dataResponse.message)
        } catch (e: IOException) {
            // Reading the error body failed, so a generic wrong-credentials message replaces the
            // server text.
            view!!.showMessage(ResourceUtils.getFormattedString(R.string.wrong_credentials))
        } catch (e: NullPointerException) {
            // Covers a missing error body and any field or view reached through !! that is null.
            view!!.showMessage(ResourceUtils.getFormattedString(R.string.wrong_credentials))
        }
    }

    // signs in again with the stored credentials and current legacy flag
    fun signInWithStoredCredentials() { // Get Active language and country id.
        val languageId =
            PreferenceCache.getPreferences(true).getString("languageId", "")!!
        val countryId =
            PreferenceCache.getPreferences(true).getString("countryId", "")!!
        // Check internet availability
        if (!Util.isNetworkAvailable(context)) {
            view!!.showMessage(
                Sydalio.getString(
                    context.resources,
                    R.string.no_internet
                )
            )
            return
        }

        view!!.showLoading() // api call
        // The subscription is handed to DisposableHolder, which keeps it alongside the others.
        DisposableHolder.addDisposable(
            MainApp.storageComponents.getApiClient().signInWithParams(
                    countryCode, phoneNumber, pinCode, languageId, countryId,
                    SignInStepLayout.isLegacyLogin, true
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: Response<SessionInfo> ->
                    // check whether sign in succeeded
                    if (response.isSuccessful && response.body() != null) { // Check if instance app
                        // Instance app: the session is stored as the data model and the study
                        // configuration is downloaded. The cast throws ClassCastException if the
                        // view is not a SignInStepLayout.
                        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                            setDataModel(response.body()!!)
                            StudyManager.getInstance()
                                .setStudyVersionField(response.body()!!.studyVersionId)
                            StudyManager.getInstance()
                                .downloadStudyConfiguration(context,
                                    view as SignInStepLayout?)
                        } else { //no instant
                            // Unlike handleAccountCreation, this path does not set the legacy,
                            // country or phone fields on the SessionInfo, and it does not reset
                            // isDisableQuestion.
                            onSignInSuccess(
                                response.body()!!, countryCode!!,
                                phoneNumber!!
                            )
                        }
                    } else {
                        // signin failed and show error message
                        view!!.hideLoading()
                        // A failed retry only shows the server message. It never goes through
                        // onSignInResponse, so retry dialogs do not chain.
                        val responseData = Gson()
                            .fromJson(response.errorBody()!!.string(),
                                DataResponse::class.java)
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            view!!.showMessage(
                                Sydalio.getString(responseData
                                        .message,
                                    responseData.message))
                        } else {
                            view!!.showMessage(
                                LanguageSelectionActivity.languageMap.get(responseData.message))
                        }
                    }
                }, { throwable: Throwable ->
                    view!!.hideLoading()
                    // Network or parsing errors are logged after the loading indicator is hidden;
                    // no message reaches the user.
                    AppLogger.errorFormat(
                        LogTags.SIGN_IN,
                        "SignIn Error: %s ",
                        throwable
                    )
                })
        )
    }

    /**
     * Entry point from the sign-in screen. The isLegacyLogin argument is sent with this request,
     * but the SessionInfo below is tagged with the static SignInStepLayout flag.
     */
    override fun handleAccountCreation(
        countryCode: String,
        phoneNumber: String,
        pinCode: String,
        isLegacyLogin: Boolean
    ) { // get Active Language and country
        val languageId =
            PreferenceCache.getPreferences(true).getString("languageId", "")!!
        val countryId =
            PreferenceCache.getPreferences(true).getString("countryId", "")!!

        // check internet availability
        if (!Util.isNetworkAvailable(context)) {
            view!!.showMessage(
                Sydalio.getString(
                    context.resources,
                    R.string.no_internet
                )
            )
            return
        }

        // Kept for signInWithStoredCredentials, the retry of the 409 and 419 dialogs.
        this.countryCode = countryCode
        // These are stored only after the network check passes, so an offline attempt leaves the
        // previous values in place.
        this.phoneNumber = phoneNumber
        this.pinCode = pinCode
        // api call
        view!!.showLoading()
        DisposableHolder.addDisposable(
            MainApp.storageComponents.getApiClient().signInWithParams(
                    countryCode, phoneNumber, pinCode, languageId, countryId, isLegacyLogin, true
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: Response<SessionInfo> ->
                    // Check sign in response.
                    if (response.isSuccessful && response.body() != null) { // sign in succeeded
                        // Reset on every successful response, before either branch.
                        PinCodeActivity.isDisableQuestion = false
                        if (MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                            setDataModel(response.body()!!)
                            StudyManager.getInstance()
                                .setStudyVersionField(response.body()!!.studyVersionId)
                            StudyManager.getInstance()
                                .downloadStudyConfiguration(context,
                                    view as SignInStepLayout?)
                        } else { //no instant
                            // info is the response body object itself, so the fields set next
                            // reach onSignInSuccess.
                            val info = response.body() as SessionInfo
                            info.isLagacyUser = SignInStepLayout.isLegacyLogin
                            info.countryCode = countryCode
                            info.phoneNumber = phoneNumber
                            onSignInSuccess(response.body()!!, countryCode, phoneNumber)
                        }
                    } else {
                        // Every unsuccessful response, and any successful one without a body, goes
                        // to the status-code routing.
                        onSignInResponse(response)
                    }
                }, { throwable: Throwable ->
                    view!!.hideLoading()
                    AppLogger.errorFormat(
                        LogTags.SIGN_IN,
                        "SignIn Error: %s ",
                        throwable
                    )
                })
        )
    }

    /**
     * Runs in two steps. The enrollment token call returns JSON with a signed URL, and a second
     * call to that URL supplies the body to download. A null or empty URL stops everything here,
     * so the listener is never called.
     */
    fun downloadStudyAssets(studyVersionID: String?) { // call api for get studies details
        MainApp.storageComponents.getApiClient()
            .getEnrollmentToken(
                MainApp.storageComponents.getApiClient().studyId,
                studyVersionID
            )
            .compose(ObservableUtils.applyDefault())
            .subscribe({ response: ResponseBody ->
                try {
                    val responseData: StudyAssetsFiles = Gson()
                        .fromJson(
                            response.string(),
                            StudyAssetsFiles::class.java
                        )
                    if (responseData.signedURL != null && responseData.signedURL.isNotEmpty()) {
                        MainApp.storageComponents.getApiClient().getUserByToken(
                                responseData
                                    .signedURL
                            )
                            .compose(ObservableUtils.applyDefault())
                            .subscribe({ responseBody: ResponseBody? ->
                                if (responseBody != null) { //version id get in api response
                                    // Committed synchronously before the download starts, because
                                    // onDownloadCompleted reads this key back.
                                    PreferenceCache.getPreferences(true).edit()
                                        .putString("studyVersion", studyVersionID)
                                        .commit()
                                    // The archive lands in dataDir/asset_download. It is unzipped
                                    // into dataDir/studyId/studyVersion/, using the API client's
                                    // current version rather than the studyVersionID argument, and
                                    // then deleted.
                                    val studyAssetDir = File(
                                        Util.getDataDir(context)
                                            .absolutePath,
                                        "asset_download"
                                    )
                                    val studyId = MainApp.storageComponents.getApiClient().studyId
                                    val studyVersion =
                                        MainApp.storageComponents.getApiClient().studyVersion
                                    val studyAssetDirPath = studyAssetDir.absolutePath
                                    val studyinternalDirPath = Util.getDataDir(
                                        context,
                                        studyId + "/" + studyVersion + "/"
                                    )
                                        .absolutePath
                                    val request = FileDownloadService.DownloadRequest(
                                        responseData
                                            .signedURL, studyAssetDirPath
                                    )
                                    request.setDeleteAfterUnzip(true)
                                    request
                                        .setUnzip(true)
                                    request.setUnzipPath(studyinternalDirPath)
                                    // The already-opened response body goes to the downloader,
                                    // which reports back through downloadListener.
                                    FileDownloadService.FileDownloader.create(request, getDownloadListener(), responseBody)
                                        .start(context)
                                }
                            }, { throwable: Throwable ->
                                view!!.hideLoading()
                                AppLogger.errorClassThrowable(javaClass, throwable)
                            })
                    }
                } catch (e: Exception) {
                    // Parse and I/O failures here are only printed. The loading indicator stays as
                    // it was.
                    e.printStackTrace()
                }
            }, { throwable: Throwable ->
                AppLogger.errorClassThrowable(javaClass, throwable)
            })
    }

    /**
     * Holds the version recorded by onSignInSuccess; it stays null until a download has been
     * required.
     */
    fun getStudyOldVersion(): String? {
        return previousStudyVersion
    }

    fun setStudyOldVersion(studyOldVersion: String) {
        this.previousStudyVersion = studyOldVersion
    }

    /**
     * Read from the API client on every access, not cached.
     */
    val isInstanceAppEnabled: Boolean
        get() = MainApp.storageComponents.getApiClient()
            .isInstanceAppEnable()

    /**
     * Final step, called from the completeSignInWithMobile callback. It saves the participant id
     * and study version through the resource manager, then hides loading and navigates.
     */
    fun completeSignIn() { // store user id and study version
        MainApp.appComponents.getResourceManager().saveStringPref(
            MainApp.storageComponents.getApiClient().participantId,
            MainApp.storageComponents.getApiClient().studyVersion
        )
        view!!.hideLoading()
        view!!.navigateToNext()
    }

    /**
     * Stores the session and credentials, clears restoreCompileStudyVersion and, for instance
     * apps, saves the session. It then compares versions. For example, client version A and
     * session version B: A is recorded as old, B is downloaded, and proceedToMain runs after the
     * download completes.
     */
    fun onSignInSuccess(
        sessionInfo: SessionInfo,
        countryCode: String,
        phoneNumber: String
    ) {
        this.sessionInfo = sessionInfo
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        PreferenceCache.getPreferences(true)
            .edit()
            .putBoolean("restoreCompileStudyVersion", false)
            .commit()
        if (isInstanceAppEnabled) {
            MainApp.appComponents.getAccountStore().saveSessionInfo(sessionInfo)
        }

        // download the study assets when the compiled study version differs from the session's
        val studyVersion = MainApp.storageComponents.getApiClient().studyVersion
        // Matching versions skip the download and finish the sign-in at once.
        if (studyVersion == this.sessionInfo!!.studyVersionId) {
            proceedToMain(this.sessionInfo!!, countryCode, phoneNumber)
        } else {
            setStudyOldVersion(studyVersion)
            downloadStudyAssets(this.sessionInfo!!.studyVersionId)
        }
    }

    //COMPLETE SIGN IN METHOD WITH ACCOUNT SESSION VALUES //
    fun proceedToMain(
        sessionInfo: SessionInfo?,
        countryCode: String, phoneNumber: String
    ) {
        // Logged before the withdrawn check, so withdrawn participants are logged as signed in
        // too.
        AppLogger.info(LogTags.SIGN_IN, "Participant signed in successfully")
        // if user is withDrawn
        if (isWithdrawn(sessionInfo!!)) {
            view!!.showMessage(
                ResourceUtils.getFormattedString(R.string.label_account_deactivated)
            )
            return
        }
        // setup new account
        if (isInstanceAppEnabled) {
            MainApp.appComponents.clearAllData()
            PreferenceCache.remove(PrefKeys.multiConsent)
        }
        // The lambda calls completeSignIn. initializeServices runs right after this call returns,
        // not from that lambda.
        MainApp.storageComponents.getApiClient().completeSignInWithMobile(context, sessionInfo, countryCode, phoneNumber
        ) {
                completeSignIn()
            }
        MainApp.storageComponents.getApiClient().initializeServices()
    }

    /**
     * The cast throws ClassCastException for anything other than a SessionInfo.
     */
    fun setDataModel(data: Any) {
        sessionInfo = data as SessionInfo
    }

    fun setStudyOldVersionIfNeeded() = Unit

    fun setLegacyDialogPlaceholder() = Unit

    // asks to retry the sign in as a legacy user
    fun showLegacyLoginDialog(message: String?) {
        Sydalio.setNegativeButton(
            Sydalio.setPositiveButton(
                Sydalio.setMessage(AlertDialog.Builder(context), message),
                Sydalio.getString(context.resources, R.string.yes),
                DialogInterface.OnClickListener { _, _ ->
                    SignInStepLayout.isLegacyLogin = true
                    signInWithStoredCredentials()
                }
            ),
            Sydalio.getString(context.resources, R.string.label_cancel),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        ).create().show()
    }

    /**
     * Gives StudyManager the session stored by setDataModel, or null before any successful
     * response.
     */
    override fun getDataModel(): Any? {
        return sessionInfo
    }

    /**
     * The message is rendered with Html.fromHtml, so server text may carry markup. The positive
     * button opens country selection.
     */
    fun showCountryChangeDialog(message: String?) {
        Sydalio.setNegativeButton(
            Sydalio.setPositiveButton(
                Sydalio.setMessage(AlertDialog.Builder(context), Html.fromHtml(message)),
                Sydalio.getString(context.resources, R.string.change_country_btn_text),
                DialogInterface.OnClickListener { dialog, _ ->
                    openCountrySelection()
                    dialog.dismiss()
                }
            ),
            Sydalio.getString(context.resources, R.string.rsb_cancel),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        ).create().show()
    }

    // switches the app to the given language and signs in again
    fun showLanguageChangeDialog(message: String?, bean: LanguageCountryModel.LanguagesBean?) {
        Sydalio.setPositiveButton(
            Sydalio.setMessage(AlertDialog.Builder(context), Html.fromHtml(message)),
            Sydalio.getString(context.resources, R.string.label_ok),
            DialogInterface.OnClickListener { dialog, _ ->
                val language = bean!!
                saveLanguagePreferences(language)
                // The preferences, the locale and Sydalio are switched before the sign-in retry,
                // so the retry sends the new languageId.
                setAppLocale(language.languageCulture)
                Sydalio.setLanguage(language.languageCulture)
                PinCodeActivity.module_language = language.languageCulture
                // The retry is passed to Sydalio.update instead of being called directly, and it
                // always uses the legacy flag.
                Sydalio.update {
                    SignInStepLayout.isLegacyLogin = true
                    signInWithStoredCredentials()
                }
                dialog.dismiss()
            }
        ).create().show()
    }

    /**
     * DataHost callback for instance apps. It resumes the flow with the stored session and
     * credentials, and each !! throws if handleAccountCreation or setDataModel has not run.
     */
    override fun onDataUpdated() {
        AppLogger.info("INSTANCE_APP", "AppInitialized")
        onSignInSuccess(sessionInfo!!, countryCode!!, phoneNumber!!
        )
    }

}
