package org.talberia.backbone.storage.database

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.result.TaskResult

/**
 * Local store of finished tasks and their step results.
 */
interface AppDatabase {

    suspend fun loadStepResults(stepIdentifier: String): List<StepResult<*>>

    suspend fun loadTaskResults(stepIdentifier: String): List<TaskResult>

    fun saveTaskResult(taskResult: TaskResult?)

    /**
     * Removes every stored task and step result.
     */
    fun clear()

    fun setEncryptionKey(key: String)
}
