/*
 * Reroutes JoExecutor's execute and delayed schedule onto the Android main looper through a
 * Handler, so these tasks run on the main thread instead of the pool's worker threads.
 */
package io.privonor.executor

import android.os.Handler
import android.os.Looper
import io.privonor.utils.Time
import unnamed.Thunk

internal class MainThreadExecutor(
    onError: (
        type: JoExecutor.Type,
        threadName: String,
        error: Throwable
    ) -> Unit
) : JoExecutor(UiType, onError = onError) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Posted tasks never pass through afterExecute, so exceptions are caught here and sent to
     * errorHandler instead of propagating into the main looper.
     */
    override fun execute(command: Runnable) {
        handler.post { runCommandSafely(command, this) }
    }

    override fun schedule(delay: Time, task: Thunk) {
        handler.postDelayed({ runTaskSafely(task, this) }, delay.toMillis())
    }

    companion object {
        private fun runCommandSafely(command: Runnable, executor: MainThreadExecutor) {
            try {
                command.run()
            } catch (th: Throwable) {
                executor.errorHandler(th)
            }
        }

        private fun runTaskSafely(task: Thunk, executor: MainThreadExecutor) {
            try {
                task()
            } catch (th: Throwable) {
                executor.errorHandler(th)
            }
        }
    }
}
