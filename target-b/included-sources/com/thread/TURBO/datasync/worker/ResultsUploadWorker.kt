package com.thread.TURBO.datasync.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.study3.DisposableHolder
import applogger.AppLogger
import com.thread.TURBO.MainApp
import com.thread.TURBO.data.db.TaskResultsUploadHelper
import com.thread.TURBO.data.db.entity.UploadRequest
import java.util.LinkedList

class ResultsUploadWorker(context: Context, params:WorkerParameters) : Worker(context, params) {

    /**
     * runAttemptCount starts at 0, so attempts 0, 1 and 2 may retry, giving at most four runs.
     */
    private val maxRetries = 3

    /**
     * Drains the queue and subscribes one upload per request. The flag and message are written
     * from the subscribe callbacks, so the message belongs to the last response handled.
     */
    private fun uploadRecords(helper: TaskResultsUploadHelper, requestList: LinkedList<UploadRequest>): Pair<Boolean, String> {

        var returnMessage = ""
        var isSuccessful = true

        while (!requestList.isEmpty()) {

            val request = requestList.remove()
            val uploadCall = MainApp.repositoryProvider.taskResultsRepo.upload(applicationContext, request).subscribe({ mResponse ->
                val isResponseSuccessful: Boolean =
                    mResponse.isSuccessful()
                if (isResponseSuccessful) {
                    // Only requests the server accepted are deleted locally. Rejected ones stay
                    // stored and are loaded again on the next run.
                    helper.delete(request)
                    returnMessage = mResponse.message() + ", " + mResponse.body()

                    logMessage("Request success " + request.taskId)
                    MainApp.storageComponents.apiClient.getAdherence(applicationContext)
                } else {
                    val eBody = mResponse.errorBody()
                    val eString: String? = eBody?.string()
                    logMessage("Request failed " + request.taskId + " - (" + eString + ")")
                    returnMessage = mResponse.message() + ", taskId: " + request.taskId + " - (" + eString + ")}"
                    // One failed request marks the whole run unsuccessful, and later successes
                    // never reset it.
                    isSuccessful = false
                }


            }) { error ->
                returnMessage = "taskId: " + request.taskId + " - (" + error?.message + ")}"
                logMessage("Request failed " + request.taskId + " - (" + error?.message + ")")
                isSuccessful = false
            }

            // Keep the subscription in the shared holder.
            DisposableHolder.addDisposable(uploadCall)
        }

        return Pair(isSuccessful, returnMessage)
    }

    private fun logMessage(message: String) {
        AppLogger.info(this.javaClass.name, message)
    }

    override fun doWork(): Result {

        // Exceptions from loading or uploading fall under the same retry limit as a failed upload.
        return try {

            val dbHelper = MainApp.appComponents.getTaskResultsUploadHelper(applicationContext)
            val recordsList: List<UploadRequest> = dbHelper.loadAllRequests()

            // An empty store is a success, with "No records" as the response.
            if (recordsList.isEmpty()) {
                val outputData = Data.Builder()
                    .putString("response", "No records")
                    .build()

                Result.success(outputData)

            } else {
                val requestList = LinkedList<UploadRequest>(recordsList)
                val result = uploadRecords(dbHelper, requestList)

                val outputData = Data.Builder()
                    .putString("response", result.second)
                    .build()

                when {
                    result.first -> {
                        Result.success(outputData)
                    }
                    // Attempt 3 falls through to failure and keeps the message for observers.
                    runAttemptCount < maxRetries -> {

                        AppLogger.error(this.javaClass.simpleName, "upload work failed will retry, count: $runAttemptCount")
                        Result.retry()
                    }
                    else -> {
                        AppLogger.error(this.javaClass.simpleName, "upload failed retry attempt exceeded")
                        Result.failure(outputData)
                    }

                }
            }
        } catch (e: Exception) {

            AppLogger.error(this.javaClass.simpleName, "upload work exception e:${e.message}")

            return if (runAttemptCount < maxRetries) {
                Result.retry()
            } else {
                val outputData = Data.Builder()
                    .putString("response", e.localizedMessage)
                    .build()
                Result.failure(outputData)
            }
        }
    }
}
