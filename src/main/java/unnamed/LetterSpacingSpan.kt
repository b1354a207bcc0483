/*
 * Text span that applies a fixed letter spacing to the paint both when text is measured and when
 * it is drawn, so that layout widths match the rendered text.
 */
package unnamed

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class LetterSpacingSpan(val spacing: Float) : MetricAffectingSpan(), TextSpacing {

    override fun updateDrawState(paint: TextPaint) {
        applySpacing(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applySpacing(paint)
    }

    fun applySpacing(paint: TextPaint) {
        // A NaN spacing leaves the paint's current letter spacing unchanged.
        if (!java.lang.Float.isNaN(spacing)) {
            paint.letterSpacing = spacing
        }
    }
}
