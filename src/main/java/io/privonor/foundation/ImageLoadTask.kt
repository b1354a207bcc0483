/*
 * Loads an image and delivers it. It first checks the shared memory cache under a key built from
 * the URL and size. On a miss it downloads and decodes the URL, scales the image when both
 * dimensions are given, and caches the result. Success is posted through the loader's executor,
 * while any exception goes to onError directly.
 */
package io.privonor.foundation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.privonor.internal.imageloader.DefaultImageLoader
import java.net.URL
import unnamed.Thunk

internal class ImageLoadTask(private val loader: DefaultImageLoader, private val url: String, private val width: Int?, private val height: Int?, private val onError: (Exception) -> Unit, private val onSuccess: (Bitmap) -> Unit) : Thunk {
    override fun invoke() {
        try {
            val cacheKey = loader.getCacheKey(url, width, height)
            var bmp = DefaultImageLoader.memoryCache.get(cacheKey)
            if (bmp == null) {
                val inputStream = URL(url).openStream()
                val original = inputStream.use { BitmapFactory.decodeStream(it) }
                // Scaling happens only when both width and height are non-null; with just one of
                // them the original size is kept.
                bmp = if (width != null && height != null) {
                    // If decoding yields null, !! throws here and the catch reports it through
                    // onError.
                    val scaled = Bitmap.createScaledBitmap(original!!, width, height, true)
                    DefaultImageLoader.memoryCache.put(cacheKey, scaled)
                    scaled
                } else {
                    DefaultImageLoader.memoryCache.put(cacheKey, original)
                    original
                }
            }
            // Delivery is scheduled as a separate task, so onSuccess doesn't run inside this one.
            loader.exec.cpu(BitmapDeliveryTask(onSuccess, bmp))
        } catch (e: Exception) {
            onError(e)
        }
    }
}
