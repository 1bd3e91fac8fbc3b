package com.thread.TURBO.datasync.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.study3.DisposableHolder
import applogger.AppLogger
import com.thread.TURBO.MainApp
import com.thread.TURBO.bridge.body.TaskScheduleBody
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.task_schedule.TaskScheduleDBHelper
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

class SchedulesUploadWorker(context: Context, params:WorkerParameters) : Worker(context, params) {

    /**
     * Initialised during construction, so every run of this worker uses the same helper.
     */
    private val dbHelper: TaskScheduleDBHelper = MainApp.appComponents.getTaskScheduleHelper(applicationContext)

    /**
     * Splits the records, in order, into bodies of at most 35 schedules. For example, 80 records
     * become 35, 35 and 10. subList returns views of recordsList, not copies.
     */
    private fun splitIntoBatches(recordsList: List<TaskSchedule>): Queue<TaskScheduleBody> {

        val requestList = LinkedBlockingQueue< TaskScheduleBody>()
        val batchSize = 35

        // The start points step by 35 (0, 35, 70), and endPoint cuts the last batch short at the
        // list size.
        for (startPoint in recordsList.indices step batchSize) {
            val endPoint = minOf(
                recordsList.size, startPoint + batchSize)
            val body = TaskScheduleBody()

            body.taskSchedules = recordsList.subList(startPoint, endPoint) // exclusive
            requestList.add(body)
        }

        return requestList
    }

    private fun markSynced(recordsList: List<TaskSchedule>) {
        // Stamps the records with the current epoch time in milliseconds.
        val ts = Date().time
        dbHelper.updateSyncedRecords(recordsList, ts)
    }

    private fun postData(requestList: LinkedList<TaskScheduleBody>): Pair<Boolean, String> {

        var isSuccessful = true
        var returnMessage = ""

        while (!requestList.isEmpty()) {
            val body = requestList.remove()
            val bodyRequest = MainApp.storageComponents.apiClient.requestTaskSchedule(body).subscribe({ mResponse ->
                val isResponseSuccessful: Boolean = mResponse.isSuccessful
                if (isResponseSuccessful) {
                    // Only batches the server accepted are marked synced. Rejected batches stay
                    // pending and are picked up by a later run.
                    markSynced(body.taskSchedules)
                    returnMessage = mResponse.message() + ", " + mResponse.body()
                    logMessage(returnMessage)
                }
                else {
                    isSuccessful = false
                    returnMessage = mResponse.message() + ", " + mResponse.body()
                    logMessage(returnMessage)
                }

            }) { error ->
                isSuccessful = false
                // If the error carries no message, the previous message is kept.
                returnMessage = error?.localizedMessage ?: returnMessage
            }

            // Keep the subscription in the shared holder.
            DisposableHolder.addDisposable(bodyRequest)
        }

        logMessage(returnMessage)
        return Pair(isSuccessful, returnMessage)
    }

    private fun logMessage(message: String) {
        AppLogger.info(this.javaClass.name, message)
    }

    override fun doWork(): Result {
        return try {

            val recordsList = dbHelper.doGetAllPendingSyncRecords()
            // A null list makes !! throw. The catch then turns that into failure.
            if (recordsList?.isEmpty()!!) {
                val outputData = Data.Builder()
                    .putString("response", "No records")
                    .build()

                Result.success(outputData)
            }
            else {
                val requestArray = splitIntoBatches(recordsList)
                val requestList = LinkedList(requestArray)
                // postData empties the list it is given, so it receives a fresh copy.
                val results = postData(LinkedList(requestList))
                val outputData = Data.Builder()
                    .putString("response", results.second)
                    .build()

                // Unlike the results upload, there is no retry here. Any failed batch fails the
                // whole work.
                when {
                    results.first -> Result.success(outputData)
                    else -> Result.failure(outputData)
                }
            }
        }
        catch (e: Exception) {

            val data = Data.Builder()
                .putString("response", e.localizedMessage)
                .build()
            Result.failure(data) }
    }
}
