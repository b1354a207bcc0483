package io.privonor.internal.lifecycle

import android.app.Activity
import android.app.Application
import io.privonor.utils.ActivityLifecycleCallbacksListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners when the app comes to the foreground (the first activity started) and goes to the
 * background (the last started activity stopped). A listener hears only changes after it subscribed.
 */
class AppStateNotifier(application: Application) {
    private val listeners = CopyOnWriteArrayList<(AppState) -> Unit>()
    private var started = 0

    init {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksListener {
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) notify(AppState.FOREGROUND)
            }

            override fun onActivityStopped(activity: Activity) {
                if (started == 0) return
                if (--started == 0) notify(AppState.BACKGROUND)
            }
        })
    }

    fun onStateChange(listener: (AppState) -> Unit) {
        listeners.add(listener)
    }

    private fun notify(state: AppState) = listeners.forEach { it(state) }
}
