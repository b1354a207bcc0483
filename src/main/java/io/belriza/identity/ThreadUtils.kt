/*
 * True when the calling thread's looper is the main looper.
 */
package io.belriza.identity

import android.os.Looper

object ThreadUtils {
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
