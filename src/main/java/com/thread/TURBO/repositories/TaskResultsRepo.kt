/*
 * Turns finished task results into stored upload requests, and later posts those requests to the
 * server. saveAndUploadTaskResults serializes a result as a survey or activity body, inserts it
 * through the upload helper and then enqueues a full data sync. upload is the other end: it reads
 * a stored request back and chooses the endpoint by its content type. Surveys with attached files
 * have those files uploaded first, and a file failure is reported as a 400 response instead of
 * posting the survey.
 */
package com.thread.TURBO.repositories

import android.annotation.SuppressLint
import android.content.Context
import applogger.AppLogger
import com.thread.TURBO.MainApp
import com.thread.TURBO.bridge.body.ActivityBody
import com.thread.TURBO.bridge.body.SurveyBody
import com.thread.TURBO.data.db.entity.UploadRequest
import com.thread.TURBO.datasync.DataSyncWorkManager
import com.thread.TURBO.utils.SingleUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.talberia.backbone.DataResponse
import org.talberia.backbone.model.SchedulesAndTasksModel
import org.talberia.backbone.result.TaskResult
import retrofit2.Response
import app.session.PrefKeys
import app.session.PreferenceCache
import app.study3.DisposableHolder
import app.study3.StudyDataProvider
import app.study3.StudySession
import io.reactivex.Single
import java.io.IOException

@SuppressLint("CheckResult")
class TaskResultsRepo(studyDataProvider: StudyDataProvider, studySession: StudySession)
    : BaseRepository(studyDataProvider, studySession) {

    private val tag = "TaskResultsRepo"

    private fun <T> parseBody(json: String, c: Class<T>): T {
        return gson.fromJson(json, c)
    }

    private fun hasFiles(activityBody: SurveyBody): Boolean {
        return activityBody.imageFileNames.size > 0 ||
                activityBody.audioFileNames.size > 0 ||
                activityBody.videoFileNames.size > 0 ||
                activityBody.medicationImageFileNames.size > 0
    }

    private fun postActivity(upload: UploadRequest, activityBody: ActivityBody): Single<Response<DataResponse>> {
        // The cached time-travel flag is cast directly, so the cast throws if the preference is
        // missing or not a Boolean.
        val uat = PreferenceCache.get(PrefKeys.isUatTimeTraveling) as Boolean

        return apiService
                .submitActivities(authHeaders, upload.pId, session.currentIsoDate, uat, activityBody)
    }

    private fun postSurvey(upload: UploadRequest, surveyBody: SurveyBody): Single<Response<DataResponse>> {
        val uat = PreferenceCache.get(PrefKeys.isUatTimeTraveling) as Boolean

        // The V2 endpoint is chosen only when the session allows activities and the survey carries
        // a non-empty activityId; otherwise, for example with a null activityId, submitSurveys is
        // used.
        return if (session.isActivityAllowed && surveyBody.activityId.isNullOrEmpty().not()) {
            apiService.submitSurveysV2(authHeaders, upload.pId, session.currentIsoDate, uat, surveyBody)
        } else {
            apiService.submitSurveys(authHeaders, upload.pId, session.currentIsoDate, uat, surveyBody)
        }
    }

    @Throws(IOException::class)
    private fun uploadSurveyWithFiles(context: Context, upload: UploadRequest, surveyBody: SurveyBody): Single<Response<DataResponse>> {
        val success = MainApp.repositoryProvider.getVisitRepo().uploadSurveyFiles(context, upload, surveyBody)
        // A failed file upload yields a synthetic error response with code 400, so callers see it
        // like a server rejection and the survey body is not posted.
        return if (success) {
            postSurvey(upload, surveyBody)
        } else {
            Single.just(
                    Response.error(400, "{\"errorMessage\":[\"Failed!\"]}".toResponseBody("application/json".toMediaType()))
            )
        }
    }

    private fun insertResult(context: Context, result: TaskResult, taskInstanceUUID: String): Single<Long?> {
        val schedule: SchedulesAndTasksModel.TaskScheduleModel? = session.getTaskSchedule(result.identifier)
        return when {
            // Unknown and tele-health tasks are not stored.
            schedule == null || schedule.isTeleHealth -> Single.just(-1L)
            else -> {
                val json = serializeSchedule(schedule, result, taskInstanceUUID)
                val uploadRequest = UploadRequest(result.identifier, participantId, json, schedule.taskType)
                MainApp.appComponents.getTaskResultsUploadHelper(context).insertItem(uploadRequest)
            }
        }
    }

    private fun serializeSchedule(schedule: SchedulesAndTasksModel.TaskScheduleModel, result: TaskResult, taskInstanceUUID: String) =
            when {
                // Survey schedules are stored as SurveyBody JSON, and all others as ActivityBody
                // JSON, which also takes the schedule.
                schedule.isSurvey -> gson.toJson(SurveyBody.create(result, taskInstanceUUID))
                else -> gson.toJson(ActivityBody.create(result, schedule, taskInstanceUUID))
            }

    fun saveAndUploadTaskResults(context: Context, taskResult: TaskResult, taskInstanceUUID: String) {
        DisposableHolder.addDisposable(
                insertResult(context, taskResult, taskInstanceUUID)
                        .compose(SingleUtils.applyDefault())
                        .subscribe({
                            AppLogger.debug(tag, "TaskResult inserted - $it")
                            // Runs after insertion completes, including the -1 result for skipped
                            // tasks; insertion errors are only logged and start no sync.
                            DataSyncWorkManager.getInstance(context).enqueueSyncAll()
                        }, {
                            AppLogger.error(tag, "Exception on saving record: ${it.localizedMessage}")
                        }))
    }

    @Throws(IOException::class)
    fun upload(context: Context, request: UploadRequest): Single<Response<DataResponse>> {
        // Both "epro" and "survey" are treated as surveys; any type other than these and
        // "activity" throws RuntimeException instead of returning an error Single.
        return when (request.contentType) {
            "epro", "survey" -> {
                // The JSON in contentMd5 is parsed as a SurveyBody; a survey with any image,
                // audio, video or medication image names goes through the file upload path first.
                val body = gson.fromJson(request.contentMd5, SurveyBody::class.java)
                if (hasFiles(body)) {
                    uploadSurveyWithFiles(context, request, body)
                } else {
                    postSurvey(request, body)
                }
            }
            "activity" -> postActivity(request, parseBody(request.contentMd5, ActivityBody::class.java))
            else -> throw RuntimeException("Not a survey or activity!")
        }
    }
}
