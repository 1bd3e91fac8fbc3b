package app.survey.upload

import android.text.TextUtils
import app.api.ParticipantApi
import com.thread.TURBO.bridge.body.SurveyAnswer
import com.thread.TURBO.model.AudioModel
import com.thread.TURBO.repositories.FileUploadRepo
import java.io.File

internal class AudioAnswerUploader(
    filesUploadRepo: FileUploadRepo,
    apiService: ParticipantApi,
) : SurveyAnswerUploader(filesUploadRepo, apiService) {

    override fun uploadAnswer(answer: SurveyAnswer?, urlMap: Map<String, String>): Boolean {
        // answerText holds one JSON AudioModel per entry, joined by "; ". On success it is
        // replaced by a JSON array of all entries.
        val answers = TextUtils.split(answer!!.answerText, "; ")
        //answers may contain already uploaded files info
        //checking each file location to decide if it needs to get uploaded
        val list = ArrayList<AudioModel>()
        for (answerText in answers) {
            val audio: AudioModel = gson.fromJson(answerText, AudioModel::class.java)
            val file = File(audio.path ?: "")
            // A missing local file means the entry was uploaded before, so it is kept unchanged.
            if (!file.exists()) {
                list.add(audio)
                continue
            }
            val fileUrl = urlMap[audio.name]
            if (!fileUrl.isNullOrEmpty()) {
                //fileName exists in the map, which means this file needs to be uploaded
                val uploadResult = uploadFile(fileUrl, file, "audio/3gp")
                if (uploadResult == null || !uploadResult.isSuccessful) return false
                audio.viewPath = fileUrl.extractStudyPath()
                list.add(audio)
            } else {
                // An existing file with no URL in the map fails the whole answer.
                return false
            }
        }
        answer.answerText = gson.toJson(list)
        answer.displayAnswerText = answer.answerText
        return true
    }
}
