package com.thread.TURBO.datasync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.thread.TURBO.datasync.worker.AdherenceUploadWorker
import com.thread.TURBO.datasync.worker.ResultsUploadWorker
import com.thread.TURBO.datasync.worker.SchedulesUploadWorker
import java.util.UUID
import util.SingletonHolder

/**
 * There is one instance per process through SingletonHolder. Every request waits for a connected
 * network.
 */
class DataSyncWorkManager private constructor(context: Context) {

    private var workManager: WorkManager
    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    companion object: SingletonHolder<DataSyncWorkManager, Context>(::DataSyncWorkManager)

    init {
        workManager = WorkManager.getInstance(context)
    }

    fun enqueueAdherenceSync(): Pair<UUID, String> {
        val workRequest = OneTimeWorkRequestBuilder<AdherenceUploadWorker>()
            .addTag("tag_adherence_sync")
            .setConstraints(constraints)
            .build()
        // With KEEP, this request is dropped while work with the same name is pending or running.
        // The returned id may then belong to work that never runs.
        workManager.enqueueUniqueWork("tag_adherence_sync", ExistingWorkPolicy.KEEP, workRequest)
        return Pair(workRequest.id, "tag_adherence_sync")
    }

    fun enqueueSchedulesSync(): Pair<UUID, String> {
        val workRequest = OneTimeWorkRequestBuilder<SchedulesUploadWorker>()
            .addTag("tag_schedules_sync")
            .setConstraints(constraints)
            .build()
        workManager.enqueueUniqueWork("tag_schedules_sync", ExistingWorkPolicy.KEEP, workRequest)
        return Pair(workRequest.id, "tag_schedules_sync")
    }

    fun enqueueSyncAll(): String {
        val sync1 = OneTimeWorkRequestBuilder<SchedulesUploadWorker>()
            .setConstraints(constraints)
            .build()
        val sync2 = OneTimeWorkRequestBuilder<ResultsUploadWorker>()
            .setConstraints(constraints)
            .build()

        val tag = "sync_all"
        // Both uploads are enqueued under one unique name with no order set between them. KEEP
        // skips the pair while earlier sync_all work is unfinished.
        workManager.enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, listOf(sync1, sync2))
        return tag
    }
}
