/*
 * Deferred task that hands one decoded bitmap to its callback when run.
 */
package io.privonor.foundation

import android.graphics.Bitmap
import unnamed.Thunk

internal class BitmapDeliveryTask(private val callback: (Bitmap) -> Unit, private val bitmap: Bitmap) : Thunk {
    override fun invoke() = callback(bitmap)
}
