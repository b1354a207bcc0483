/*
 * Builds a metrics manager on demand from shared dependencies: a cache over storage, a record
 * builder, a metadata adapter around the provider, and an HTTP sender that uses that adapter. Each
 * call creates a new set of these objects.
 */
package io.privonor.foundation

import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.storage.Storage
import unnamed.Thunk

internal class ServiceFactory(private val storage: Storage, private val http: JoHttp, private val metadataProvider: SDKMonitoringMetadataProvider, private val appStateNotifier: AppStateNotifier, private val executorScope: JoExecutorScope, private val remoteConfigProvider: SDKMonitoringRemoteConfigProvider) : Thunk {
    override fun invoke(): SdkMetricsManager {
        // Building the cache reads and prunes the stored records right away, before the manager
        // exists.
        val metricsCache = MetricsCache(storage)
        val metricRecordBuilder = MetricRecordBuilder()
        val metadataAdapter = MetricsMetadataAdapter(metadataProvider)
        val httpSender = MetricsHttpSender(http, metadataAdapter)
        return SdkMetricsManager(metricRecordBuilder, metricsCache, httpSender, appStateNotifier, executorScope, remoteConfigProvider)
    }
}
