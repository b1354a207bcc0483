/*
 * Process-wide holder for the application context, reached through getInstance; getContext returns
 * null until setContext has run.
 */
package unnamed

import android.content.Context

/** Holds the application context for pieces that are handed none; the host sets it once at start. */
class AppContextHolder private constructor() {
    @Volatile
    private var appContext: Context? = null

    fun getContext(): Context? = appContext

    fun setContext(context: Context) {
        // Keeps the application context rather than the one passed, so an activity handed in here
        // is not kept alive.
        appContext = context.applicationContext
    }

    companion object {
        private val instance = AppContextHolder()

        @JvmStatic
        fun getInstance(): AppContextHolder = instance
    }
}
