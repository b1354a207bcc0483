/*
 * A scheduled thread pool that sends each failed task's error to one errorHandler, whether the
 * task threw directly or its Future captured the exception. afterExecute runs on the worker thread
 * after every task and extracts the error. schedule(Time, Thunk) wraps a thunk as a Runnable with
 * a millisecond delay. close hands shutdown to ExecutorShutdown.
 */
package io.privonor.executor

import io.privonor.utils.Time
import unnamed.ExecutorShutdown
import unnamed.Thunk
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class BaseExecutor(
    poolSize: Int,
    internal val errorHandler: (throwable: Throwable) -> Unit
) : ScheduledThreadPoolExecutor(poolSize),
    AutoCloseable {

    final override fun afterExecute(r: Runnable, t: Throwable?) {
        super.afterExecute(r, t)
        var error = t
        // Submitted and scheduled tasks are wrapped in futures that capture their exceptions, so t
        // arrives null. The outcome is read back with get, and the isDone check keeps that call
        // from blocking.
        if (error == null && r is Future<*>) {
            try {
                if (r.isDone) r.get()
            } catch (ce: CancellationException) {
                error = ce
            } catch (ee: ExecutionException) {
                error = ee.cause
            } catch (ie: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        if (error != null) {
            try {
                errorHandler(error)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    open fun schedule(delay: Time, task: Thunk) {
        schedule(Runnable { runTask(task) }, delay.toMillis(), TimeUnit.MILLISECONDS)
    }

    override fun close() {
        ExecutorShutdown.shutdown(this)
    }

    companion object {
        private fun runTask(task: Thunk) {
            task()
        }
    }

}
