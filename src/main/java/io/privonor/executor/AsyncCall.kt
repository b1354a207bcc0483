package io.privonor.executor

import io.privonor.utils.Time
import unnamed.Thunk
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A generic, callback-based async call with explicit thread identity, timeout, and cancellation.
 *
 * ### Golden rules
 * - `register` executes on [runExecutor] (default: [JoExecutorScope.io]).
 * - Success/failure/timeout callbacks fire on [callbackExecutor] (default: [JoExecutorScope.cpu]).
 * - Use [dispatchOn] / [runOn] to override the respective executors.
 * - Timeout and late completions are handled idempotently via a single-winner [AtomicBoolean].
 *
 * Usage example:
 * ```
 * AsyncCall<String>(scope, timeout)
 *     .dispatchOn(scope.ui)
 *     .onFailure { e -> logger.e(TAG, "fetch failed", e) }
 *     .onTimeout { logger.w(TAG, "fetch timed out") }
 *     .onSuccess { result -> handle(result) }
 *     .register { onSuccess, onFailure -> loadBody(onSuccess, onFailure) }
 * ```
 *
 * @param scope   Threading scope — provides cpu/io/ui executors and the shared scheduler.
 * @param timeout If the call has not completed within this duration, [onTimeoutCallback] fires.
 */
class AsyncCall<R> internal constructor(
    private val scope: JoExecutorScope,
    private val timeout: Time
) {

    private var runExecutor: JoExecutor = scope.io
    private var callbackExecutor: JoExecutor = scope.cpu

    private var onSuccessCallback: ((R) -> Unit)? = null
    private var onFailureCallback: ((Exception) -> Unit)? = null
    private var onTimeoutCallback: Thunk? = null

    /** Run [register] on [executor] (default: [JoExecutorScope.io]). */
    fun runOn(executor: JoExecutor): AsyncCall<R> = apply { runExecutor = executor }

    /** Dispatch success/failure/timeout callbacks on [executor] (default: [JoExecutorScope.cpu]). */
    fun dispatchOn(executor: JoExecutor): AsyncCall<R> = apply { callbackExecutor = executor }

    /**
     * Optional callback invoked when the call does not complete within [timeout].
     *
     * Fires **instead of** [onFailure] when set. When unset, a [TimeoutException]
     * is passed to [onFailure].
     *
     * First-winner semantics apply: if the call succeeds/fails first and later times out,
     * [onTimeout] will not fire.
     */
    fun onTimeout(cb: Thunk): AsyncCall<R> = apply { onTimeoutCallback = cb }

    fun onFailure(cb: (Exception) -> Unit): AsyncCall<R> = apply { onFailureCallback = cb }

    fun onSuccess(cb: (R) -> Unit): AsyncCall<R> = apply { onSuccessCallback = cb }

    /**
     * Starts the operation and returns a [Cancellable] handle.
     *
     * Calling [Cancellable.cancel]:
     * - cancels the timeout task.
     * - suppresses any pending [onSuccess], [onFailure], or [onTimeout] callback dispatch.
     */
    fun register(register: (onSuccess: (R) -> Unit, onFailure: (Exception) -> Unit) -> Unit): Cancellable {
        // Single-winner flag shared by success, failure, timeout and cancel; whichever flips it
        // first is the only outcome that takes effect.
        val done = AtomicBoolean(false)
        // The timeout is armed before the work is dispatched, so the time spent queued on
        // runExecutor counts toward the timeout. The scheduled task itself is what remove takes
        // out of the queue.
        val timeoutRunnable = scope.cpu.schedule({ fireTimeout(done, this@AsyncCall) }, timeout.toMillis(), TimeUnit.MILLISECONDS) as Runnable

        // A second call, or a call after timeout or cancel, fails the compareAndSet and is
        // dropped.
        val wrappedSuccess: (R) -> Unit = { value ->
            if (done.compareAndSet(false, true)) {
                scope.cpu.remove(timeoutRunnable)
                // The callback field is read when the dispatched task runs, not when register was
                // called.
                callbackExecutor.invoke { onSuccessCallback?.invoke(value) }
            }
        }
        val wrappedFailure: (Exception) -> Unit = { e ->
            if (done.compareAndSet(false, true)) {
                scope.cpu.remove(timeoutRunnable)
                callbackExecutor.invoke { onFailureCallback?.invoke(e) }
            }
        }

        // A synchronous throw from register is routed to failure. If register already reported
        // success before throwing, the flag is set and the throw is ignored.
        runExecutor.invoke {
            try {
                register(wrappedSuccess, wrappedFailure)
            } catch (e: Exception) {
                wrappedFailure(e)
            }
        }

        // Cancel takes effect only if nothing has won yet. A callback already handed to
        // callbackExecutor still runs.
        return object : Cancellable {
            override fun cancel(mayInterruptIfRunning: Boolean) {
                if (done.compareAndSet(false, true)) {
                    scope.cpu.remove(timeoutRunnable)
                }
            }
        }
    }

    companion object {
        private fun fireTimeout(done: AtomicBoolean, call: AsyncCall<*>) {
            // Losing the race to a completion or cancel means the call already settled, so the
            // timeout does nothing.
            if (!done.compareAndSet(false, true)) return
            call.callbackExecutor.invoke {
                // onTimeout replaces onFailure. With neither set, a timeout is silent. With a 5 s
                // timeout the failure message reads "Timed out after 5000ms".
                if (call.onTimeoutCallback != null) {
                    call.onTimeoutCallback?.invoke()
                } else {
                    call.onFailureCallback?.invoke(TimeoutException("Timed out after ${call.timeout.toMillis()}ms"))
                }
            }
        }
    }
}
