package app.survey.upload

import app.api.ParticipantApi
import applogger.AppLogger
import applogger.LogTags
import com.google.gson.Gson
import com.thread.TURBO.MainApp
import com.thread.TURBO.bridge.body.PreSignedUrlBody
import com.thread.TURBO.bridge.body.SurveyAnswer
import com.thread.TURBO.bridge.body.SurveyBody
import com.thread.TURBO.model.PsoriasisSkinTrackerUploadModel
import com.thread.TURBO.repositories.FileUploadRepo
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Base for per-media uploaders. Pre-signed URLs for a survey are fetched once, then each subclass
 * sends one answer's files to them.
 */
abstract class SurveyAnswerUploader(
    val filesUploadRepo: FileUploadRepo,
    private val apiService: ParticipantApi
) {
    val gson: Gson = filesUploadRepo.gson

    fun logMessage(msg: String?) {
        if (msg != null) {
            AppLogger.infoFormat(LogTags.FILE_UPLOAD, msg)
        }
    }

    /**
     * Returns false when any file of the answer could not be sent. Implementations may rewrite the
     * answer's text.
     */
    abstract fun uploadAnswer(
        answer: SurveyAnswer?,
        urlMap: Map<String, String>
    ): Boolean

    protected fun uploadFile(
        url: String,
        file: File,
        contentType: String
    ): Response<ResponseBody>? {
        val requestFile =
            file.asRequestBody(contentType.toMediaTypeOrNull())
        // Blocking call, so it must not run on the main thread. Callers treat a null or
        // non-successful response as failure.
        return apiService.uploadToUrl(url, requestFile).execute()
    }

    /**
     * Keeps the part from "studies/" up to the last "?". For example, ".../studies/7/a.jpeg?sig=x"
     * gives "studies/7/a.jpeg". Throws if either marker is missing.
     */
    fun String.extractStudyPath(): String {
        val start = indexOf("studies/")
        val end = lastIndexOf("?")
        return substring(start, end)
    }

    /**
     * Requests pre-signed URLs for [fileNames] and uploads the files of every answer of [questionType].
     */
    fun uploadAnswers(
        surveyBody: SurveyBody,
        questionType: String,
        fileNames: List<String?>
    ): Boolean {
        var imageResults: Response<PreSignedUrlBody?>? = null

        // Medication selector images are requested under the ImageCapture type.
        imageResults = requestPreSignedUrls(
            surveyBody, if ("MedicationSelector" == questionType) "ImageCapture" else questionType,
            fileNames
        )
        for (answer in surveyBody.results) {
            if (questionType != answer.questionType || answer.answerText == null) {
                continue
            }
            // Answers flagged with medicationImageFileNames skip the media check and are always
            // uploaded.
            if (!answer.medicationImageFileNames) {
                val hasAudio =
                    answer.hasAudioResponse && answer.listAudioForStorage.isNotEmpty()
                // the video list is only looked at when there is no audio to upload
                val hasVideo = !hasAudio &&
                    answer.hasVideoResponse && answer.listVideoForStorage.isNotEmpty()
                val hasOtherMedia = answer.hasImageResponse
                // Nothing to send for this answer, so it is skipped instead of failing the survey.
                if ((!hasAudio && !hasVideo && !hasOtherMedia && !answer.isImageUploaded && !answer.isQrCode)) {
                    continue
                }
            }
            // Any exception, including I/O from the blocking upload, is logged and reported as
            // failure.
            try {
                // A failed URL request only fails once an answer needs it. If no answer qualifies,
                // the method still returns true.
                if (imageResults!!.isSuccessful && imageResults.body() != null) {
                    val preSignedUrls: Map<String, String>? =
                        imageResults.body()!!.preSignedUrls
                    if (preSignedUrls != null && uploadAnswer(answer, preSignedUrls)) {
                        logMessage(
                            questionType + " - Files uploaded successfully! size: " +
                                    preSignedUrls.size
                        )
                    } else {
                        logMessage(questionType + " - upload failed!")
                        // The first failing answer stops the loop. Answers handled before it keep
                        // their rewritten text.
                        return false
                    }
                } else {
                    logMessage(
                        questionType + " - upload failed " + imageResults!!
                            .code() + ", " + imageResults.message()
                    )
                    return false
                }
            } catch (e: Exception) {
                logMessage(e.message)
                return false
            }
        }
        return true
    }

    /**
     * Blocking request for one image's pre-signed URL, using the stored study headers and token.
     */
    fun requestImageUpload(
        imageName: String, activityId: String
    ): Response<PsoriasisSkinTrackerUploadModel?>? {
        val studyStorage = MainApp.storageComponents.apiClient
        return apiService.getPresignedUrl(
            studyStorage.buildAuthHeaders(),
            studyStorage.studyId,
            activityId,
            imageName,
            studyStorage.participantId
        ).execute()
    }

    fun requestPreSignedUrls(
        surveyBody: SurveyBody,
        questionType: String,
        fileNames: List<String?>
    ): Response<PreSignedUrlBody?>? {
        val headers: Map<String, String> = filesUploadRepo.authHeaders
        return buildPreSignedUrlCall(headers, surveyBody, questionType, fileNames)
    }

    private fun buildPreSignedUrlCall(
        headers: Map<String, String>,
        body: SurveyBody,
        questionType: String,
        fileNames: List<String?>
    ): Response<PreSignedUrlBody?>? {
        val preSignedRequest = PreSignedUrlBody()
        val studySession = MainApp.appComponents.resourceManager

        // Study and participant ids come from app-wide state, not from the survey body.
        preSignedRequest.setStudyId(MainApp.storageComponents.apiClient.studyId)
        preSignedRequest.setParticipantId(studySession.participantPid)
        preSignedRequest.setSurveyId(body.surveyId)
        preSignedRequest.setActivityId(body.activityId)
        preSignedRequest.setQuestionType(questionType)
        preSignedRequest.setFileNames(fileNames)

        return apiService.getImageCapturePresignedUrls(
            headers, studySession.participantPid, preSignedRequest
        ).execute()
    }

    companion object
}
