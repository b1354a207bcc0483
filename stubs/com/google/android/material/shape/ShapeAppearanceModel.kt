// Stand-in for Material Components' com.google.android.material.shape.ShapeAppearanceModel and CornerSize:
// the family (0 rounded, 1 cut) and size of a shape's top corners.
package com.google.android.material.shape

import android.graphics.RectF

fun interface CornerSize {
    fun getCornerSize(bounds: RectF): Float
}

/**
 * Only the top corners are held here; Material's model also holds the bottom corners and the four
 * edge treatments.
 */
class ShapeAppearanceModel private constructor(
    val topLeftFamily: Int,
    val topLeftSize: CornerSize,
    val topRightFamily: Int,
    val topRightSize: CornerSize,
) {
    constructor() : this(0, NONE, 0, NONE)

    fun toBuilder(): Builder = Builder(this)

    class Builder internal constructor(model: ShapeAppearanceModel) {
        private var topLeftFamily = model.topLeftFamily
        private var topLeftSize = model.topLeftSize
        private var topRightFamily = model.topRightFamily
        private var topRightSize = model.topRightSize

        fun setTopLeftCorner(cornerFamily: Int, cornerSize: Float) = setTopLeftCorner(cornerFamily) { cornerSize }
        fun setTopRightCorner(cornerFamily: Int, cornerSize: Float) = setTopRightCorner(cornerFamily) { cornerSize }

        fun setTopLeftCorner(cornerFamily: Int, cornerSize: CornerSize) = apply {
            topLeftFamily = cornerFamily
            topLeftSize = cornerSize
        }

        fun setTopRightCorner(cornerFamily: Int, cornerSize: CornerSize) = apply {
            topRightFamily = cornerFamily
            topRightSize = cornerSize
        }

        fun build() = ShapeAppearanceModel(topLeftFamily, topLeftSize, topRightFamily, topRightSize)
    }

    companion object {
        private val NONE = CornerSize { 0f }

        @JvmStatic
        fun builder(): Builder = Builder(ShapeAppearanceModel())
    }
}
