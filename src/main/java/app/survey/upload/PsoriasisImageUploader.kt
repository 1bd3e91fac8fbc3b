/*
 * Uploads one psoriasis image and reports success as a Boolean. uploadAsync wraps
 * uploadOnExecutor. That runs uploadImage on a new single-thread executor and blocks until it
 * finishes. uploadImage requests an S3 path and a presigned URL, packs them with the file path
 * into a map, and passes the map to uploadAnswer, which uploads the file. On success uploadAnswer
 * stores the S3 path as the SessionCache session token. SessionCache is the state shared by these
 * steps: uploadImage clears it first, and uploadOnExecutor clears the key afterwards and clears
 * the token again on failure.
 */
package app.survey.upload

import com.thread.TURBO.bridge.body.SurveyAnswer
import com.thread.TURBO.model.PsoriasisSkinTrackerUploadModel
import com.thread.TURBO.repositories.FileUploadRepo
import app.api.ParticipantApi
import app.services.SessionCache
import applogger.AppLogger
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class PsoriasisImageUploader(filesUploadRepo: FileUploadRepo, apiService: ParticipantApi) : SurveyAnswerUploader(filesUploadRepo, apiService) {

    private fun uploadOnExecutor(filePath: String, activityId: String): Boolean {
        val executorService = Executors.newSingleThreadExecutor()
        val future = executorService.submit(Callable { uploadImage(filePath, activityId) })
        // The executor is shut down even if get throws. An exception from uploadImage arrives
        // wrapped in an ExecutionException.
        val isUploadSuccessfulDone: Boolean = try { future.get() } finally { executorService.shutdown() }
        // On failure the token is cleared. On success it keeps whatever uploadAnswer stored, and
        // the session key is cleared either way.
        if (!isUploadSuccessfulDone) {
            SessionCache.setSessionToken(null)
        }
        SessionCache.setSessionKey(null)
        return isUploadSuccessfulDone
    }

    private fun uploadImage(filePath: String, activityId: String): Boolean {
        // Starting from cleared values means a token from an earlier upload does not survive this
        // one.
        SessionCache.setSessionToken(null)
        SessionCache.setSessionKey(null)

        val name = File(filePath).name
        // The !! calls throw if the response or its body is null. The exception then surfaces
        // through future.get.
        val psoriasisSkinTrackerUploadModelResponse = requestImageUpload(name, activityId)!!

        var isUploadSuccessfulLocal = false

        val s3_path = psoriasisSkinTrackerUploadModelResponse.body()!!.S3Path
        val s3_pre_signed_url = psoriasisSkinTrackerUploadModelResponse.body()!!.S3PresignedUrl

        // An empty S3 path counts as failure, and nothing is uploaded.
        if (s3_path.isNotEmpty()) {
            AppLogger.infoFormat("IMAGE_PATH_FOR_EDRO", filePath)
            AppLogger.infoFormat("S3_PATH_TO_UPLOAD", s3_path)
            AppLogger.infoFormat("S3_PATH_TO_UPLOAD_PRESIGNED", s3_pre_signed_url)

            val map = HashMap<String, String>()
            map.put("S3_PATH", s3_path)
            map.put("FILE_PATH", filePath)
            map.put("PRE_SIGNED_URL_PATH", s3_pre_signed_url)
            // These map keys must match the ones read in uploadAnswer. The answer argument is not
            // used here.
            isUploadSuccessfulLocal = uploadAnswer(null, map)
        } else {
            AppLogger.errorFormat("ImageUpload", "PRE-Singed URL fails")
        }

        return isUploadSuccessfulLocal
    }

    override fun uploadAnswer(answer: SurveyAnswer?, urlMap: Map<String, String>): Boolean {
        if (urlMap.isEmpty()) {
            return false
        }
        val s3Path = urlMap.get("S3_PATH")
        val filePath = urlMap.get("FILE_PATH")
        val preSignedUrlPath = urlMap.get("PRE_SIGNED_URL_PATH")

        val file = if (filePath == null) null else File(filePath).absoluteFile
        // A null FILE_PATH makes file null, so the !! throws. A missing file returns true without
        // uploading, which leaves the session token null.
        if (file!!.exists()) {
            val response = uploadFile(preSignedUrlPath!!, file, "image/jpeg")
            var is_token_valid = false
            if (response != null && response.isSuccessful()) {
                // The S3 path stays in the session token after uploadOnExecutor returns true.
                SessionCache.setSessionToken(s3Path!!)
                is_token_valid = true
            }
            return is_token_valid
        } else {
            return true
        }
    }

    fun uploadAsync(filePath: String, activityId: String): Observable<Boolean> {
        // fromCallable defers the blocking work until subscription, so it runs on whichever
        // scheduler the subscriber uses.
        return Observable.fromCallable(Callable { uploadOnExecutor(filePath, activityId) })
    }
}
