/*
 * Tests the in-app notification: the HTML-like markup parsed by SequenceParser and rendered by
 * SequenceRenderer into spans, and PrivonorNotification's slide-in, countdown and removal inside a
 * per-activity PrivonorNotificationHost. Image loads go through a loader that settles
 * synchronously, and time moves only through advance, which steps the main looper in 10 ms slices.
 * await combines advancing with short real sleeps for work done off the main thread.
 */
package io.privonor.utils.widget.notification

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import io.privonor.R
import io.privonor.executor.JoExecutorScope
import io.privonor.internal.imageloader.PrivonorImageLoader
import io.privonor.utils.widget.notification.htmlparser.PrivonorHtmlParserParams
import io.privonor.utils.widget.notification.htmlparser.SequenceParser
import io.privonor.utils.widget.notification.htmlparser.sequencerenderer.CenteredImageSpan
import io.privonor.utils.widget.notification.htmlparser.sequencerenderer.SequenceRenderer
import java.io.IOException
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class PrivonorNotificationTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val exec = JoExecutorScope.create("test") { _, _, e -> e.printStackTrace() }
    private val loader = object : PrivonorImageLoader {
        override fun loadImage(url: String, width: Int?, height: Int?, onSuccess: (Bitmap) -> Unit, onError: (Exception) -> Unit) {
            // The thread is joined, so the callback has run before loadImage returns. Only the URL
            // "ok" succeeds, with a 4×4 bitmap; any other URL fails with an IOException carrying
            // that URL.
            thread { if (url == "ok") onSuccess(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) else onError(IOException(url)) }.join()
        }
    }

    // Steps the clock: a paused Choreographer then draws, lifting layout's sync barrier.
    private fun advance(ms: Int) = repeat(ms / 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }

    /**
     * Up to 200 rounds of a 10 ms advance and a 10 ms sleep. fail() runs only if done never
     * returned true.
     */
    private fun await(done: () -> Boolean) = repeat(200) { advance(10); if (done()) return; Thread.sleep(10) }.also { fail() }

    /**
     * Each render is recorded. An image that finishes loading causes a further render, which is
     * why count can be more than 1.
     */
    private fun render(html: String, count: Int = 1): Spanned {
        val renders = mutableListOf<Spanned>()
        SequenceRenderer(SequenceParser.parseSequence(activity, PrivonorHtmlParserParams(html, Color.BLUE)), loader, exec) { renders += it }
            .renderSequence(activity)
        await { renders.size == count }
        return renders.last()
    }

    private fun <T> Spanned.spans(type: Class<T>) = getSpans(0, length, type).map { listOf(getSpanStart(it), getSpanEnd(it)) to it }

    @Test
    fun boldAndColourTagsSpanExactlyTheirText() {
        // In "Hi, get 100" the bold spans cover exactly Hi at 0 to 2 and 100 at 8 to 11.
        assertEquals(listOf(listOf(0, 2), listOf(8, 11)), render("<b>Hi</b>, get <b>100</b>").spans(StyleSpan::class.java).map { it.first })
        // The primary_color token takes the BLUE passed as primary colour, and the unparsable hex
        // "z" gives no span at all.
        val colours = render("<color hex=\"#00FF00\">g</color><color token=\"primary_color\">p</color><color hex=\"z\">b</color>")
        assertEquals(listOf(listOf(0, 1) to Color.GREEN, listOf(1, 2) to Color.BLUE), colours.spans(ForegroundColorSpan::class.java).map { it.first to it.second.foregroundColor })
    }

    @Test
    fun imagesTakeTheirPlaceholderAndTheLoadedBitmapReplacesIt() {
        val text = render("<img token=\"coin\" width=\"8\" height=\"8\"/> and <img href=\"ok\" width=\"4\" height=\"4\"/>", 2)
        // Each img tag becomes the text %image%, and the image span sits on it.
        assertEquals("%image% and %image%", text.toString())
        // Both the token image and the loaded "ok" image end up as BitmapDrawable.
        assertEquals(listOf(true, true), text.getSpans(0, 19, CenteredImageSpan::class.java).map { it.drawable is BitmapDrawable })
    }

    private fun shown(notification: PrivonorNotification, param: PrivonorNotificationParam?, on: Activity = activity): PrivonorNotificationView {
        param?.let { notification.show(on, it) }
        var view: View? = null
        // The notification view is the first child of the host, and the host is the first child of
        // the activity's content view.
        await { view = (on.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ViewGroup)?.getChildAt(0); view != null }
        return view as PrivonorNotificationView
    }

    @Test
    fun notificationSlidesInCountsAndLeavesOnCloseOrAfterItsDuration() {
        // With the Choreographer paused, frames and animations move only when advance steps the
        // clock.
        ShadowChoreographer.setPaused(true)
        val notification = PrivonorNotification(exec, loader)
        // Showing on an already finished activity must not throw; nothing else is checked there.
        Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish(); notification.show(this, PrivonorNotificationParam("No", null, 0)) }
        // The image URL "bad" fails in the loader, yet the image view must still end up with a
        // drawable, as awaited below.
        val view = shown(notification, PrivonorNotificationParam("Hi", "Get 100", Color.BLUE, "bad", R.drawable.notification_coin_icon, 2000))
        val host = view.parent as PrivonorNotificationHost
        assertEquals(1f, view.z)
        await { view.findViewById<ImageView>(R.id.notification_image).drawable != null }
        advance(400)
        // After 400 ms the slide-in has finished: fully opaque and at translationY 0.
        assertEquals(listOf(1f, 0f), listOf(view.alpha, view.translationY))
        // About 400 ms into a 2000 ms duration, the progress bar is between its two ends.
        assertTrue(view.findViewById<ProgressBar>(R.id.notification_progress).progress in 1..99)
        view.findViewById<View>(R.id.notification_close).performClick()
        advance(400)
        assertEquals(0, host.childCount)
        advance(1600) // the closed one's duration ends: it is not counted down again
        val bare = shown(notification, PrivonorNotificationParam("Again", null, Color.BLUE, duration = 500))
        // With no image given, the image view is hidden.
        assertEquals(View.GONE, bare.findViewById<View>(R.id.notification_image).visibility)
        advance(1000)
        // After 1000 ms the 500 ms notification is gone, the host is empty, and the host's
        // zIndexCounter reads 1.
        assertEquals(listOf(0f, 1f), listOf(host.childCount.toFloat(), host.zIndexCounter))

        // The next activity gets its own host, made while its window is not attached yet.
        activity.finish()
        val next = Robolectric.buildActivity(Activity::class.java).create()
        notification.show(next.get(), PrivonorNotificationParam("Next", null, Color.BLUE))
        shadowOf(Looper.getMainLooper()).idle()
        next.start().resume().visible()
        // The host found for the new activity is a different object from the first activity's
        // host.
        assertNotSame(host, shown(notification, null, next.get()).parent)
    }
}
