/*
 * Timeout side of the race with ResponseCallback. If no response has claimed the shared flag, it
 * stores a SocketTimeoutException as the result and releases the latch.
 */
package io.privonor.johttp

import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import unnamed.Thunk

internal class ResponseInterceptorTimeout(
    private val completed: AtomicBoolean,
    private val result: AtomicReference<Any?>,
    private val step: AsyncResponseInterceptorStep,
    private val latch: CountDownLatch
) : Thunk {

    override fun invoke() {
        // Once the flag is already true the response has won, and the stored response is left
        // untouched.
        if (completed.compareAndSet(false, true)) {
            // The result slot holds either a RawResponse or this exception. For a step timeout of
            // 3 seconds the message reads "after 3000ms".
            result.set(
                SocketTimeoutException(
                    "Async response interceptor timed out after ${step.timeout.toMillis()}ms"
                )
            )

            latch.countDown()
        }
    }
}
