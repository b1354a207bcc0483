// Stand-in for Material Components' com.google.android.material.bottomsheet.BottomSheetBehavior:
// the flags and state a bottom sheet is driven by; hiding a hideable sheet runs the owner's hook.
package com.google.android.material.bottomsheet

import android.view.View

class BottomSheetBehavior<V : View> internal constructor(private val onHidden: () -> Unit) {
    var isDraggable: Boolean = true
    var skipCollapsed: Boolean = false
    var isHideable: Boolean = true

    var state: Int = STATE_COLLAPSED
        set(value) {
            // A sheet that is not hideable never reaches the hidden state.
            if (value == STATE_HIDDEN && !isHideable) return
            // Applied at once here; Material's behavior, once laid out, passes through
            // STATE_SETTLING while animating.
            field = value
            if (value == STATE_HIDDEN) onHidden()
        }

    companion object {
        const val STATE_EXPANDED = 3
        const val STATE_COLLAPSED = 4
        const val STATE_HIDDEN = 5
    }
}
