/*
 * Decorates an AsyncFuture so every value returned by await, awaitOrNull or either get overload
 * passes through the ResultTransformer, while the done, cancelled and cancel calls go straight to
 * the wrapped future.
 */
package io.belriza

import java.util.concurrent.TimeUnit

class AsyncFutureWrapper(private val future: AsyncFuture, private val transformer: ResultTransformer) :
    AsyncFuture {
    override suspend fun await(): Any {
        return transformer.transform(future.await())
    }

    override suspend fun awaitOrNull(timeout: Long, unit: TimeUnit): Any? {
        // A null result from the wrapped future is returned as is, without calling the
        // transformer.
        return future.awaitOrNull(timeout, unit)?.let { transformer.transform(it) }
    }

    override fun registerCallback(callback: Callback) {
        future.registerCallback(CallbackWrapper(callback, this))
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        return transformer.transform(future.get(timeout, unit))
    }

    override fun isDone(): Boolean {
        return future.isDone
    }

    override fun isCancelled(): Boolean {
        return future.isCancelled
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return future.cancel(mayInterruptIfRunning)
    }

    override fun get(): Any {
        return transformer.transform(future.get())
    }
}
