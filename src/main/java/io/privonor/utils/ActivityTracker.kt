/*
 * Runs actions against the currently resumed activity, queuing them until one resumes. A lifecycle
 * callback stores the resumed activity weakly and drains the queue. A pause of that same activity
 * clears it, so later actions wait for the next resume.
 */
package io.privonor.utils

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference

class ActivityTracker(application: Application) {
    private val pendingActions = ArrayList<(Activity) -> Unit>()
    private var activityRef: WeakReference<Activity>? = null

    init {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksListener {
            override fun onActivityResumed(activity: Activity) {
                activityRef = WeakReference(activity)
                executePendingList()
            }

            override fun onActivityPaused(activity: Activity) {
                // Only the tracked activity clears the reference, so a late pause from an older
                // activity keeps a newer one.
                if (activityRef?.get() == activity) {
                    activityRef = null
                }
            }
        })
    }

    private fun executePendingList() {
        pendingActions.forEach { runWithActivity(it) }
        pendingActions.clear()
    }

    fun runWithActivity(action: (activity: Activity) -> Unit) {
        val activity = activityRef?.get()
        if (activity != null) {
            action(activity)
        } else {
            pendingActions.add(action)
        }
    }
}
