/*
 * Checks enableSwipeUpToDismiss by sending a view a down, move and up gesture and recording which
 * callbacks fire and where the view settles.
 */
package io.privonor.utils.widget

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetExtensionsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun swipe(dy: Float): List<String> {
        val calls = mutableListOf<String>()
        val view = View(activity)
        view.setOnClickListener { calls += "click" }
        view.enableSwipeUpToDismiss(onDismiss = { calls += "dismiss" }, onPanningStart = { calls += "pan" }, onPanningEnd = { calls += "end" })
        // Starts at y 500 and moves by dy, so a negative dy is an upward swipe.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 500f + dy, MotionEvent.ACTION_UP to 500f + dy)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        return calls + "ty=${view.translationY}"
    }

    @Test
    fun swipePastThresholdDismissesShortOneSnapsBack() {
        val density = activity.resources.displayMetrics.density
        // An upward swipe of 30 dp dismisses and one of 20 dp snaps back. A touch with no movement
        // is still a click, reported between pan and end, and each case ends at translationY 0
        // once the looper is idle.
        assertEquals(listOf("pan", "end", "dismiss", "ty=0.0"), swipe(-30 * density))
        assertEquals(listOf("pan", "end", "ty=0.0"), swipe(-20 * density))
        assertEquals(listOf("pan", "click", "end", "ty=0.0"), swipe(0f))
    }
}
