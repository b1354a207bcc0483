/*
 * An AsyncFuture that is already done with a failure. The suspending waits rethrow the stored
 * exception, blocking get wraps it in ExecutionException as a Future does, and a registered
 * callback is rejected at once.
 */
package io.belriza.identity

import io.belriza.AsyncFuture
import io.belriza.Callback
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/** Done with a failure: the mirror of [ResolvedAsyncFuture]. */
class FailedAsyncFuture(private val exception: Throwable) : AsyncFuture {
    override suspend fun await(): Any? = throw exception

    override suspend fun awaitOrNull(timeout: Long, unit: TimeUnit): Any? = throw exception

    override fun registerCallback(callback: Callback) = callback.reject(exception)

    override fun get(): Any? = throw ExecutionException(exception)

    /**
     * Nothing is pending, so the timeout is ignored and the call never blocks.
     */
    override fun get(timeout: Long, unit: TimeUnit): Any? = get()

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false

    override fun isCancelled(): Boolean = false

    override fun isDone(): Boolean = true
}
