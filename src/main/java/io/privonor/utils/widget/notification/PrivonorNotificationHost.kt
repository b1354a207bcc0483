package io.privonor.utils.widget.notification

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

class PrivonorNotificationHost(activity: Activity) : LinearLayout(activity) {

    private var zIndex = 1
    private var notificationCount = 0

    /**
     * Z value for the next view: the first view gets 1, the second 2.
     */
    val zIndexCounter: Float
        get() = zIndex.toFloat()

    init {
        // Allow drawing into the cutout area, then push notifications below it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        val cutoutTop = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.decorView.rootView.rootWindowInsets?.displayCutout?.safeInsetTop
        } else {
            0
        } ?: 0

        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        orientation = VERTICAL
        // The top margin equals the cutout inset. It is 0 below API 28, when there is no cutout, or
        // before the window is attached.
        params.setMargins(0, cutoutTop, 0, 0)
        layoutParams = params
        isClickable = false
    }

    fun addNotification(view: View) {
        // Index 0 puts the newest notification at the top of the vertical list.
        addView(view, 0)
        zIndex++
        notificationCount++
    }

    fun removeNotification(view: View) {
        // A closed notification's pending auto-dismiss comes here again: it is counted down once.
        if (view.parent !== this) return
        removeView(view)
        notificationCount--
        if (notificationCount == 0) zIndex = 1
    }
}
