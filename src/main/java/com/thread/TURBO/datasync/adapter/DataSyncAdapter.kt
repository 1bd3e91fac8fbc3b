/*
 * Wraps DataSyncWorkManager and WorkManager so callers can enqueue sync work, cancel it by fixed
 * unique names, and watch a full sync through LiveData. sendPendingData enqueues through
 * getUniqueWorkName, observes the work infos under the returned name, and calls SyncCallback once:
 * with failure as soon as any item fails or is cancelled, or with success when every item has
 * succeeded.
 */
package com.thread.TURBO.datasync.adapter

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.session.ResourceUtils
import com.thread.TURBO.R
import com.thread.TURBO.datasync.DataSyncWorkManager
import java.util.UUID

class DataSyncAdapter(context: Context) {

    private val dataSyncWorkManager = DataSyncWorkManager.getInstance(context)
    private val workManager = WorkManager.getInstance(context)

    /**
     * Delegates to enqueueSyncAll, so each call goes through the enqueue path again; the returned
     * string is used as the unique work name to observe.
     */
    fun getUniqueWorkName(): String {
        return dataSyncWorkManager.enqueueSyncAll()
    }

    fun getLastWorkIdentity(): Pair<UUID, String> {
        return dataSyncWorkManager.enqueueSchedulesSync()
    }

    fun getWorkIdentity(): Pair<UUID, String> {
        return dataSyncWorkManager.enqueueAdherenceSync()
    }

    /**
     * Cancels the sync work enqueued under the unique names above, pending or running.
     */
    fun cancelSync() {
        workManager.cancelUniqueWork("sync_all")
        workManager.cancelUniqueWork("tag_schedules_sync")
        workManager.cancelUniqueWork("tag_adherence_sync")
    }

    fun sendPendingData(owner: LifecycleOwner, callback: SyncCallback?) {
        val uniqueWorkName = getUniqueWorkName()
        val listData = workManager.getWorkInfosForUniqueWorkLiveData(uniqueWorkName)

        // Runs on each LiveData emission, and one pass both counts successes and stops at the
        // first FAILED or CANCELLED item. Example: three items, two SUCCEEDED and one RUNNING,
        // give no callback and wait for the next emission.
        listData.observe(owner) {  workInfos ->
            var successCount = 0
            workInfos.forEach { info ->
                if (info.state.isFinished) {
                    if (info.state == WorkInfo.State.SUCCEEDED) {
                        successCount++
                    }
                    if (info.state == WorkInfo.State.FAILED || info.state == WorkInfo.State.CANCELLED) {
                        listData.removeObservers(owner)
                        callback?.onComplete(false,
                            ResourceUtils.getFormattedString(R.string.data_sync_fail))
                        return@observe
                    }
                }
            }

            // An empty work list means the work is not persisted yet, so it is not reported.
            if(workInfos.isNotEmpty() && successCount == workInfos.size) {
                listData.removeObservers(owner)

                // All scheduled work finished successfully; the observer is removed
                // so the callback is called only once
                callback?.onComplete(true,
                    ResourceUtils.getFormattedString(R.string.data_sync_success))
            }
        }
    }

    interface SyncCallback {
        fun onComplete(success: Boolean, message: String)
    }


}
