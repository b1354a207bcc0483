package io.privonor.foundation

import android.graphics.Bitmap

/**
 * The already-decoded bitmap reaches the callback only when this task runs.
 */
internal class BitmapDeliveryTask(private val callback: (Bitmap) -> Unit, private val bitmap: Bitmap) : () -> Any? {
    override fun invoke() = callback(bitmap)
}
