package app.survey.upload

import android.text.TextUtils
import com.thread.TURBO.bridge.body.SurveyAnswer
import com.thread.TURBO.model.validic.VideoModel
import com.thread.TURBO.repositories.FileUploadRepo
import app.api.ParticipantApi
import java.io.File

class VideoAnswerUploader(filesUploadRepo: FileUploadRepo, apiService: ParticipantApi) : SurveyAnswerUploader(filesUploadRepo, apiService) {

    /**
     * answerText holds VideoModel JSON entries joined by "; ". An entry whose video file is gone
     * is kept unchanged. Every other entry must upload both its video and its thumbnail, or the
     * method returns false and leaves answerText untouched.
     */
    override fun uploadAnswer(answer: SurveyAnswer?, urlMap: Map<String, String>): Boolean {
        val answerText = TextUtils.split(answer!!.answerText, "; ")
        val videos = ArrayList<VideoModel>()
        for (value in answerText) {
            val videoModel = filesUploadRepo.gson.fromJson(value, VideoModel::class.java)
            val videoFile = File(videoModel.path)
            //If video file does not exist add in the list and continue
            if (!videoFile.exists()) {
                videos.add(videoModel)
                continue
            }
            //Upload Video file
            val videoUrl = urlMap[videoModel.name]
            if (videoUrl == null || videoUrl.isEmpty()) {
                return false
            }
            val videoUploadResponse = uploadFile(videoUrl, videoFile, "video/mp4")
            if (videoUploadResponse == null || !videoUploadResponse.isSuccessful) {
                return false
            }
            videoModel.viewPath = videoUrl.extractStudyPath()

            //Upload Video thumbnail
            val thumbnailFile = File(videoModel.thumbnailPath)
            val thumbUrl = urlMap[thumbnailFile.name]
            if (thumbUrl == null || thumbUrl.isEmpty()) {
                return false
            }
            val thumbUploadResponse = uploadFile(thumbUrl, thumbnailFile, "image/png")
            if (thumbUploadResponse == null || !thumbUploadResponse.isSuccessful) {
                return false
            }
            videoModel.thumbnail = thumbUrl.extractStudyPath()
            videos.add(videoModel)
        }
        val json = filesUploadRepo.gson.toJson(videos)
        answer.answerText = json
        answer.displayAnswerText = json
        return true
    }
}
