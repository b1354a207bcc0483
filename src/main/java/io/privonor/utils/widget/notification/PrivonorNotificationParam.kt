package io.privonor.utils.widget.notification

/** What an in-app notification shows; [duration] in ms (null: 3000). */
class PrivonorNotificationParam(
    val title: String?,
    val description: String?,
    val primaryColor: Int,
    val imageURL: String? = null,
    val imageResource: Int? = null,
    val duration: Long? = null,
)
