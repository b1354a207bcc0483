/*
 * Shows short-lived notification banners stacked at the top of an activity. show moves to the UI
 * thread through exec, puts the shared host into the activity's content view, builds a view from
 * the param and adds it to the host. After layout it slides the view in and starts a progress
 * animator plus a delayed dismiss. dismiss marks the view expired, and while a swipe is in
 * progress it defers to the panning-end callback. Views leave through the host's
 * removeNotification, after a slide-up or at once when swiped away.
 */
package io.privonor.utils.widget.notification

import android.animation.ValueAnimator
import android.app.Activity
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import io.privonor.executor.JoExecutorScope
import io.privonor.internal.imageloader.PrivonorImageLoader
import io.privonor.utils.widget.enableSwipeUpToDismiss

class PrivonorNotification(
    private val exec: JoExecutorScope,
    private val imageLoader: PrivonorImageLoader
) {
    companion object {
        /**
         * Shared by every instance, so a single host serves all notifications. init creates it
         * again in the activity passed in whenever that is not the host's activity.
         */
        private var notificationHost: PrivonorNotificationHost? = null
    }

    private fun init(activity: Activity) {
        // Identity comparison: the host is reused only when it was created for this exact
        // activity.
        if (notificationHost?.context === activity) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        notificationHost = PrivonorNotificationHost(activity).also { content.addView(it) }
    }

    // Offset that places the view fully above the top edge of its parent
    private fun calculateSlideUpTranslationY(view: PrivonorNotificationView): Float {
        // Example: height 120 and top 40 give -160, which puts the view's bottom edge at the
        // parent's top.
        return -(view.height + view.top).toFloat()
    }

    private fun createNotificationView(activity: Activity, param: PrivonorNotificationParam): PrivonorNotificationView {
        return PrivonorNotificationView(activity).apply {
            // Read before addNotification increments the counter, so each newer view gets a higher
            // z than the ones already shown.
            notificationHost?.let { z = it.zIndexCounter }
            // Starts off screen and transparent so the view does not flash in place before post
            // can compute the real offset.
            translationY = -1000f
            alpha = 0f

            setTitle(param.title)
            setMessage(activity, param.description, param.primaryColor, imageLoader, exec)
            // A failed load falls back to the resource image, and both results are applied through
            // exec.ui.
            if (!param.imageURL.isNullOrEmpty()) {
                imageLoader.loadImage(
                    param.imageURL,
                    null,
                    null,
                    { bitmap -> exec.ui { setImage(bitmap) } },
                    { exec.ui { setImage(param.imageResource) } }
                )
            } else {
                setImage(param.imageResource)
            }
            enableSwipeUpToDismiss(
                onDismiss = { dismiss(this, false) },
                onPanningStart = { setIsPanning(true) },
                onPanningEnd = {
                    if (getIsPanning().compareAndSet(true, false) && getIsExpired()) {
                        dismiss(this, false)
                    }
                }
            )
            setCloseOnClickListener {
                dismiss(this, true)
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    fun show(activity: Activity, param: PrivonorNotificationParam) {
        if (activity.isFinishing) return
        exec.ui {
            if (notificationHost?.context !== activity) {
                init(activity)
            }

            // With no duration given the banner lasts 3000 ms.
            val duration = param.duration ?: 3000L
            val notificationView = createNotificationView(activity, param)
            notificationHost?.addNotification(notificationView)

            // post runs after layout, so height and top are measured values when the offset is
            // computed.
            notificationView.post {
                notificationView.translationY = calculateSlideUpTranslationY(notificationView)
                notificationView.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .start()

                startAutoDismiss(notificationView, duration)
            }
        }
    }

    private fun startAutoDismiss(view: PrivonorNotificationView, duration: Long) {
        // Drives the progress bar from 0 to 100 over the duration, for example about one step
        // every 30 ms with 3000 ms.
        val animator = ValueAnimator.ofInt(0, 100).apply {
            this.duration = duration
            addUpdateListener { animation ->
                view.setProgress(animation.animatedValue as Int)
            }
            start()
        }
        view.tag = animator
        // If the view was already closed, the host ignores this second removal because the view no
        // longer has it as parent.
        view.postDelayed({ dismiss(view, true) }, duration)
    }

    private fun dismiss(view: PrivonorNotificationView, animate: Boolean) {
        // Set before the panning check so that a swipe ending later still removes an expired view.
        view.setIsExpired(true)
        if (view.getIsPanning().get()) return

        val remove = {
            view.removeCallbacks(null)
            notificationHost?.removeNotification(view)
        }

        // Slides up by the same offset that calculateSlideUpTranslationY gives, and removes the
        // view only in the end action.
        if (animate) {
            view.animate()
                .translationY(-(view.height + view.top).toFloat())
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { remove() }
                .start()
        } else {
            // A swipe dismissal has already moved the view away, so it is removed without a second
            // animation.
            remove()
        }
    }
}
