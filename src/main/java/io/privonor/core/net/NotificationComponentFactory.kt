/*
 * Assembles a NotificationComponent from the shared localization service, session manager and
 * notification instance in CoreDependencies, each created on first access.
 */
package io.privonor.core.net

object NotificationComponentFactory : () -> NotificationComponent {
    override fun invoke(): NotificationComponent {
        val localizationService = CoreDependencies.lazyLocalizationService.value
        val sessionManager = CoreDependencies.lazySessionManager.value
        val notification = CoreDependencies.lazyPrivonorNotification.value
        return NotificationComponent(localizationService, sessionManager, notification)
    }
}
