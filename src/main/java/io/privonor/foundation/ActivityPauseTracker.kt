package io.privonor.foundation

import android.app.Activity
import io.privonor.utils.ActivityLifecycleCallbacksListener
import io.privonor.utils.Time
import java.util.concurrent.TimeUnit

/**
 * Tracks pausing, resuming and destruction of a target Activity to manage a pending fallback.
 *
 * Purpose:
 * - Tracks when the target Activity is paused and clears the pending fallback
 * - Tracks when the target Activity is resumed and schedules the fallback after [timeout]
 * - Runs the fallback right away when the target Activity is destroyed
 *   (unless it is only being recreated for a configuration change)
 */
internal class ActivityPauseTracker(
    private val state: PauseState,
    private val timeout: Time,
    private val fallbackCallback: CancellationSignalCanceler,
) : ActivityLifecycleCallbacksListener {

    override fun onActivityDestroyed(activity: Activity) {
        // Activities are matched by identity hash, not equals, so only the exact instance recorded
        // in state triggers anything.
        val activityId = System.identityHashCode(activity)
        // A destroy caused by a configuration change is ignored because the activity is recreated.
        // A real destroy runs the fallback at once instead of waiting for the timeout.
        if (activityId == state.activityHash && !state.stopped.get() &&
            !activity.isChangingConfigurations
        ) {
            state.executor.execute {
                this.cancelFallback(state, fallbackCallback)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val activityId = System.identityHashCode(activity)
        // Pausing removes the queued timeout, so time spent in the background never counts toward
        // it. The next resume starts a fresh full timeout.
        if (activityId == state.activityHash) {
            state.executor.execute {
                this.clearPendingRunnable(state)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (state.stopped.get()) {
            return
        }

        val activityId = System.identityHashCode(activity)
        if (activityId == state.activityHash) {
            val runnable = object : Runnable {
                override fun run() {
                    if (state.pendingRunnable === this) runFallbackUnlessResumed(state, fallbackCallback)
                }
            }
            // The runnable is kept so a later pause can disarm it: it runs the fallback only while
            // it is still the pending one.
            state.executor.execute { this.setPendingRunnable(state, runnable) }
            state.executor.schedule(runnable, timeout.toMillis(), TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Executes the fallback callback unless the pause state has been stopped.
     *
     * This method runs when the scheduled timeout fires, and only invokes
     * the callback if not already stopped to prevent duplicate execution.
     *
     * Thread Safety: Should be called from the owner executor thread.
     *
     * @param state The pause state containing the stopped flag
     * @param fallbackCallback Callback to execute if not already stopped
     */
    private fun runFallbackUnlessResumed(
        state: PauseState,
        fallbackCallback: CancellationSignalCanceler,
    ) {
        // stopped may have been set after scheduling; checking again here keeps the fallback from
        // running twice.
        if (state.stopped.get()) return
        this.cancelFallback(state, fallbackCallback)
    }

    /**
     * Cancels the timeout of the pause state and executes the fallback callback.
     *
     * Thread Safety: Should be called from the owner executor thread.
     *
     * @param state The pause state whose timeout is cancelled
     * @param fallbackCallback The callback to execute afterwards
     */
    private fun cancelFallback(
        state: PauseState,
        fallbackCallback: CancellationSignalCanceler,
    ) {
        // The destroy and timeout paths share this method, so both cancel the timeout before
        // invoking the fallback.
        state.cancelTimeout()
        fallbackCallback()
    }


    /**
     * Clears the pending fallback runnable from the pause state.
     *
     * This method clears the scheduled timeout callback from the state
     * object, which disarms it. Called when the Activity
     * is paused to defer timeout until the Activity returns to foreground.
     *
     * Thread Safety: Should be called from the owner executor thread.
     *
     * @param state The pause state containing the pending runnable
     */
    private fun clearPendingRunnable(
        state: PauseState,
    ) {
        state.pendingRunnable?.let {
            state.executor.remove(it)
        }
        state.pendingRunnable = null
    }

    /**
     * Sets the pending fallback runnable in the pause state.
     *
     * This method stores the Runnable that will execute the fallback
     * callback after the timeout expires. The runnable is stored so it
     * can be removed from the executor when the Activity is paused.
     *
     * Thread Safety: Should be called from the owner executor thread.
     *
     * @param state The pause state to update
     * @param runnable The Runnable to execute after timeout
     */
    private fun setPendingRunnable(
        state: PauseState,
        runnable: Runnable,
    ) {
        state.pendingRunnable = runnable
    }
}
