/*
 * Runs RetryableTasks in the background behind AsyncFutures. submitOnce lets a caller return an
 * existing future instead of starting new work. Started futures stay in a tracked set until their
 * outcome completes, so shutdown can cancel them. Each TaskFuture mirrors its BlockingFutureTask's
 * result into a deferred that callbacks and coroutine awaiters use.
 */
package io.belriza

import io.belriza.identity.BlockingFutureTask
import io.belriza.identity.FailedAsyncFuture
import io.belriza.identity.RetryableTask
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/** Runs the SDK's tasks off the main thread, each behind an [AsyncFuture]. */
class TaskExecutor {
    private val running = HashSet<TaskFuture>()

    @Volatile
    private var isShutdown = false

    fun submit(task: RetryableTask): AsyncFuture = submitOnce(task) { null }

    /** Runs the task unless [claim] hands back another future already doing the same work. */
    internal fun submitOnce(task: RetryableTask, claim: (AsyncFuture) -> AsyncFuture?): AsyncFuture {
        // After shutdown, a failed future is returned without running anything.
        if (isShutdown) return FailedAsyncFuture(IllegalStateException("TaskExecutor is shut down"))
        val future = TaskFuture(task)
        // claim receives the new, unstarted future. A non-null answer is returned instead, and the
        // new future is never tracked or started.
        claim(future)?.let { return it }
        synchronized(running) { running.add(future) }
        // whenDone is registered before start, so a task that finishes at once is still removed
        // from the set.
        future.whenDone { synchronized(running) { running.remove(future) } }
        future.start()
        return future
    }

    /** Cancels what is still running without interrupting the shared pool's threads; later tasks fail at once. */
    fun shutdown() {
        isShutdown = true
        // The set is copied under the lock before cancelling, because cancelling completes the
        // outcome and runs whenDone, which removes from the same set.
        synchronized(running) { running.toList() }.forEach { it.cancel(false) }
    }
}

/**
 * SupervisorJob keeps one failing callback from cancelling the other callbacks in this scope.
 */
private val callbackScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** A [BlockingFutureTask] whose outcome is also kept for awaiting and callbacks. */
private class TaskFuture(task: RetryableTask) : AsyncFuture {
    private val outcome = CompletableDeferred<Any?>()

    /** The callbacks started when the outcome came; an awaiter resumes after them (a registry drops the future in one). */
    private val callbacks = ConcurrentLinkedQueue<Job>()

    // Both success and failure are copied into outcome, and the exception is rethrown so the
    // BlockingFutureTask also ends in failure.
    private val futureTask = BlockingFutureTask(object : RetryableTask {
        override suspend fun execute(): Any? {
            try {
                return task.execute().also { outcome.complete(it) }
            } catch (e: Throwable) {
                outcome.completeExceptionally(e)
                throw e
            }
        }
    })

    fun start() = futureTask.runInBackground()

    fun whenDone(action: () -> Unit) {
        outcome.invokeOnCompletion { action() }
    }

    // After the outcome arrives, await also joins the callbacks already started, even when the
    // outcome is a failure.
    override suspend fun await(): Any? = try {
        outcome.await()
    } finally {
        callbacks.forEach { it.join() }
    }

    // This does not join callbacks. A null result cannot be told apart from a timeout here.
    override suspend fun awaitOrNull(timeout: Long, unit: TimeUnit): Any? =
        withTimeoutOrNull(unit.toMillis(timeout)) { outcome.await() }

    override fun registerCallback(callback: Callback) {
        // A callback registered after completion runs immediately, because invokeOnCompletion
        // fires at once on a completed deferred.
        outcome.invokeOnCompletion { failure ->
            callbacks.add(callbackScope.launch {
                if (failure == null) callback.resolve(outcome.getCompleted()) else callback.reject(failure)
            })
        }
    }

    override fun get(): Any? = futureTask.get()

    override fun get(timeout: Long, unit: TimeUnit): Any? = futureTask.get(timeout, unit)

    override fun isDone(): Boolean = futureTask.isDone

    override fun isCancelled(): Boolean = futureTask.isCancelled

    // outcome is cancelled as well, so coroutine awaiters end even if the task never started.
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        val cancelled = futureTask.cancel(mayInterruptIfRunning)
        outcome.cancel()
        return cancelled
    }
}
