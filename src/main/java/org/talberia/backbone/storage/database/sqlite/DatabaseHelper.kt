/*
 * Stores task and step results in a database through two DAOs and rebuilds them on load. Saving
 * writes one task record, then one step record per non-null step result, each carrying the new
 * task row id, with the step's result map kept as Gson JSON. Loading fetches step records by step
 * id, or task records matching a task id plus each one's step records by row id, and converts them
 * back. Loads suspend on the IO dispatcher; saving and clearing launch on GlobalScope and return
 * before the database work finishes.
 */
package org.talberia.backbone.storage.database.sqlite

import android.content.Context

import com.google.gson.GsonBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.result.TaskResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.storage.database.AppDatabase
import org.talberia.backbone.storage.database.BackboneDatabase
import org.talberia.backbone.storage.database.dao.StepRecordDao
import org.talberia.backbone.storage.database.dao.TaskRecordDao
import org.talberia.backbone.storage.database.entity.StepRecord
import org.talberia.backbone.storage.database.entity.TaskRecord
import org.talberia.backbone.utils.LogExt
import org.talberia.backbone.utils.TextUtils

class DatabaseHelper(context: Context?) : AppDatabase{

    /**
     * A null context, or a null database from getAppDataBase, throws here, so a bad setup fails at
     * construction.
     */
    private val database: BackboneDatabase? = BackboneDatabase.getAppDataBase(context!!)
    private val taskRecordDao: TaskRecordDao = database!!.taskRecordDao()
    private val stepRecordDao: StepRecordDao = database!!.stepRecordDao()

    /**
     * Rebuilds a step result from its stored step id and times; the result map is parsed only when
     * the JSON text is non-empty, so the empty string saved for no results leaves the default map.
     * Parsing into a raw Map gives Gson's default types, so numbers come back as Double and dates
     * as strings.
     */
    private fun toStepResult(stepRecord: StepRecord): StepResult<*> {

        val stepResult = StepResult<Any>(Step(stepRecord.stepId))
        stepResult.startDate = stepRecord.started
        stepResult.endDate = stepRecord.completed

        if (!TextUtils.isEmpty(stepRecord.result)) {
            stepResult.results = gson.fromJson(stepRecord.result, MutableMap::class.java) as MutableMap<String, Any>
        }
        return stepResult
    }

    private fun toTaskResult(
        taskRecord: TaskRecord,
        stepRecord: List<StepRecord>
    ): TaskResult {
        val taskResult = TaskResult(taskRecord.taskId)
        taskResult.startDate = taskRecord.started
        taskResult.endDate = taskRecord.completed
        taskResult.dateTime = taskRecord.dateTime
        taskResult.localTimeZone = taskRecord.localTimeZone
        stepRecord.forEach {
            val stepResult = toStepResult(it)
            taskResult.setStepResultForStepIdentifier(stepResult.identifier, stepResult)
        }

        return taskResult
    }

    /**
     * Dates inside result maps are written with this pattern, a millisecond-precision local time
     * with an offset such as +0200, and HTML characters such as < are kept unescaped.
     */
    private val gson = GsonBuilder()
        .disableHtmlEscaping()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        .create()


    override suspend fun loadStepResults(stepIdentifier: String): List<StepResult<*>> {
        LogExt.d(this@DatabaseHelper::class.java, "loadStepResults() id: $stepIdentifier")
        return withContext(Dispatchers.IO){
            val stepRecords= stepRecordDao.getByStepId(stepIdentifier)
            val stepResults = mutableListOf<StepResult<*>>()
            stepRecords.forEach { stepResults.add(toStepResult(it)) }

            stepResults
        }
    }

    /**
     * Despite the parameter name, records are matched on taskId; all task records are read and
     * filtered in memory, then each match costs one step query.
     */
    override suspend fun loadTaskResults(stepIdentifier: String): List<TaskResult> {
        LogExt.d(this@DatabaseHelper::class.java, "loadTaskResults() id: $stepIdentifier")
        return withContext(Dispatchers.IO){
            val taskRecords = taskRecordDao.all.filter { it.taskId == stepIdentifier }
            val taskResults = mutableListOf<TaskResult>()
            taskRecords.forEach {
                val stepRecords = stepRecordDao.getByTaskRecordId(it.id)
                taskResults.add(toTaskResult(it, stepRecords))
            }
            taskResults
        }
    }

    @Suppress("SuspiciousIndentation")
    override fun saveTaskResult(taskResult: TaskResult?){
        taskResult?: return

        LogExt.d(this@DatabaseHelper::class.java, "saveTaskResult() id: ${taskResult.identifier}")

        // taskResult is read inside the coroutine, so changes made to it after this call returns
        // may end up in the saved records.
        GlobalScope.launch(Dispatchers.IO) {
            // The insert returns the new row's id, which the step records below keep as theirs.
            val taskRecordId = taskRecordDao.insert(TaskRecord(taskResult.identifier, taskResult.startDate, taskResult.endDate, taskResult.dateTime, taskResult.localTimeZone)).toInt()
            taskResult.results.values.forEach {
                // Null step results are skipped; an empty results map is stored as an empty
                // string.
                if (it != null) {
                    val stepRecord = StepRecord(
                        taskRecordId,
                        taskResult.identifier,
                        it.identifier,
                        it.startDate,
                        it.endDate,
                        if (it.results.isNotEmpty()) gson.toJson(it.results) else ""
                    )
                    stepRecordDao.insert(stepRecord)
                }
            }
        }


    }

    override fun clear() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Failures are only printed, not reported to the caller.
                database!!.clearDatabase()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun setEncryptionKey(key: String) {

    }
}
