/*
 * Builds, shows and returns a modal bottom sheet described by a PrivonorBottomSheetParam. The
 * activity's orientation is locked while the sheet is open and switched to sensor orientation when
 * the dialog is dismissed. show configures cancel and drag behaviour, then inflates the layout and
 * rounds the top corners of the container and card. It fills the header image, title, description
 * and two action buttons, then shows the dialog.
 */
package io.privonor.utils.widget.bottomsheet

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.privonor.R
import io.privonor.utils.toDp
import io.privonor.utils.widget.setTextOrHide
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.MaterialShapeDrawable

internal object PrivonorBottomSheet {
    fun show(activity: Activity, param: PrivonorBottomSheetParam): BottomSheetDialog {
        // The dismiss listener below undoes this by switching to SCREEN_ORIENTATION_SENSOR, not to
        // whatever orientation the activity requested before.
        activity.requestedOrientation = SCREEN_ORIENTATION_LOCKED

        val bottomSheetDialog = BottomSheetDialog(activity).apply {
            dismissWithAnimation = true
            setCancelable(param.cancelable)
            setCanceledOnTouchOutside(param.cancelable)
            // One flag drives back press, outside taps, dragging and hiding. A non-cancelable
            // sheet therefore closes only through an action button with dismissal enabled, or
            // through the returned dialog.
            behavior.isDraggable = param.cancelable
            // Together with STATE_EXPANDED below, this makes the sheet open fully and hide
            // directly instead of stopping at a peek height.
            behavior.skipCollapsed = true
            behavior.isHideable = param.cancelable
            setOnDismissListener {
                param.onDismiss?.invoke()
                activity.requestedOrientation = SCREEN_ORIENTATION_SENSOR
            }

            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            // A translucent tint replaces the window background, with alpha 0.6 × 255 = 153. The
            // dim is set to zero so only this tint shows.
            window?.setBackgroundDrawable(
                ColorDrawable(Color.parseColor("#AEBACB"))
                    .apply { alpha = (0.6 * 255).toInt() }
            )
            window?.setDimAmount(0f)
        }
        val bottomSheetView = activity.layoutInflater.inflate(R.layout.foundation_privonor_bottom_sheet_layout, null)
        bottomSheetDialog.setContentView(bottomSheetView)

        // The Material sheet frame loses its own background so the rounded drawable on
        // bottom_sheet_container shows through. If the frame is not found, the container keeps its
        // layout background.
        bottomSheetDialog
            .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            ?.apply {
                background = null
                val container = bottomSheetDialog.findViewById<FrameLayout>(R.id.bottom_sheet_container)
                container?.background = MaterialShapeDrawable().apply {
                    setShapeAppearanceModel(
                        ShapeAppearanceModel
                            .builder()
                            // corner family 0: rounded
                            .setTopLeftCorner(0, 20f.toDp())
                            .setTopRightCorner(0, 20f.toDp())
                            .build()
                    )
                    fillColor = ColorStateList.valueOf(Color.WHITE)
                }
            }

        val title = bottomSheetView.findViewById<TextView>(R.id.title_textview)
        val description = bottomSheetView.findViewById<TextView>(R.id.description_textview)
        val primaryAction = bottomSheetView.findViewById<TextView>(R.id.primary_action)
        val secondaryAction = bottomSheetView.findViewById<TextView>(R.id.secondary_action)
        val headerImage = bottomSheetView.findViewById<ImageView>(R.id.header_image)
        val loginCardView = bottomSheetView.findViewById<CardView>(R.id.login_card_view)

        loginCardView.background = MaterialShapeDrawable(
            ShapeAppearanceModel()
                .toBuilder()
                // corner family 0: rounded
                .setTopLeftCorner(0) { 20.toDp() }
                .setTopRightCorner(0) { 20.toDp() }
                .build()
        )

        with(headerImage) {
            val headerUri = param.imageURI
            val headerIcon = param.imageResource
            // A URI takes precedence over a resource id, and with neither the header image is
            // hidden.
            when {
                headerUri != null -> setImageURI(headerUri)
                headerIcon != null -> setImageResource(headerIcon)
                else -> {
                    visibility = View.GONE
                }
            }
        }

        with(title) {
            setTextOrHide(param.title)
        }

        with(description) {
            val descriptionText = param.description
            // A null description leaves the view in its layout state instead of hiding it.
            if (descriptionText != null) {
                val rewardsStr = "Rewards Connect"
                val rewardsIdx = descriptionText.indexOf(rewardsStr)
                // Only the first occurrence of the 15-character phrase gets the span; at index 10
                // the span covers 10 to 25.
                if (rewardsIdx != -1) {
                    text = SpannableString(descriptionText).apply {
                        // If the font cannot be loaded, the text is still set but without a span.
                        // The span uses the font's style flags, not the typeface itself.
                        ResourcesCompat
                            .getFont(activity, R.font.bold)
                            ?.let { typeFace ->
                                setSpan(
                                    /* what = */ StyleSpan(typeFace.style),
                                    /* start = */ rewardsIdx,
                                    /* end = */ rewardsIdx + rewardsStr.length,
                                    /* flags = */ Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                    }
                } else {
                    setTextOrHide(descriptionText)
                }
            }
        }

        with(primaryAction) {
            setTextOrHide(param.primaryActionTitle)
            setTextColor(Color.WHITE)
            // The primary button is tinted with primaryColor, while the secondary button uses that
            // color for its text over a transparent tint.
            backgroundTintList = ColorStateList.valueOf(param.primaryColor)

            // The callback runs before any dismiss, so it sees the dialog still open.
            setOnClickListener {
                param.primaryAction()
                if (param.dismissOnPrimary) {
                    bottomSheetDialog.dismiss()
                }
            }
        }

        with(secondaryAction) {
            setTextOrHide(param.secondaryActionTitle)
            setTextColor(param.primaryColor)
            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)

            setOnClickListener {
                param.secondaryAction()
                if (param.dismissOnSecondary) {
                    bottomSheetDialog.dismiss()
                }
            }
        }

        bottomSheetDialog.show()
        return bottomSheetDialog
    }
}
