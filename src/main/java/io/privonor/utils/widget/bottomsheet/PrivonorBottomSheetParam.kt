/*
 * Holds the settings for one bottom sheet: title and description, two actions with their labels
 * and dismiss flags, an image given as a URI or a resource id, a colour, a cancelable flag and an
 * optional dismiss listener. Instances are made only through Builder, whose build copies its
 * current fields into the private constructor. Each setter returns the builder so calls chain, and
 * a later call to the same setter overwrites the earlier value.
 */
package io.privonor.utils.widget.bottomsheet

import android.net.Uri
import unnamed.Thunk

class PrivonorBottomSheetParam private constructor(
    val title: String?,
    val description: String?,
    val primaryActionTitle: String?,
    val primaryAction: Thunk,
    val secondaryActionTitle: String?,
    val secondaryAction: Thunk,
    val imageURI: Uri?,
    val imageResource: Int?,
    val primaryColor: Int,
    val dismissOnPrimary: Boolean,
    val dismissOnSecondary: Boolean,
    val cancelable: Boolean,
    val onDismiss: Thunk?
) {

    class Builder {

        private var description: String? = null
        private var title: String? = null
        private var primaryActionTitle: String? = null
        private var secondaryActionTitle: String? = null
        private var imageUri: Uri? = null
        private var imageResource: Int? = null
        /**
         * Opaque black by default: 0xFF000000 is the Long 4278190080, and toInt wraps it to
         * -16777216, which has the same ARGB bits.
         */
        private var primaryColor: Int = 0xFF000000.toInt()
        private var dismissOnPrimary: Boolean = true
        /**
         * The secondary action does not dismiss unless set, but calling setSecondaryAction without
         * a dismiss argument switches this to true.
         */
        private var dismissOnSecondary: Boolean = false
        private var cancelable: Boolean = true
        /**
         * Both actions default to empty lambdas, so a caller can run them without null checks;
         * only onDismiss stays null when unset.
         */
        private var primaryAction: Thunk = {}
        private var secondaryAction: Thunk = {}
        private var onDismiss: Thunk? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setDescription(description: String) = apply { this.description = description }
        /**
         * Title, dismiss flag and action are set together, so leaving out action installs an empty
         * lambda over any earlier one.
         */
        fun setPrimaryAction(title: String, dismiss: Boolean = true, action: Thunk = {}) = apply {
            this.primaryActionTitle = title
            dismissOnPrimary = dismiss
            primaryAction = action
        }
        fun setSecondaryAction(title: String, dismiss: Boolean = true, action: Thunk = {}) = apply {
            this.secondaryActionTitle = title
            dismissOnSecondary = dismiss
            secondaryAction = action
        }
        fun setImageUri(uri: Uri) = apply { this.imageUri = uri }
        fun setImageResource(resId: Int) = apply { this.imageResource = resId }
        fun setPrimaryColor(color: Int) = apply { this.primaryColor = color }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setOnDismiss(listener: Thunk) = apply { this.onDismiss = listener }

        /**
         * May be called more than once, and each call captures the current fields. No field is
         * checked, so both image sources or no titles can reach the result.
         */
        fun build(): PrivonorBottomSheetParam {
            return PrivonorBottomSheetParam(
                title = title,
                description = description,
                primaryActionTitle = primaryActionTitle,
                primaryAction = primaryAction,
                secondaryActionTitle = secondaryActionTitle,
                secondaryAction = secondaryAction,
                imageURI = imageUri,
                imageResource = imageResource,
                primaryColor = primaryColor,
                dismissOnPrimary = dismissOnPrimary,
                dismissOnSecondary = dismissOnSecondary,
                cancelable = cancelable,
                onDismiss = onDismiss
            )
        }
    }
}
