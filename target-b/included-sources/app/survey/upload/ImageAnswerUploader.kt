package app.survey.upload

import android.content.Context
import app.api.ParticipantApi
import com.thread.TURBO.MainApp
import com.thread.TURBO.bridge.body.SurveyAnswer
import com.thread.TURBO.bridge.body.SurveyBody
import com.thread.TURBO.data.db.entity.UploadRequest
import com.thread.TURBO.repositories.FileUploadRepo
import java.io.File

internal class ImageAnswerUploader(
    filesUploadRepo: FileUploadRepo,
    apiService: ParticipantApi,
) : SurveyAnswerUploader(filesUploadRepo, apiService) {

    override fun uploadAnswer(answer: SurveyAnswer?, urlMap: Map<String, String>): Boolean {
        // URLs are keyed by questionId plus ".jpeg", so the requested file names must follow that
        // form.
        val fileUrl = urlMap[answer!!.questionId + ".jpeg"]
        if (fileUrl.isNullOrEmpty()) {
            return false
        }
        val answerText = answer.answerText
        val file = File(answerText).absoluteFile
        // No local file counts as already uploaded, and answerText is left as it is.
        if (!file.exists()) {
            return true
        }
        val uploadResult = uploadFile(fileUrl, file, "image/jpeg")
        if (uploadResult == null || !uploadResult.isSuccessful) return false
        // The local path is replaced by the study path taken from the URL.
        answer.answerText = fileUrl.extractStudyPath()
        answer.displayAnswerText = answer.answerText
        return true

    }

    /**
     * Uploads every pending ImageCapture answer and saves progress after each one, so a later run
     * skips images already sent.
     */
    fun uploadImages(context: Context, request: UploadRequest, body: SurveyBody): Boolean {
        val imageFileNames = body.imageFileNames
        val imageResults = requestPreSignedUrls(
            body, "ImageCapture", imageFileNames
        )
        for (answer in body.results) {
            if ("ImageCapture" != answer.questionType) {
                continue
            }
            val answerText = answer.answerText
            if (answerText.isNullOrEmpty() || answer.isImageUploaded) {
                continue
            }
            try {
                if (imageResults!!.isSuccessful && imageResults.body() != null) {
                    val preSignedUrls =
                        imageResults.body()!!.preSignedUrls
                    if (preSignedUrls != null && uploadAnswer(answer, preSignedUrls)) {
                        // The whole body, with this flag set, is written back into the stored
                        // request before moving on. An interrupted run then keeps its finished
                        // images.
                        answer.isImageUploaded = true
                        //update the record now
                        request.contentMd5 = gson.toJson(body)
                        MainApp.appComponents.getTaskResultsUploadHelper(context).update(request)
                        logMessage("Image uploaded: " + answer.questionId)
                    } else {
                        // Also reached when the map lacks this question's URL, so the logged code
                        // may be a success code.
                        logMessage(
                            "Image upload failed " + imageResults
                                .code() + ", " + imageResults.message()
                        )
                        return false
                    }
                } else {
                    logMessage(
                        "Image upload failed " + imageResults!!
                            .code() + ", " + imageResults.message()
                    )
                    return false
                }
            } catch (e: Exception) {
                logMessage(e.message)
                return false
            }
        }
        // Also reached when no answer needed an upload.
        logMessage("Images uploaded successfully!")
        return true
    }
}
