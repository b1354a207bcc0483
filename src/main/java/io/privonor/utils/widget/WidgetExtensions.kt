/*
 * Provides view helpers. One is a touch listener that lets a view be dragged upward and then
 * either flung off and reported through onDismiss or snapped back to where it started. The others
 * are setters that hide an ImageView or TextView when there is nothing to show.
 */
package io.privonor.utils.widget

import android.net.Uri
import android.text.SpannableString
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.absoluteValue
import kotlin.math.min

public fun View.enableSwipeUpToDismiss(
    thresholdDp: Float = 24f,
    onDismiss: (View) -> Unit,
    onPanningStart: (View) -> Unit,
    onPanningEnd: (View) -> Unit
) {
    val density = resources.displayMetrics.density
    // For example, the default 24dp on a density-2 screen needs more than 48px of upward drag to
    // dismiss.
    val dismissDistance = thresholdDp * density

    var downY = 0f
    var startTranslationY = 0f
    var dragging = false

    setOnTouchListener { v, ev ->
        // Only a release that did not drag is a click.
        if (ev.actionMasked == MotionEvent.ACTION_UP && !dragging) v.performClick()
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.rawY
                startTranslationY = v.translationY
                dragging = false
                true
            }

            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                // min lets the view follow the finger upward but never below where the drag began.
                v.translationY = min(dy + startTranslationY, startTranslationY)

                // Once travel passes 6dp in either direction, dragging stays true until the next
                // ACTION_DOWN.
                if (!dragging && dy.absoluteValue > 6 * density) {
                    dragging = true
                }
                onPanningStart(v)
                true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // This is positive when the view ended above its start; a cancelled gesture is
                // judged the same way as a release.
                val translated = startTranslationY - v.translationY
                val shouldDismiss = translated > dismissDistance

                onPanningEnd(v)

                if (shouldDismiss) {
                    // Moves the view up by 1.2 times its height while fading it, and calls
                    // onDismiss only after the animation ends.
                    v.animate()
                        .translationY(startTranslationY - v.height * 1.2f)
                        .alpha(0f)
                        .setDuration(160)
                        .withEndAction { onDismiss(v) }
                        .start()
                } else {
                    v.animate()
                        .translationY(startTranslationY)
                        .setDuration(140)
                        .start()
                }
                true
            }

            else -> false
        }
    }
}

public fun ImageView.loadImageOrHide(uri: Uri?, resId: Int?) {
    when {
        uri != null -> setImageURI(uri)
        resId != null -> setImageResource(resId)
        else -> visibility = View.GONE
    }
}

public fun TextView.setTextOrHide(text: String?) {
    // Blank text such as "  " hides the view just as null does.
    if (text.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        this.text = text
        visibility = View.VISIBLE
    }
}

public fun TextView.setTextOrHide(text: SpannableString?) {
    if (text.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        this.text = text
        visibility = View.VISIBLE
    }
}
