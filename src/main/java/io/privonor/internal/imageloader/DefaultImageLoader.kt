package io.privonor.internal.imageloader

import android.graphics.Bitmap
import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.ImageLoadTask
import io.privonor.foundation.MemoryCache

internal class DefaultImageLoader(
    @JvmField internal val exec: JoExecutorScope,
) : PrivonorImageLoader {
    companion object {
        @JvmField
        val memoryCache = MemoryCache(CACHE_SIZE)

        private const val CACHE_SIZE: Int = 10 * 1024 * 1024 // 10 MiB
    }

    override fun loadImage(
        imageURL: String,
        width: Int?,
        height: Int?,
        onSuccess: (Bitmap) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        exec.io(
            ImageLoadTask(
                this,
                imageURL,
                width,
                height,
                onError,
                onSuccess,
            ),
        )
    }

    /**
     * Returns either just the image URL or the image URL with width and height appended,
     * depending on whether both width and height are set.
     **/
    fun getCacheKey(
        imageURL: String,
        width: Int?,
        height: Int?,
    ): String {
        return if (width == null || height == null) {
            imageURL
        } else {
            "$imageURL-$width-$height"
        }
    }
}
