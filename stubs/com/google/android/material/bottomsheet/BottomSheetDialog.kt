// Stand-in for Material Components' com.google.android.material.bottomsheet.BottomSheetDialog: a full-window
// dialog whose content sits in a frame at the bottom; a tap outside cancels it, a drag down hides it.
package com.google.android.material.bottomsheet

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.google.android.material.R

class BottomSheetDialog(context: Context) : Dialog(context) {
    var dismissWithAnimation: Boolean = false
    /**
     * Hiding the sheet dismisses here; Material's dialog cancels instead, so its cancel listener
     * also runs.
     */
    val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior { dismiss() }
    private var cancelable = true
    private var cancelOnTouchOutside = true

    override fun setCancelable(flag: Boolean) {
        // Unlike Material's dialog, this leaves behavior.isHideable as it is; there cancelable
        // also sets it.
        cancelable = flag
        super.setCancelable(flag)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        cancelOnTouchOutside = cancel
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setContentView(view: View) {
        val sheet = FrameLayout(context).apply {
            id = R.id.design_bottom_sheet
            isClickable = true
            addView(view)
            setOnTouchListener(::dragSheet)
        }
        val root = FrameLayout(context).apply {
            addView(sheet, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
            setOnClickListener { if (cancelable && cancelOnTouchOutside) cancel() }
        }
        super.setContentView(root)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    private var downY = 0f

    private fun dragSheet(sheet: View, ev: MotionEvent): Boolean {
        if (!behavior.isDraggable) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.rawY
            MotionEvent.ACTION_MOVE -> sheet.translationY = maxOf(0f, ev.rawY - downY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Past a third of its height the sheet hides (if hideable), else it settles back.
                if (sheet.translationY > sheet.height / 3f) behavior.state = BottomSheetBehavior.STATE_HIDDEN
                sheet.translationY = 0f
            }
        }
        return true
    }
}
