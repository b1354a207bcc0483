/*
 * Wraps a value that is already known as an AsyncFuture that is complete from construction. Every
 * accessor returns the value at once without suspending or blocking, and cancel never succeeds.
 */
package io.belriza.identity

import io.belriza.AsyncFuture
import io.belriza.Callback

import java.util.concurrent.TimeUnit

class ResolvedAsyncFuture(private val value: Any?) : AsyncFuture {
    override suspend fun await(): Any? {
        return value
    }

    override suspend fun awaitOrNull(timeout: Long, unit: TimeUnit): Any? {
        return value
    }

    override fun get(): Any? {
        return value
    }

    override fun registerCallback(callback: Callback) {
        // The callback runs synchronously on the thread that registers it.
        callback.resolve(value)
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        return value
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return false
    }

    override fun isCancelled(): Boolean {
        return false
    }

    override fun isDone(): Boolean {
        return true
    }
}
