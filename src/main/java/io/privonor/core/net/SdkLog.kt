package io.privonor.core.net

import android.util.Log

/** The SDK's plain Logcat lines. Levels are "v", "d", "i", "w" and "e". */
object SdkLog {
    fun error(message: String) {
        Log.e("Playtime", message)
    }

    fun log(tag: String, message: String) {
        log("w", tag, message, null)
    }

    fun log(level: String, tag: String, message: String, t: Throwable?) {
        when (level) {
            "v" -> Log.v(tag, message, t)
            "d" -> Log.d(tag, message, t)
            "i" -> Log.i(tag, message, t)
            "w" -> Log.w(tag, message, t)
            else -> Log.e(tag, message, t)
        }
    }
}
