/*
 * Builds a CoreComponents bundle from the shared lazy instances held in CoreDependencies. Reading
 * each value creates it on first use, and later calls reuse it.
 */
package io.privonor.core.net

object CoreComponentsFactory : () -> CoreComponents {
    override fun invoke(): CoreComponents {
        val httpClient = CoreDependencies.lazyPrivonorHttpClient.value
        val localizationService = CoreDependencies.lazyLocalizationService.value
        val environment = CoreDependencies.lazyPrivonorEnvironment.value
        val processor = CoreDependencies.lazyPrivonorRequestProcessor.value
        val storage = CoreDependencies.lazyStorage.value
        val sessionManager = CoreDependencies.lazySessionManager.value
        val queue = CoreDependencies.lazyPrivonorRequestQueue.value
        val requestPool = CoreDependencies.lazyPrivonorRequestPool.value
        val monitor = CoreDependencies.lazySdkMonitor.value
        // The constructor takes storage and the session manager before the processor, so the order
        // here differs from the reads above; arguments must follow the constructor, not the read
        // sequence.
        return CoreComponents(
            httpClient,
            localizationService,
            environment,
            storage,
            sessionManager,
            queue,
            processor,
            requestPool,
            monitor,
        )
    }
}
