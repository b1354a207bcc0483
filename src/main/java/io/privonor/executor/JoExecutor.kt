/*
 * A BaseExecutor tagged with a Type whose error handler prints the stack trace when debug is set,
 * then forwards the type, thread name and error to onError. invoke goes through execute and
 * invoke(delay) goes through schedule, so subclasses that override those two also reroute both.
 */
package io.privonor.executor

import io.privonor.utils.Time
import io.privonor.utils.debug
import unnamed.Thunk

open class JoExecutor(
    val type: Type,
    poolSize: Int = 1,
    onError: ((type: Type, threadName: String, error: Throwable) -> Unit)
) : BaseExecutor(
    poolSize,
    {

        if (debug) {
            it.printStackTrace()
        }
        /**
         * This runs inside afterExecute on the worker thread that ran the failed task, so the
         * thread name reported is that worker's.
         */
        onError.invoke(type, Thread.currentThread().name, it)

    }
) {

    fun invoke(task: Thunk) {
        execute { runTask(task) }
    }

    fun invoke(delay: Time, task: Thunk) {
        schedule(delay, task)
    }

    sealed class Type

    companion object {


        fun create(
            poolSize: Int,
            typeName: String,
            onError: (type: Type, threadName: String, error: Throwable) -> Unit
        ): JoExecutor {
            return JoExecutor(NamedType(typeName), poolSize, onError).apply {
                setThreadFactory(ThreadFactories.named(typeName))
            }
        }

        private fun runTask(task: Thunk) {
            task()
        }
    }
}
