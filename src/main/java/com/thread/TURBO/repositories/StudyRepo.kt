/*
 * Fetches study-level settings from the API and stores what the app needs from them.
 * getAndSaveStudyAppMetaData keeps Android metadata in PreferenceCache. getStudyFeatures asks for
 * the PARTICIPANT_EMAIL_CASE_SENSITIVE feature and passes its enabled flag to the session. Both
 * calls return at once, their results arrive later, and their subscriptions are registered with
 * DisposableHolder.
 */
package com.thread.TURBO.repositories

import app.api.ApiClient
import applogger.AppLogger
import applogger.LogTags
import com.thread.TURBO.bridge.body.StudyFeatures
import com.thread.TURBO.model.StudyAppMetaData
import app.session.PrefKeys
import app.session.PreferenceCache
import app.study3.DisposableHolder
import app.study3.StudyDataProvider
import app.study3.StudySession

class StudyRepo constructor(
        studyDataProvider: StudyDataProvider,
        studySession: StudySession
) : BaseRepository(studyDataProvider, studySession) {

    private fun saveAppMetaData(list: List<StudyAppMetaData>) {
        for (metaData in list) {
            // Every Android entry writes the same key, so with two Android entries in the list the
            // later one is kept; entries for other platforms are ignored.
            if ("Android".equals(metaData.platform, ignoreCase = true)) {
                PreferenceCache.put(PrefKeys.studyAppMetaData, metaData)
            }
        }
    }

    private fun applyFeatures(features: StudyFeatures) {
        for (studyFeature in features) {
            // Stops at the first matching key; if none matches, setReady is not called.
            if ("PARTICIPANT_EMAIL_CASE_SENSITIVE".equals(studyFeature.featureKey, ignoreCase = true)) {
                session.setReady(studyFeature.enabled)
                break
            }
        }
    }

    fun getAndSaveStudyAppMetaData() {
        // Request on the io scheduler, handle the result on the main thread.
        DisposableHolder.addDisposable(ApiClient.getApi().getStudyAppMetaData(defaultHeaders, studyId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // Non-success responses and null bodies are dropped without logging; only
                        // errors thrown by the stream reach the logger.
                        val metaData = response.body()
                        if (metaData != null) {
                            saveAppMetaData(metaData)
                        }
                    }
                }, {
                    AppLogger.errorFormat(LogTags.STUDY, "getAndSaveStudyAppMetaData: %s", it)
                }))
    }

    fun getStudyFeatures() {
        // Request on the io scheduler, handle the result on the main thread.
        DisposableHolder.addDisposable(ApiClient.getApi().getStudyFeaturesObservable(defaultHeaders, studyId, "PARTICIPANT_EMAIL_CASE_SENSITIVE")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // Handled the same way as the metadata call, so a failed status or a null
                        // body leaves the session unchanged.
                        val features = response.body()
                        if (features != null) {
                            applyFeatures(features)
                        }
                    }
                }, {
                    AppLogger.errorFormat(LogTags.STUDY, "getStudyFeatures: %s", it)
                }))
    }
}
