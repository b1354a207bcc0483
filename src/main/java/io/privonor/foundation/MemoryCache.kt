package io.privonor.foundation

import android.graphics.Bitmap
import android.util.LruCache

/** Bitmaps by key, the least recently used dropped once their bytes pass [maxBytes]. */
internal class MemoryCache(maxBytes: Int) {
    private val cache = object : LruCache<String, Bitmap>(maxBytes) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    fun get(key: String): Bitmap? = cache.get(key)

    fun put(key: String, bitmap: Bitmap) {
        cache.put(key, bitmap)
    }
}
