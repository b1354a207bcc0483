/*
 * Failure callback for an async request interceptor. It competes with RequestCallback and
 * RequestInterceptorTimeout for the shared flag, and the winner's value becomes the result that
 * the latch's waiter reads.
 */
package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class RequestFailureCallback(
    private val completed: AtomicBoolean,
    private val result: AtomicReference<Any?>,
    private val client: JoHttp,
    private val timeoutTask: RequestInterceptorTimeout,
    private val latch: CountDownLatch
) : (Exception) -> Unit {

    override fun invoke(failure: Exception) {
        // Only the first of this failure or the timeout to set the flag stores its result; later
        // calls do nothing.
        if (completed.compareAndSet(false, true)) {
            result.set(failure)

            client.executor.cpu.remove(Runnable { timeoutTask() })

            // Released after the set, so the waiter never reads an unset result.
            latch.countDown()
        }
    }
}
