package com.thread.TURBO.repositories

import android.annotation.SuppressLint
import android.content.Context
import com.thread.TURBO.bridge.body.SurveyBody
import com.thread.TURBO.data.db.entity.UploadRequest
import app.study3.StudyDataProvider
import app.study3.StudySession
import app.survey.upload.AudioAnswerUploader
import app.survey.upload.ImageAnswerUploader
import app.survey.upload.MedicationImageUploader
import app.survey.upload.PsoriasisImageUploader
import app.survey.upload.VideoAnswerUploader
import io.reactivex.Observable
import java.io.File
import java.io.IOException

class FileUploadRepo(
        studyDataProvider: StudyDataProvider,
        studySession: StudySession
) : BaseRepository(studyDataProvider, studySession) {

    /**
     * Directories are stripped, so for example "/a/b/pill.jpg" is sent as "pill.jpg".
     */
    private fun toFileNames(list: List<String>): List<String> {
        return list.map { File(it).name }
    }

    private fun uploadFileRequest(filePath: String, activityId: String): Observable<Boolean> {
        val uploader = PsoriasisImageUploader(this, apiService)
        return uploader.uploadAsync(filePath, activityId)
    }

    fun uploadFile(filePath: String, activityId: String): Observable<Boolean> {
        return uploadFileRequest(filePath, activityId)
    }

    @SuppressLint("CheckResult")
    @Throws(IOException::class)
    fun uploadSurveyFiles(context: Context, uploadRequest: UploadRequest, surveyBody: SurveyBody): Boolean {
        // Starting from true means a survey with no files counts as uploaded.
        var success = true
        // Kinds go in a fixed order: images, audio, medication images, then video. The first
        // failure returns false, and later kinds are not attempted. Files already uploaded stay
        // uploaded.
        if (surveyBody.imageFileNames.size > 0) {
            success = ImageAnswerUploader(this, apiService).uploadImages(context, uploadRequest, surveyBody)
        }
        if (!success) {
            return false
        }
        if (surveyBody.audioFileNames.size > 0) {
            success = AudioAnswerUploader(this, apiService)
                    .uploadAnswers(surveyBody, "AudioRecording", surveyBody.audioFileNames)
        }
        if (!success) {
            return false
        }
        if (surveyBody.medicationImageFileNames.size > 0) {
            success = MedicationImageUploader(this, apiService)
                    .uploadAnswers(surveyBody, "MedicationSelector", toFileNames(surveyBody.medicationImageFileNames))
        }
        if (!success) {
            return false
        }

        if (surveyBody.videoFileNames.size > 0) {
            success = VideoAnswerUploader(this, apiService).uploadAnswers(surveyBody, "VideoRecording", surveyBody.videoFileNames)
        }
        // Only the video result decides the outcome here, because every earlier kind has already
        // returned on failure.
        return success
    }
}
