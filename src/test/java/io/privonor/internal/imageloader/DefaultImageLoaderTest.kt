/*
 * Checks DefaultImageLoader against a loopback HTTP server that counts hits. A load decodes the
 * PNG, scales it to the requested size and keeps it in the shared memory cache, so a repeated load
 * makes no request. load turns the loader's success and error callbacks into one blocking result
 * that waits up to 5 seconds.
 */
package io.privonor.internal.imageloader

import android.graphics.Bitmap
import com.sun.net.httpserver.HttpServer
import io.privonor.executor.JoExecutorScope
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MalformedURLException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultImageLoaderTest {
    private val loader = DefaultImageLoader(JoExecutorScope.create("img") { _, _, e -> e.printStackTrace() })

    private fun load(url: String, width: Int?, height: Int?): Any {
        val result = LinkedBlockingQueue<Any>()
        loader.loadImage(url, width, height, { result.put(it) }, { result.put(it) })
        return result.poll(5, TimeUnit.SECONDS)!!
    }

    @Test
    fun servedImageIsDecodedScaledAndCachedSoASecondLoadStaysLocal() {
        val png = File("src/main/res/drawable/notification_coin_icon.png").readBytes()
        val hits = AtomicInteger()
        // Port 0 picks a free port, and the handler counts every request, so cache hits can be
        // told apart from downloads.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            hits.incrementAndGet()
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/coin.png"
            val scaled = load(url, 8, 8) as Bitmap
            assertEquals(listOf(8, 8), listOf(scaled.width, scaled.height))
            // The cache key joins url, width and height, so this bitmap sits under url-8-8.
            assertSame(scaled, DefaultImageLoader.memoryCache.get("$url-8-8"))
            assertSame(scaled, load(url, 8, 8))
            assertEquals(1, hits.get())
            // Width alone gives a different key and a second download, and the result comes back
            // 32 wide, not scaled to 8.
            assertEquals(32, (load(url, 8, null) as Bitmap).width)
            assertEquals(2, hits.get())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun badUrlReachesOnError() {
        // The string has no known protocol, so building the URL fails and that exception itself
        // reaches onError.
        assertTrue(load("nope:/coin.png", null, null) is MalformedURLException)
    }
}
