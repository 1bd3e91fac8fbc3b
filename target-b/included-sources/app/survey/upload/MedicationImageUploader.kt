package app.survey.upload

import com.google.gson.reflect.TypeToken
import com.thread.TURBO.bridge.body.SurveyAnswer
import com.thread.TURBO.repositories.FileUploadRepo
import com.thread.TURBO.ui.layout.medicationselector.MedicationAnswerModel
import app.api.ParticipantApi
import java.io.File

class MedicationImageUploader(filesUploadRepo: FileUploadRepo, apiService: ParticipantApi) :
    SurveyAnswerUploader(filesUploadRepo, apiService) {

    /**
     * Swaps each local image path for the study path taken from its upload URL, then rewrites
     * answerText and displayAnswerText with the new JSON. If any image has no URL or fails to
     * upload, the method returns false and both texts keep their earlier value.
     */
    override fun uploadAnswer(answer: SurveyAnswer?, urlMap: Map<String, String>): Boolean {
        val medicationList = gson.fromJson<ArrayList<MedicationAnswerModel>>(answer!!.answerText, MedicationListTypeToken().type)
        val updatedMedicationList = ArrayList<MedicationAnswerModel>()
        for (medication in medicationList) {
            val studyImagePaths = ArrayList<String>()
            for (imagePath in medication.images) {
                val file = File(imagePath)
                // URLs are looked up by bare file name, so two images with the same name in
                // different folders share one URL.
                val url = urlMap[file.name]
                if (url == null || url.isEmpty()) {
                    return false
                }
                val response = uploadFile(url, file, "image/jpeg")
                if (response != null && response.isSuccessful) {
                    studyImagePaths.add(url.extractStudyPath())
                } else {
                    return false
                }
            }
            medication.images = studyImagePaths
            updatedMedicationList.add(medication)
        }
        val json = gson.toJson(updatedMedicationList)
        answer.answerText = json
        answer.displayAnswerText = json
        return true
    }

    /**
     * The TypeToken subclass keeps the generic element type, so Gson builds MedicationAnswerModel
     * items and not plain maps.
     */
    private class MedicationListTypeToken : TypeToken<ArrayList<MedicationAnswerModel>>()
}
