/*
 * Adapts a suspending RetryableTask to a Java FutureTask. Running the future blocks one thread
 * until execute finishes, and get then returns the task's result or throws its exception.
 */
package io.belriza.identity

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BlockingFutureTask(task: RetryableTask) : FutureTask<Any?>(Callable {
    runBlocking {
        task.execute()
    }
}) {
    override fun get(): Any? {
        // Both get overloads reject the main thread because they block until the task completes.
        checkNotMainThread()
        return super.get()
    }

    private fun checkNotMainThread() {
        if (ThreadUtils.isMainThread()) {
            throw IllegalArgumentException("Must not be called on the main application thread")
        }
    }

    fun runInBackground() {
        // Launches on a fresh IO scope and does not wait, so callers see the outcome only through
        // get.
        CoroutineScope(Dispatchers.IO).launch { this@BlockingFutureTask.run() }
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        checkNotMainThread()
        return super.get(timeout, unit)
    }
}
