// Stand-in for Material Components' com.google.android.material.shape.MaterialShapeDrawable: fills its bounds
// with the fill colour, top corners rounded or cut as the shape model says.
package com.google.android.material.shape

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class MaterialShapeDrawable(private var model: ShapeAppearanceModel) : Drawable() {
    constructor() : this(ShapeAppearanceModel())

    var fillColor: ColorStateList? = null
        set(value) {
            field = value
            invalidateSelf()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var fillAlpha = 255

    fun setShapeAppearanceModel(model: ShapeAppearanceModel) {
        this.model = model
        invalidateSelf()
    }

    fun getShapeAppearanceModel(): ShapeAppearanceModel = model

    /**
     * Only the top corners take the model's shape here and nothing but the fill is drawn;
     * Material's drawable shapes all four corners and can add a stroke and shadow.
     */
    override fun draw(canvas: Canvas) {
        val color = fillColor ?: return
        val r = RectF(bounds)
        val left = model.topLeftSize.getCornerSize(r)
        val right = model.topRightSize.getCornerSize(r)
        val path = Path().apply {
            moveTo(r.left, r.bottom)
            lineTo(r.left, r.top + left)
            if (model.topLeftFamily == 0) arcTo(RectF(r.left, r.top, r.left + 2 * left, r.top + 2 * left), 180f, 90f)
            else lineTo(r.left + left, r.top)
            lineTo(r.right - right, r.top)
            if (model.topRightFamily == 0) arcTo(RectF(r.right - 2 * right, r.top, r.right, r.top + 2 * right), 270f, 90f)
            else lineTo(r.right, r.top + right)
            lineTo(r.right, r.bottom)
            close()
        }
        paint.color = color.getColorForState(state, color.defaultColor)
        paint.alpha = paint.alpha * fillAlpha / 255
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        fillAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
