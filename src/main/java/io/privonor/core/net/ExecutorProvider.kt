/*
 * Creates the shared executor scope, named "privonor", on first use and logs each failed task with
 * its thread.
 */
package io.privonor.core.net

import io.privonor.executor.JoExecutorScope

/** The SDK's one executor scope; a task that throws is logged. */
object ExecutorProvider {
    val lazyExecutorScope: Lazy<JoExecutorScope> = lazy {
        JoExecutorScope.create("privonor") { type, threadName, error ->
            SdkLog.log("e", "Playtime", "Task failed on $type ($threadName)", error)
        }
    }
}
