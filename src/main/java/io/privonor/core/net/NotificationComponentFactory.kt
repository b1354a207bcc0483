package io.privonor.core.net

/**
 * Assembles NotificationComponent from the shared lazy localisation, session and notification
 * instances.
 */
object NotificationComponentFactory : () -> NotificationComponent {
    override fun invoke(): NotificationComponent {
        val l = CoreDependencies.lazyLocalizationService.value
        val s = CoreDependencies.lazySessionManager.value
        val a = CoreDependencies.lazyPrivonorNotification.value
        return NotificationComponent(l, s, a)
    }
}
