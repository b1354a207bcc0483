/*
 * Timeout task for an async request interceptor, sharing its flag, result and latch with
 * RequestCallback and RequestFailureCallback. When it wins the flag, it stores a
 * SocketTimeoutException that names the step's timeout in milliseconds. When a callback wins
 * first, that callback tries to take this task off the CPU executor.
 */
package io.privonor.johttp

import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import unnamed.Thunk

internal class RequestInterceptorTimeout(
    private val completed: AtomicBoolean,
    private val result: AtomicReference<Any?>,
    private val step: AsyncRequestInterceptorStep,
    private val latch: CountDownLatch
) : Thunk {

    override fun invoke() {
        // Shares the flag with the callbacks, so a timeout after completion never overwrites an
        // already stored result.
        if (completed.compareAndSet(false, true)) {
            result.set(
                SocketTimeoutException(
                    "Async interceptor timed out after ${step.timeout.toMillis()}ms"
                )
            )

            // Counted down only after the result is set.
            latch.countDown()
        }
    }
}
