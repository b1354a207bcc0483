/*
 * Failure callback for an async response interceptor, the response-side twin of
 * RequestFailureCallback. It competes with ResponseInterceptorTimeout for the shared flag, stores
 * its Exception when it wins and releases the waiting latch.
 */
package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class ResponseFailureCallback(
    private val completed: AtomicBoolean,
    private val result: AtomicReference<Any?>,
    private val client: JoHttp,
    private val timeoutTask: ResponseInterceptorTimeout,
    private val latch: CountDownLatch
) : (Exception) -> Unit {

    override fun invoke(failure: Exception) {
        // Only the first to set the shared flag stores its failure; any later response or timeout
        // is dropped.
        if (completed.compareAndSet(false, true)) {
            result.set(failure)

            client.executor.cpu.remove(Runnable { timeoutTask() })

            // Counted down after the set, so the waiter reads this failure.
            latch.countDown()
        }
    }
}
