/*
 * A replacement span that draws a drawable where its text would be. getSize reserves the
 * drawable's width and, when needed, extra line height; draw centres it vertically between the
 * line's top and bottom.
 */
package io.privonor.utils.widget.notification.htmlparser.sequencerenderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/** Draws [drawable] (bounds set by the caller) centred vertically on its line. */
internal class CenteredImageSpan(val drawable: Drawable) : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val height = drawable.bounds.height()
        fm?.let {
            // Widen the line so a drawable taller than the text fits, centred on the text.
            val text = it.descent - it.ascent
            // Example: ascent -20 and descent 5 give text 25; a 40 px drawable sets center -8,
            // ascent -28 and descent 12.
            if (height > text) {
                val center = it.ascent + text / 2
                it.ascent = center - height / 2
                it.descent = it.ascent + height
                it.top = it.ascent
                it.bottom = it.descent
            }
        }
        return drawable.bounds.width()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()
        // Moves the drawable's top down by half the spare line height; save and restore keep the
        // translation from affecting later drawing.
        canvas.translate(x, top + (bottom - top - drawable.bounds.height()) / 2f)
        drawable.draw(canvas)
        canvas.restore()
    }
}
