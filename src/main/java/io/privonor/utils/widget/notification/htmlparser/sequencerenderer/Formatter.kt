package io.privonor.utils.widget.notification.htmlparser.sequencerenderer

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * Type Safe Approach for Format Span Types
 */
internal sealed class Formatter {
    /**
     * Bold font format
     *
     * @property start
     * @property end
     */
    data class Bold(val start: Int, val end: Int) : Formatter()

    /**
     * Color Format
     *
     * @property start
     * @property end
     * @property color
     */
    data class Color(val start: Int, val end: Int, @ColorInt val color: Int?) : Formatter()

    /**
     * Image Format
     *
     * @property start
     * @property end
     * @property drawable
     */
    data class Image(val start: Int, val end: Int, val drawable: Drawable) : Formatter()
}
