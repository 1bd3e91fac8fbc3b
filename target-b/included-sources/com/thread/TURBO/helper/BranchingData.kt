package com.thread.TURBO.helper

import com.thread.TURBO.model.TaskModel
import java.io.Serializable

/**
 * Java serialization also writes every rule, so each rule must be serializable.
 */
data class BranchingData(
    val advanceBranching: Boolean,
    val branchingRules: List<TaskModel.RecursiveRules>
) : Serializable {

    /**
     * Returns the held list itself, not a copy.
     */
    fun getBranchingRulesList() = branchingRules

}
