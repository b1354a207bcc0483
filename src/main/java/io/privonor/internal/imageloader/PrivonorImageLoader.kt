package io.privonor.internal.imageloader

import android.graphics.Bitmap

/** Loads an image off the main thread; the callbacks run on worker threads. */
interface PrivonorImageLoader {
    fun loadImage(url: String, width: Int?, height: Int?, onSuccess: (Bitmap) -> Unit, onError: (Exception) -> Unit)
}
