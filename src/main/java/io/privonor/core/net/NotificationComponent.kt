/*
 * Groups the localization, session and notification services in one immutable holder.
 */
package io.privonor.core.net

import io.privonor.utils.widget.notification.PrivonorNotification

class NotificationComponent(
    val localizationService: LocalizationService,
    val sessionManager: SessionManager,
    val notification: PrivonorNotification,
)
