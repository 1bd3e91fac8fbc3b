package com.thread.TURBO.datasync.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.thread.TURBO.MainApp

class AdherenceUploadWorker(context: Context, params:WorkerParameters): Worker(context, params ) {

    /**
     * Always reports success. Whatever happens inside postAdherence does not affect the result.
     */
    override fun doWork(): Result {
        MainApp.storageComponents.apiClient.postAdherence(applicationContext)
        return Result.success()
    }
}
