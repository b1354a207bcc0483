/*
 * Defines the SDK's future type, its two-way callback and a value transformer. CallbackWrapper
 * adapts a future to a Callback: whatever triggers resolve, it reads the future's own outcome and
 * forwards that. The wrapped callback therefore always sees the future's result or its failure.
 */
package io.belriza

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/** A result that comes later; awaited from coroutines, read with get(), or handed to a [Callback]. */
interface AsyncFuture : Future<Any?> {
    /** The value, or the task's own exception thrown. */
    suspend fun await(): Any?

    /** Like [await], but null when the value is not there within the timeout. */
    suspend fun awaitOrNull(timeout: Long, unit: TimeUnit): Any?

    /** The callback hears exactly once, also when the future is already done. */
    fun registerCallback(callback: Callback)
}

interface Callback {
    fun resolve(response: Any?)
    fun reject(exception: Throwable)
}

/**
 * The result must be non-null; this is what lets the user id future be mapped to its String form.
 */
fun interface ResultTransformer {
    fun transform(value: Any?): Any
}

/** Resolves the callback with the wrapping future's (transformed) value. */
class CallbackWrapper(private val callback: Callback, private val future: AsyncFuture) : Callback {
    /**
     * The response argument is ignored. get() blocks until the future is done and returns at once
     * when it already is.
     */
    override fun resolve(response: Any?) {
        val value = try {
            future.get()
        } catch (e: ExecutionException) {
            // Unwraps the task's own exception, so callers see, for example, an HttpException
            // rather than an ExecutionException.
            callback.reject(e.cause ?: e)
            return
        } catch (e: Exception) {
            // Interruption or cancellation reaches the callback as thrown.
            callback.reject(e)
            return
        }
        callback.resolve(value)
    }

    override fun reject(exception: Throwable) {
        callback.reject(exception)
    }
}
