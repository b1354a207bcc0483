/*
 * Small Android helpers: a main-thread check, dp-to-pixel scaling by the system display density (2
 * dp at density 3 gives 6 px), and random UUID strings as ids.
 */
package io.privonor.utils

import android.content.res.Resources
import android.os.Looper
import java.util.UUID

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/** dp to px with the system display density. */
fun Float.toDp(): Float = this * Resources.getSystem().displayMetrics.density

fun Int.toDp(): Float = toFloat().toDp()

object IdGenerator {
    fun generateRandomId(): String = UUID.randomUUID().toString()
}
