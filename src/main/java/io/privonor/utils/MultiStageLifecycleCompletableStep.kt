/*
 * Tracks each constant of an enum as its own LifecycleCompletableStep, plus an overall step.
 * Completing a stage completes its step. Once every stage has a result, the overall step completes
 * with the first Failure in enum declaration order, or with Success if none failed. wait listens
 * to one stage, or to the overall outcome when the stage is null.
 */
package io.privonor.utils

import io.privonor.utils.TaskCompletionResult.Failure
import io.privonor.utils.TaskCompletionResult.Success
import kotlin.reflect.KClass

class MultiStageLifecycleCompletableStep<T: Enum<T>>(clazz: KClass<T>) {
    private val stepsByStage: LinkedHashMap<T, LifecycleCompletableStep>
    private val overallStep = LifecycleCompletableStep()

    init {
        stepsByStage = linkedMapOf<T, LifecycleCompletableStep>().apply {
            // enumConstants is null for a non-enum class. An empty enum is rejected as well, since
            // no stage could ever be completed.
            clazz.java.enumConstants.let {
                if (!it.isNullOrEmpty()) {
                    it
                } else {
                    throw IllegalArgumentException("Enum has no constants: ${clazz.qualifiedName}")
                }
            }.forEach {
                put(it, LifecycleCompletableStep())
            }
        }
    }

    fun complete(stage: T, result: TaskCompletionResult) {
        stepsByStage[stage]?.complete(result)
        // Example with stages A and B: B fails first, then A succeeds, so the overall step gets
        // B's Failure. After resetStage alone, the overall step keeps its earlier result, so
        // completing that stage again does not change the overall result.
        if (isAllCompleted() && !overallStep.isCompleted()) {
            overallStep.complete(
                stepsByStage.values.asSequence()
                    .mapNotNull { it.result as? Failure }
                    .firstOrNull()
                    ?: Success
            )
        }
    }

    fun isAllCompleted() = stepsByStage.values.all { it.isCompleted() }

    /**
     * Resets all stages and optionally the overall step to allow it to be completed again.
     */
    fun reset(clearStageListeners: Boolean = true, clearOverallListeners: Boolean = true) {
        stepsByStage.values.forEach {
            it.reset(clearStageListeners)
        }
        overallStep.reset(clearOverallListeners)
    }

    fun resetStage(stage: T, clear: Boolean = true) {
        stepsByStage[stage]?.reset(clear)
    }

    /**
     * Waits for a specific stage to complete or for all stages if null.
     */
    fun wait(stage: T? = null, listener: (TaskCompletionResult) -> Unit) {
        if (stage != null) {
            stepsByStage[stage]?.wait(listener)
        } else {
            overallStep.wait(listener)
        }
    }
}
