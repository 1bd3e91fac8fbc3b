package com.thread.TURBO.helper

import com.thread.TURBO.model.TaskModel
import java.util.Arrays
import org.talberia.backbone.step.QuestionStep
import org.talberia.backbone.step.Step

/**
 * Only the rule, type and array helpers shown here; it holds no state between calls.
 */
object AdvanceBranchingHelper {

    /**
     * Function to append the steps based on branching to the step queue
     *
     * @param recursiveBranchingSteps : Step identifiers collected so far
     * @param recursiveStepRules : Branching rules to match the answers against
     * @param valueAnswerArray : Answers given for the step
     */
    fun appendBranchedSteps(
        recursiveBranchingSteps: ArrayList<String>,
        recursiveStepRules: BranchingData,
        valueAnswerArray: Array<Int>
    ): ArrayList<String> {
        val recursiveRulesList = recursiveStepRules.getBranchingRulesList()

        // The passed list is extended in place and also returned. Answers are handled in their
        // given order, and an empty answer array leaves the list unchanged.
        for (answer in valueAnswerArray) {

            // Only the first element of each rule's value is compared, and only the first matching
            // rule per answer is used. Example: answers [2, 5] with rules [2]→[a] and [5]→[b, c]
            // append a, b, c. A repeated answer appends its targets again, and a rule with an
            // empty value throws.
            for (index in recursiveRulesList.indices) {
                val key = recursiveRulesList[index].value
                val itemValue = key[0]
                if (answer == itemValue) {
                    recursiveBranchingSteps.addAll(recursiveRulesList[index].skipTo)
                    break
                }
            }

        }
        return recursiveBranchingSteps
    }

    /**
     *
     * @param currentStep : Current step in the step queue
     * @param itemIdentifier : Identifier of the step in step queue
     * @param itemTypeMap: Map of itemIdentifier to its data type
     * Function to check if the step is of Numeric Type and its data is filled
     */
    fun isNumericStepEnabled(
        currentStep: Step?,
        itemIdentifier: String?,
        itemTypeMap: Map<String, String>
    ): Boolean {
        println(TYPES.INTEGER.toString())
        if (currentStep != null && itemIdentifier != null) {
            val typeByIdentifier = itemTypeMap[itemIdentifier]
            // A missing identifier gives null, and the nullable equals then returns false, so the
            // step is not enabled. Matching ignores case.
            val isInt = typeByIdentifier.equals(TYPES.INTEGER.toString(), true)
            val isNumericStep =
                isInt || typeByIdentifier.equals(TYPES.DECIMAL.toString(), true)
            if (isNumericStep) {
                // The cast throws if a numeric step is not a QuestionStep.
                val step = currentStep as QuestionStep
                if (!step.isDataFilled) {
                    return false
                }
            }
            return (isNumericStep)
        }
        return false
    }

    /**
     *
     * @param currentStep : Current step in the step queue
     * @param itemIdentifier : Identifier of the step in step queue
     * @param itemTypeMap: Map of itemIdentifier to its data type
     * Function to check if the step is of TEXT type and its data is filled
     */
    fun isTextStepEnabled(
        currentStep: Step?,
        itemIdentifier: String?,
        itemTypeMap: Map<String, String>
    ): Boolean {
        println(TYPES.TEXT.toString())
        if (currentStep != null && itemIdentifier != null) {
            // Same rules as the numeric check: a missing identifier is false and case is ignored.
            val isTextStep =
                itemTypeMap[itemIdentifier].equals(TYPES.TEXT.toString(), true)
            if (isTextStep) {
                val step = currentStep as QuestionStep
                if (!step.isDataFilled) {
                    return false
                }
            }
            return (isTextStep)
        }
        return false
    }

    /**
     * Copies an array answer into a sorted Integer array; null when the answer is not an array.
     */
    fun toSortedIntegerArray(answer: Any): Array<Int>? {
        var integerRuleValues: Array<Int>? = null
        if (answer is Array<*>) {
            // Each element must be an Integer or copyOf throws ArrayStoreException. The answer
            // itself stays unsorted. Example: [3, 1, 2] becomes [1, 2, 3].
            integerRuleValues = Arrays.copyOf(answer, answer.size, Array<Int>::class.java)
            integerRuleValues!!.sort()
        }

        return integerRuleValues
    }


    /**
     * Constant names are compared, ignoring case, to itemTypeMap values, so renaming one changes
     * which steps match.
     */
    enum class TYPES { TEXT, DECIMAL, INTEGER }

}
